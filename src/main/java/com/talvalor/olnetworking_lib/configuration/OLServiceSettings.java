package com.talvalor.olnetworking_lib.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gets needed service URLs.
 *
 * These method throw NullPointerException when context parameter is null.
 */
public class OLServiceSettings {
    /**
     * Static flag for the whole process; the shown code only ever sets it to true.
     */
    private static boolean isOtpDebug = false;

    private static final String MOBILE_V3_LOGINS = "/mobile/v3/logins";
    private static final String GET_BRANDING_URL = "/api/v3/custom_brand";
    private static final String GET_DOMAIN_CHECK_URL = "/api/v1/domain_available";
    private static final String GET_DSL_CONFIG_URL = "/mobile/v1/metadata";
    private static final String APP_ONE_LOGIN = "https://app.talvalor.com";
    private static final String JS_URL = "/mobile/v1/login";
    private static final String DLS_URL = "https://dsl.us.talvalor.com/users/device_login";

    public static String getDomain(Context context) {
        // No separator is put between the subdomain and the suffix, so a stored suffix must begin
        // with a dot.
        return "https://" + getSubdomain(context) + getOlUrl(context);
    }

    public static String getDomainCheckUrl(Context context, String domain) {
        // Uses the given domain instead of the stored subdomain, so a candidate can be checked
        // before it is saved.
        return "https://" + domain + getOlUrl(context) + GET_DOMAIN_CHECK_URL;
    }

    public static String getLogInUrl(Context context, String path) {
        String subdomain = getSubdomain(context);

        if (!subdomain.equalsIgnoreCase("app")) {
            Uri.Builder builder = Uri.parse(path).buildUpon()
                    .appendPath("users")
                    .appendPath("device_login")
                    .appendQueryParameter("subdomain", subdomain);

            return builder.build().toString();
        }

        return path;
    }

    public static String getDSLConfigUrl(Context context) {
        return "https://" + getSubdomain(context) + getOlUrl(context) + GET_DSL_CONFIG_URL;
    }

    public static String getBrandingUrl(Context context) {
        return "https://" + getSubdomain(context) + getOlUrl(context) + GET_BRANDING_URL;
    }

    public static String getAppsUrl(Context context) {
        return "https://" + getSubdomain(context) + getOlUrl(context) + MOBILE_V3_LOGINS;
    }

    public static String getJavaScriptUrl(Context context) {
        return "https://" + getSubdomain(context) + getOlUrl(context) + JS_URL;
    }

    /**
     * All settings share the "com.talvalor.app" preferences file. If no domain is stored, the
     * result is "app".
     */
    public static String getSubdomain(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "com.talvalor.app",
                Context.MODE_PRIVATE
        );

        return sp.getString("domain", "app");
    }

    public static String getOlUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "com.talvalor.app",
                Context.MODE_PRIVATE
        );

        String olUrl = sp.getString("olUrl", ".talvalor.com");

        // A stored empty string counts as unset and falls back to the default suffix, as getDLSUrl
        // does for its key.
        if (olUrl.equals("")) {
            return ".talvalor.com";
        } else {
            return olUrl;
        }
    }

    public static void setOlUrl(Context context, String olUrl) {
        SharedPreferences sp = context.getSharedPreferences(
                "com.talvalor.app", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("olUrl", olUrl);

        spe.apply();
    }

    public static String getDLSUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "com.talvalor.app",
                Context.MODE_PRIVATE
        );

        String dlsUrl = sp.getString("dlsUrl", DLS_URL);

        if (dlsUrl.equals("")) {
            return DLS_URL;
        } else {
            return dlsUrl;
        }
    }

    public static void setDLSUrl(Context context, String dslUrl) {
        SharedPreferences sp = context.getSharedPreferences(
                "com.talvalor.app", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("dlsUrl", dslUrl);

        spe.apply();
    }

    public static String getOtpBaseUrl(Context context) {

        SharedPreferences sp = context.getSharedPreferences("com.talvalor.app",
                Context.MODE_PRIVATE);

        // Unlike getOlUrl and getDLSUrl, a stored empty string is returned as it is.
        String otpUrl = sp.getString("otpBaseUrl", "https://app.talvalor.com/otp_auto_token/");

        return otpUrl;
    }

    public static void setOtpBaseUrl(Context context, String otpUrl) {
        SharedPreferences sp = context.getSharedPreferences(
                "com.talvalor.app", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("otpBaseUrl", otpUrl);

        spe.apply();
    }

    /**
     * Same value as getOtpBaseUrl, read from the same key.
     */
    public static String getOTPUrl(Context context) {
        return getOtpBaseUrl(context);
    }

    public static boolean isOtp() {
        return isOtpDebug;
    }

    public static void setOtpDebug() {
        isOtpDebug = true;
    }

    public static void setDslBaseURL(String dslBaseUrl) {

    }

    public static String getServerLabel(String serverUrl) {

        // Регулярное выражение для поиска "stage+цифра"
        Pattern stgPattern = Pattern.compile("https:\\/\\/[a-zA-Z0-9-]+\\.onelogin-shadow(\\d+)\\.com");
        Matcher stgMatcher = stgPattern.matcher(serverUrl);

        // Регулярное выражение для поиска "test"
        Pattern testPattern = Pattern.compile("https:\\/\\/[a-zA-Z0-9-]+\\.public-shadow\\.com");
        Matcher testMatcher = testPattern.matcher(serverUrl);

        if (stgMatcher.find()) {
            // Найдено "stage+цифра"
            String stageNumber = stgMatcher.group(1);
            return "(Stage" + stageNumber + ")";
        } else if (testMatcher.find()) {
            // Найдено "test"
            return "test";
        } else {
            // Ничего не найдено
            return "";
        }
    }
}
