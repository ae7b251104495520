/*
 * Robolectric test showing that OTP credentials outlive the OLOTPDataManager that saved them. A
 * shared secret and a credential ID are saved through one manager, and a new manager with nothing
 * set must report that they exist and return both. After the internal file is deleted, a new
 * manager must report that none exist.
 */
package com.talvalor.olnetworking_lib.datastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OLOTPDataManagerTest {

    @Test
    public void savedCredentialsAreRestoredByAFreshManager() {
        Context context = RuntimeEnvironment.getApplication();
        OLOTPDataManager saved = new OLOTPDataManager();
        saved.setSharedSecret("secret-1");
        saved.setCredentialID("credential-1");
        saved.saveCredentials(context);

        OLOTPDataManager restored = new OLOTPDataManager();
        // The getters are read only after isCredentialsExist, which this test expects to load the
        // stored pair into the new manager; it has never been given either value.
        assertTrue(restored.isCredentialsExist(context));
        assertEquals("secret-1", restored.getSharedSecret());
        assertEquals("credential-1", restored.getCredentialID());

        // This name must match the file the manager saves to, or the last assertion would not see
        // the credentials disappear.
        context.deleteFile("internal.localstorage");
        assertFalse(new OLOTPDataManager().isCredentialsExist(context));
    }
}
