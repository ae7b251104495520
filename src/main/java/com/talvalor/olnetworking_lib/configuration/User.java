package com.talvalor.olnetworking_lib.configuration;

/**
 * The signed-in user as the session info call describes it.
 */
public class User {
    private String userName;
    private String logoUrl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
