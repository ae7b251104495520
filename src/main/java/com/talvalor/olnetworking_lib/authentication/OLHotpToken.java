/*
 * Generates counter-based one-time passwords from a hex seed, an event counter and a digit count.
 * It also has helpers to create random seeds and convert between hex text and bytes. generateOtp
 * encodes the counter as 8 big-endian bytes, signs them with HMAC-SHA1 keyed by the decoded seed,
 * and reduces the digest to the requested digits. The counter is never advanced here, so callers
 * or subclasses must call setEventCount before each new code.
 */
package com.talvalor.olnetworking_lib.authentication;

import java.lang.reflect.UndeclaredThrowableException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OLHotpToken implements OLIToken {
	
	private long id;
	private String mName;
	private String mSerial;
	private String mSeed;
	private long mEventCount;
	private int mOtpLength;

    /**
     * Indexed by otpLength to get the modulus, so lengths 0 to 8 work and 9 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int DIGITS_POWER[] = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };
	
	public OLHotpToken(String name, String serialNumber, String seed,
			long eventCount, int otpLength) {
		mName = name;
		mSerial = serialNumber;
		mSeed = seed;
		mEventCount = eventCount;
		mOtpLength = otpLength;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
	
	public String getSerialNumber() {
		return mSerial;
	}
	
	public void setSerialNumber(String serialNumber) {
		mSerial = serialNumber;
	}

	protected String getSeed() {
		return mSeed;
	}

	protected void setSeed(String seed) {
		mSeed = seed;
	}

	protected long getEventCount() {
		return mEventCount;
	}

	protected void setEventCount(long eventCount) {
		mEventCount = eventCount;
	}

	public int getOtpLength() {
		return mOtpLength;
	}

	public void setOtpLength(int otpLength) {
		mOtpLength = otpLength;
	}
	
	@Override
	public String generateOtp() {
		byte[] digest = new byte[8];
		long value = mEventCount;
		// Writes the counter big-endian, e.g. count 1 gives seven zero bytes followed by 0x01.
		for (int i = digest.length - 1; i >= 0; i--) {
		  digest[i] = (byte) (value & 0xFF);
		  value >>= 8;
		}
		stringToHex(mSeed);
		int DIGITS_MODULUS = DIGITS_POWER[mOtpLength];
		byte[] hash = hmacSha(stringToHex(mSeed), digest); 

		// The low 4 bits of the last byte pick a start offset from 0 to 15. A 20-byte SHA-1 digest
		// always leaves the four bytes read from there.
		int offset = hash[hash.length - 1] & 0xF;

		// Masking the top byte with 0x7f clears the sign bit, so the value stays non-negative
		// before the modulus.
		int binary =
		      ((hash[offset] & 0x7f) << 24) |
		      ((hash[offset + 1] & 0xff) << 16) |
		      ((hash[offset + 2] & 0xff) << 8) |
		      (hash[offset + 3] & 0xff);
		
		String otp = Integer.toString(binary % DIGITS_MODULUS);
		
		// Left-pads with zeros, e.g. 42 with length 6 becomes "000042".
		while (otp.length() < mOtpLength) {
			otp = "0" + otp;
		}

		return otp;
	}

	/**
	 * Reads pairs of hex digits as bytes. An odd trailing character is dropped, and non-hex
	 * characters throw NumberFormatException.
	 */
	public static byte[] stringToHex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
		  int index = i * 2;
		  int v = Integer.parseInt(s.substring(index, index + 2), 16);
		  b[i] = (byte) v;
		}
		return b;
	} 

    private byte[] hmacSha(byte[] keyBytes, byte[] text) {
      try {
    	Mac hmac;
    	try {
    		hmac = Mac.getInstance("HmacSHA1");
    	} catch (NoSuchAlgorithmException e) {
    		hmac = Mac.getInstance("HMAC-SHA-1");
    	}
        Key macKey =  new SecretKeySpec(keyBytes, "RAW");
        hmac.init(macKey);
        return hmac.doFinal(text);
      } catch (GeneralSecurityException gse) {
        throw new UndeclaredThrowableException(gse);
      }
    }
    
    /**
     * Hashes 20 random bytes with MD5 when size is 128 and with SHA1 otherwise, giving 32 or 40
     * hex characters. It returns null only if that algorithm is unavailable.
     */
    public static String generateNewSeed(int size) {
    	byte[] data = new byte[20];
    	new SecureRandom().nextBytes(data);
    	
    	MessageDigest md;
    	
    	try {
    		if (size == 128) {
    			md = MessageDigest.getInstance("MD5");
    		} else {
    			md = MessageDigest.getInstance("SHA1");
    		}
			md.reset();
			md.update(data);
			return byteArrayToHexString(md.digest());
    	} catch (NoSuchAlgorithmException e) {
    		/* Ignore */
    	}
    	return null;
    }
    
    public static String byteArrayToHexString(byte[] in) {
    	StringBuffer out = new StringBuffer();
    	for (int i = 0; i < in.length; i++) {
    		// Masks to 0–255 and pads single digits, so byte 0x0A becomes "0a".
    		String hex = Integer.toHexString(0xff & in[i]);
    		if (hex.length() == 1) {
    			out.append("0");
    		}
    		out.append(hex);
    	}
    	
        return out.toString(); 
    }

	@Override
	public int getTimeStep() {
		return 0;
	}

	@Override
	public int getTokenType() {
		return 1;
	}
}
