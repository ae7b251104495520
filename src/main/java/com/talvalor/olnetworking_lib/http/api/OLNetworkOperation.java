/*
 * Shared HTTP layer for API classes. Each instance holds a DbHelper for the session token, a
 * User-Agent chosen from the device type, and one connection pool reused by every client it
 * builds. Subclasses return ApiMethod objects whose doExecute performs a request through Query or
 * GetQueryResponse. ApiMethod then runs it synchronously with optional listener-driven retry, or
 * on an AsyncTask that reports to an AsyncResult on the main thread.
 */
package com.talvalor.olnetworking_lib.http.api;

import android.content.Context;
import android.os.AsyncTask;

import com.talvalor.olnetworking_lib.configuration.Compatibility;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public abstract class OLNetworkOperation {

    /**
     * Private with a null default. Execute consults it only when it is non-null.
     */
    private ApiListener listener = null;
    private DbHelper dbHelper;
    public static final int GET = 0;
    public static final int POST = 1;
    private String userAgent;
    private static final char[] STORE_PASS = new char[]{'c','h','a','n','g','e','m','e'};
    /**
     * Shared by every client returned from getHttpClient, so successive requests from this
     * instance can reuse connections.
     */
    private ConnectionPool connectionPool = new ConnectionPool();

    public OLNetworkOperation(Context ctx){
        this.dbHelper = new DbHelper(ctx);

        // Tablets get the iPad string, all other devices the iPhone string. Only GET requests send
        // it.
        if (Compatibility.isTablet(ctx))
            userAgent = "Mozilla/5.0(iPad; U; CPU iPhone OS 7_1 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B314 Safari/531.21.10";
        else
            userAgent = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 7_1 like Mac OS X; en-us) AppleWebKit/531.21.20 (KHTML, like Gecko) Mobile/7B298g";
    }

    /**
     * Returns the raw OkHttp response, or null if building or sending the request threw. The
     * caller must check the status and read the body itself.
     */
    public Response GetQueryResponse(String url, int method, HashMap<String, String> params){
        Response res = null;
        try {
            // The entire URL is lowercased, including path and query, before parsing.
            url = url.toLowerCase();
            OkHttpClient client = getHttpClient();
            switch (method) {
                case POST: {
                    FormBody.Builder form_builder = new FormBody.Builder();
                    if(params != null)
                        for(Map.Entry<String, String> param : params.entrySet() )
                            form_builder.add(param.getKey(), param.getValue());

                    Request req = new Request.Builder().url(url).post(form_builder.build()).build();
                    res = client.newCall(req).execute();
                    break;
                }
                case GET: {
                    HttpUrl.Builder url_builder = HttpUrl.parse(url).newBuilder();
                    // The session token is added before the caller's params. A params entry named
                    // session_token therefore adds a second value rather than replacing it.
                    url_builder.addQueryParameter("session_token", dbHelper.getToken());
                    if(params != null)
                        for(Map.Entry<String, String> param : params.entrySet() )
                            url_builder.addQueryParameter(param.getKey(), param.getValue());

                    Request req = new Request.Builder().url(url_builder.build()).addHeader("User-Agent", userAgent).build();

                    res = client.newCall(req).execute();
                    break;
                }
            }
        }catch (Exception e){
            // Exceptions are printed, not rethrown, so callers see only the null return.
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Sends a request and returns the body for statuses 200 to 206, or the literal string "Error"
     * for any other status. Request failures are rethrown as RuntimeException.
     */
    public String Query(String url, int method, HashMap<String, String> params){
        Response res = null;

        try {
            url = url.toLowerCase();
            Timber.d("Query URL: %s",url);
            OkHttpClient client = getHttpClient();
            if (method == POST) {
                FormBody.Builder form_builder = new FormBody.Builder();
                // For POST the token is always the first form field, followed by the caller's
                // params.
                form_builder.add("session_token", dbHelper.getToken());
                if(params != null)
                    for(Map.Entry<String, String> param : params.entrySet() )
                        form_builder.add(param.getKey(), param.getValue());
                FormBody form_body = form_builder.build();

                Request req = new Request.Builder().url(url).post(form_body).build();
                res = client.newCall(req).execute();

            } else if (method == GET) {
                HttpUrl.Builder url_builder = HttpUrl.parse(url).newBuilder();

                // For GET the token is appended only when params is null. An empty map sends no
                // token at all.
                if(params != null)
                    for(Map.Entry<String, String> param : params.entrySet() )
                        url_builder.addQueryParameter(param.getKey(), param.getValue());
                else
                    url_builder.addQueryParameter("session_token", dbHelper.getToken());

                Request req = new Request.Builder().url(url_builder.build()).addHeader("User-Agent", userAgent).build();

                res = client.newCall(req).execute();
            }

            // res stays null only if method is neither GET nor POST. That case also returns
            // "Error".
            if(res != null && res.code() >= 200 && res.code() <= 206) {
                return res.body().string();
            }
            else
                return "Error";


        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a fresh client on each call, trusting the platform's default CA store. The underlying
     * connections still come from the shared pool.
     */
    public OkHttpClient getHttpClient() throws Exception{
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore)null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

        // init with a null KeyStore loads the system defaults. Anything other than exactly one
        // X509TrustManager is rejected with IllegalStateException.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:"
                    + Arrays.toString(trustManagers));
        }

        X509TrustManager trustManager = (X509TrustManager)trustManagers[0];
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        return new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, trustManager)
                .connectionPool(connectionPool)
                .build();
    }

    /**
     * One named, deferred request. Subclasses supply doExecute; the name is passed to the listener
     * on success and on failure.
     */
    public abstract class ApiMethod<T> {

        private String method;
        /**
         * Captured so the anonymous AsyncTask below can call this ApiMethod's execute, since this
         * inside the task refers to the task.
         */
        private ApiMethod<T> self = this;

        public ApiMethod(String method) {
            this.method = method;
        }

        /**
         * Runs doExecute once. After a failure it reruns only while listener.error returns true.
         * Without a listener, the first exception is rethrown unchanged.
         */
        public T execute() throws Exception {
            boolean status = true;
            T result = null;
            while(status){
                try{
                    result = doExecute();
                    status = false;
                    if(listener != null){
                        listener.success(method, result);
                    }
                }catch(Exception ex){
                    status = false;
                    // If the listener's error method itself throws, that exception replaces the
                    // original and ends the loop.
                    if(listener != null)
                        status = listener.error(method, ex);
                    if(!status)
                        throw ex;
                }
            }
            return result;
        }

        /**
         * doInBackground runs execute off the main thread and returns any exception as its result.
         * onPostExecute then calls error or success on the main thread, and always calls
         * postExecute last.
         */
        public void executeAsync(final AsyncResult<T> cb) {
            (new AsyncTask<Void,Void,Object>(){
                @Override
                protected Object doInBackground(Void... params) {
                    try {
                        return self.execute();
                    } catch (Exception ex) {
                        return ex;
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void onPostExecute(Object result) {
                    // A successful result that is itself an Exception instance would also be
                    // routed to error.
                    if(result instanceof Exception) {
                        cb.error((Exception)result);
                    } else {
                        cb.success((T)result);
                    }
                    cb.postExecute();
                }
            }).execute();
        }

        /**
         * Thin hook over the enclosing Query, so subclass methods can call it as makeCall.
         */
        protected String makeCall(String url, int method, HashMap<String, String> data) throws Exception{
            return Query(url, method, data);
        }

        protected abstract T doExecute() throws Exception;
    }
}
