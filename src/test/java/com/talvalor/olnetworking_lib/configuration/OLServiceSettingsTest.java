package com.talvalor.olnetworking_lib.configuration;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OLServiceSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The assertions hold only if OLServiceSettings reads this preferences file name and the keys
     * "domain", "olUrl" and "dlsUrl" written below.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE);

    @Test
    public void urlsComeFromStoredSubdomainAndServiceSuffix() {
        prefs.edit().putString("domain", "acme").putString("olUrl", ".example.test").commit();
        assertEquals("https://acme.example.test", OLServiceSettings.getDomain(context));
        assertEquals("https://globex.example.test/api/v1/domain_available", OLServiceSettings.getDomainCheckUrl(context, "globex"));
        assertEquals("https://acme.example.test/mobile/v1/metadata", OLServiceSettings.getDSLConfigUrl(context));
        assertEquals("https://acme.example.test/api/v3/custom_brand", OLServiceSettings.getBrandingUrl(context));
        assertEquals("https://acme.example.test/mobile/v3/logins", OLServiceSettings.getAppsUrl(context));
        assertEquals("https://acme.example.test/mobile/v1/login", OLServiceSettings.getJavaScriptUrl(context));
        // Unlike the others, this URL ignores the stored suffix: it takes the caller's base, adds
        // the login path, and adds the stored subdomain as a query parameter.
        assertEquals("https://dsl.example.test/users/device_login?subdomain=acme",
                OLServiceSettings.getLogInUrl(context, "https://dsl.example.test"));

        // The keys are set to empty strings rather than removed, and an empty value is expected to
        // fall back to the built-in talvalor.com hosts.
        prefs.edit().putString("olUrl", "").putString("dlsUrl", "").commit();
        assertEquals("https://acme.talvalor.com", OLServiceSettings.getDomain(context));
        assertEquals("https://dsl.us.talvalor.com/users/device_login", OLServiceSettings.getDLSUrl(context));
    }

    @Test
    public void serverLabelNamesTestServersOnly() {
        assertEquals("test", OLServiceSettings.getServerLabel("https://x.public-shadow.com"));
        assertEquals("", OLServiceSettings.getServerLabel("https://acme.talvalor.com"));
    }
}
