/*
 * Listener that receives status words such as saved, bad or stopService.
 */
package com.pelbevo.updater;

public interface OnUpdateFragment {
    void updateFragmentStatus(String status);
}
