/*
 * Robolectric test of DbHelper storage. A fresh helper should return no device token, and the
 * placeholder "0" for the session token and the JWT. Values written through one helper must then
 * be read back by a second helper on the same context, so they must be stored outside the
 * instance.
 */
package com.talvalor.olnetworking_lib.datastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talvalor.olnetworking_lib.napps.OLDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesAndReadsBackTokens() {
        DbHelper db = new DbHelper(context);
        assertNull(db.getDeviceToken());
        assertEquals("0", db.getToken());
        assertEquals("0", db.getJWT());

        db.setDeviceToken(new OLDevice("device-1"));
        db.setToken("session-1");
        db.setJWT("jwt-1");

        // A separate instance is used so the reads cannot come from fields of the helper that
        // wrote the values.
        DbHelper reopened = new DbHelper(context);
        assertEquals("device-1", reopened.getDeviceToken().getAccessToken());
        assertEquals("session-1", reopened.getToken());
        assertEquals("jwt-1", reopened.getJWT());
    }
}
