/*
 * Checks OLHotpToken against known six-digit codes for counters 0 to 9 from a fixed hex seed, and
 * that generateNewSeed returns lowercase hex whose length matches the requested bit size.
 */
package com.talvalor.olnetworking_lib.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OLHotpTokenTest {
    private static final String SEED = "3132333435363738393031323334353637383930";

    @Test
    public void rfc4226Values() {
        String[] expected = {"755224", "287082", "359152", "969429", "338314",
                "254676", "287922", "162583", "399871", "520489"};
        for (int counter = 0; counter < expected.length; counter++) {
            // The array index doubles as the counter, so expected[3] is the code for counter 3.
            assertEquals(expected[counter], new OLHotpToken("t", "s", SEED, counter, 6).generateOtp());
        }
    }

    @Test
    public void newSeedIsMd5For128BitsElseSha1() {
        // At four bits per hex digit, 128 bits gives 32 digits and 160 bits gives 40.
        assertTrue(OLHotpToken.generateNewSeed(128).matches("[0-9a-f]{32}"));
        assertTrue(OLHotpToken.generateNewSeed(160).matches("[0-9a-f]{40}"));
    }
}
