/*
 * Checks Utils.buildAuthToken against a reference token built here from MD5 hex digests and
 * repeated hashing.
 */
package com.zalnevio.goodio;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

public class UtilsTest {

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        // A signum of 1 reads the digest as unsigned, and %032x pads with leading zeros, so the
        // result is always 32 hex characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * Hashes challenge plus password once, then 128 more times, each time over the previous hex
     * plus the password: 129 MD5 calls in all.
     */
    private static String stretched(String challenge, String password) throws Exception {
        String hash = md5(challenge + password);
        for (int i = 0; i < 128; i++) {
            hash = md5(hash + password);
        }
        return hash;
    }

    @Test
    public void authTokenNeedsThreeChallenges() {
        // With fewer than three challenges the token comes back as an empty string.
        assertEquals("", Utils.buildAuthToken(new String[]{"c0", "c1"}, "secret"));
    }

    @Test
    public void authTokenIsBothHashesAndTheSecondChallenge() throws Exception {
        // For c0..c3: the first hash is stretched(c0) plus c1, hashed again; the second is
        // stretched(c2); the raw c1 comes last. c3 is not used.
        String expected = md5(stretched("c0", "secret") + "c1") + ","
                + stretched("c2", "secret") + ",c1";

        assertEquals(expected, Utils.buildAuthToken(new String[]{"c0", "c1", "c2", "c3"}, "secret"));
    }
}
