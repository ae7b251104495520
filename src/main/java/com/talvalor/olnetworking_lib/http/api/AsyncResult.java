package com.talvalor.olnetworking_lib.http.api;

/**
 * Receives the outcome of ApiMethod.executeAsync on the main thread.
 */
public interface AsyncResult<T> {
    void success(T t);

    void error(Exception e);

    void postExecute();
}
