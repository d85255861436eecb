/*
 * Top-level Gson body of a recipe request, nesting device info and a ConfigurationModel.
 */
package com.obnefen.r10k.firmware.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetRecipeRequest {

    /**
     * The key is "DeviceInfo" in capitals, unlike the snake_case keys inside the configuration,
     * and must match exactly.
     */
    @SerializedName("DeviceInfo")
    @Expose
    private DeviceInfo deviceInfo;
    @SerializedName("configuration")
    @Expose
    private ConfigurationModel configuration;

    public ConfigurationModel getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ConfigurationModel configuration) {
        this.configuration = configuration;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
