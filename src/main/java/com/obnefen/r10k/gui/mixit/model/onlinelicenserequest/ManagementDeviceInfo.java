package com.obnefen.r10k.gui.mixit.model.onlinelicenserequest;

import com.obnefen.r10k.firmware.request.DeviceInfo;

/**
 * The phone's details sent with license calls as "management_device_info": the fields, their keys
 * and toJSON are those of DeviceInfo; this adds the one instance the license screens share.
 */
public class ManagementDeviceInfo extends DeviceInfo {

    private static ManagementDeviceInfo managementDeviceInfo;

    /**
     * A single shared instance for the whole process. Callers overwrite its fields before each
     * request.
     */
    public static ManagementDeviceInfo getInstance() {
        synchronized (ManagementDeviceInfo.class) {
            if (managementDeviceInfo == null) {
                managementDeviceInfo = new ManagementDeviceInfo();
            }
        }
        return managementDeviceInfo;
    }
}
