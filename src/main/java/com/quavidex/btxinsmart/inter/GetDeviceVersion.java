/*
 * Single-method callback passing a device version as a String.
 */
package com.quavidex.btxinsmart.inter;

public interface GetDeviceVersion {
    void onGetDeviceVersion(String version);
}
