package com.talvalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talvalor.app.ui.main.MainActivity;
import com.talvalor.app.util.PasscodeUtil;
import com.talvalor.olnetworking_lib.apps.olapp.App;
import com.talvalor.olnetworking_lib.branding.Branding;
import com.talvalor.olnetworking_lib.datastorage.DbHelper;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Test helper: starts the stand-in back end of stubs/server once, points the app's settings at
 * it, signs in on its device-login page as a browser would, and clears the state that the app
 * keeps in static fields between tests.
 */
public final class StandIn {
    private static int port;

    public static synchronized int port() throws Exception {
        if (port == 0) {
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/StandInServer.java", "0", "src/test/resources/server/data.xml")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
        }
        return port;
    }

    /** A fresh start: no cached API client, branding or passcode clock from an earlier test. */
    public static void reset() throws Exception {
        setStatic(LauncherApi.class, "instance", null);
        setStatic(PasscodeUtil.class, "backgroundTimeStamp", 0);
        setStatic(PasscodeUtil.class, "deviceWasLocked", false);
        Branding.resetBranding(context());
    }

    /** The account's subdomain chosen, and the service suffix pointed at the stand-in. */
    public static void useAccount(String subdomain) throws Exception {
        context().getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE).edit()
                .putString("olUrl", ".localhost:" + port())
                .putString("domain", subdomain)
                .putBoolean("subdomain", true)
                .commit();
    }

    /** Signs in on the device-login page; returns {token, jwt}, or null for wrong credentials. */
    public static String[] deviceLogin(String url, String user, String password) throws Exception {
        String page = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build()
                .newCall(new Request.Builder().url(url).post(new FormBody.Builder()
                        .add("subdomain", "acme").add("username", user).add("password", password).build()).build())
                .execute().body().string();
        Matcher m = Pattern.compile("id=\"token\" data-token=\"([^\"]+)\" data-jwt=\"([^\"]+)\"").matcher(page);
        return m.find() ? new String[]{m.group(1), m.group(2)} : null;
    }

    /** Signs alice in on acme and stores her session token, as LoginActivity would. */
    public static String signIn() throws Exception {
        useAccount("acme");
        String token = deviceLogin("https://acme.localhost:" + port() + "/users/device_login?subdomain=acme",
                "alice", "wonderland")[0];
        new DbHelper(context()).setToken(token);
        return token;
    }

    /** Runs the main looper until the condition holds, while background calls complete. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The main screen, as the passcode screen opens it, once the app grid has loaded. */
    public static MainActivity mainScreen() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup grids = activity.findViewById(R.id.app_container);
        idleUntil(() -> grids.getChildCount() > 0);
        return activity;
    }

    /** Taps the app's tile in the grid. */
    public static void tapApp(MainActivity activity, String name) {
        ViewGroup grids = activity.findViewById(R.id.app_container);
        for (int i = 0; i < grids.getChildCount(); i++) {
            GridView grid = grids.getChildAt(i).findViewById(R.id.category_container);
            for (int p = 0; p < grid.getCount(); p++) {
                if (((App) grid.getItemAtPosition(p)).getName().equals(name)) {
                    grid.performItemClick(grid.getChildAt(p), p, grid.getItemIdAtPosition(p));
                    return;
                }
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
