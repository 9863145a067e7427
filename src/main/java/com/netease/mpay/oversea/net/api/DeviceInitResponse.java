/*
 * Holds only the id a device-init answer carries, fixed when the object is built.
 */
package com.netease.mpay.oversea.net.api;

public class DeviceInitResponse extends ApiResponse {
    public final String id;

    public DeviceInitResponse(String id) {
        this.id = id;
    }
}
