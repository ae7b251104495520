package com.talvalor.olnetworking_lib.napps;

/**
 * A device token as DbHelper keeps it, stored as JSON through Gson.
 */
public class OLDevice {
    private String access_token;

    public OLDevice(String accessToken) {
        this.access_token = accessToken;
    }

    public String getAccessToken() {
        return access_token;
    }
}
