/*
 * Mutable holder for four strings, the redirect, user name, password and URL, each with a plain
 * getter and setter.
 */
package com.talvalor.olnetworking_lib.authentication;

/**
 * Basic-auth credentials for an app, as BasicAuthCredentialsParser reads them.
 */
public class BasicAuthDict {
    /**
     * Every field is null until its setter runs, and no setter checks or changes the value it is
     * given.
     */
    private String redirect;
    private String userName;
    private String password;
    private String url;

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
