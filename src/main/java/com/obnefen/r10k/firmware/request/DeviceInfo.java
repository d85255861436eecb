package com.obnefen.r10k.firmware.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone sending a request: sent by Gson under "DeviceInfo" of the recipe request, and through
 * toJSON as "management_device_info" of the licence request. All values are strings.
 */
public class DeviceInfo {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("os_ver")
    @Expose
    private String osVer;
    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("device")
    @Expose
    private String device;
    @SerializedName("app_version")
    @Expose
    private String appVersion;
    @SerializedName("country")
    @Expose
    private String country;

    public void setType(String type) {
        this.type = type;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The same keys as the Gson form; a value that is still null leaves its key out.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        jsonObject.put("os_ver", osVer);
        jsonObject.put("device_id", deviceId);
        jsonObject.put("device", device);
        jsonObject.put("app_version", appVersion);
        jsonObject.put("country", country);
        return jsonObject;
    }
}
