package com.talvalor.olnetworking_lib.http.api;

/**
 * Hears every ApiMethod call by name. error returns true to run the call again.
 */
public interface ApiListener {
    void success(String method, Object result);

    boolean error(String method, Exception ex);
}
