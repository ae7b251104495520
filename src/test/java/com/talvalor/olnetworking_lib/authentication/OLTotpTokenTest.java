/*
 * Checks OLTotpToken, with a 30-second step and eight digits, against known codes at fixed Unix
 * times, each set on a GMT Calendar.
 */
package com.talvalor.olnetworking_lib.authentication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class OLTotpTokenTest {

    @Test
    public void rfc6238Sha1Values() {
        OLTotpToken token = new OLTotpToken("t", "s", "3132333435363738393031323334353637383930", 30, 8);
        // If the step is seconds divided by 30, 1111111109 falls in step 37037036 and 1111111111
        // in step 37037037, which is why the two close times expect different codes.
        long[] seconds = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] expected = {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"};
        for (int i = 0; i < seconds.length; i++) {
            Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Calendar takes milliseconds, so seconds are multiplied by 1000; 20000000000 times
            // 1000 still fits in a long.
            time.setTimeInMillis(seconds[i] * 1000);
            assertEquals(expected[i], token.generateOtp(time));
        }
    }
}
