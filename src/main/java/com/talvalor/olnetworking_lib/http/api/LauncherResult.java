/*
 * Callback base for ApiMethod.executeAsync. Subclasses must implement success; error and
 * postExecute default to doing nothing.
 */
package com.talvalor.olnetworking_lib.http.api;

import android.content.Context;

public abstract class LauncherResult<T> implements AsyncResult<T> {
    Context ctx;

    public LauncherResult(Context ctx){
        this.ctx = ctx;
    }

    public abstract void success(T t);
    public void error(Exception e){}
    public void postExecute(){}
}
