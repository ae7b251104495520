/*
 * Static helpers for stream handling, device information and random tokens. Each method stands
 * alone and shares no state.
 */
package com.talvalor.olnetworking_lib.http;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Random;

public class Utils {
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed. Any failure,
	 * including IOException, is rethrown wrapped in a RuntimeException.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
		final int buffer_size=1024;
		try
		{
			byte[] bytes=new byte[buffer_size];
			while(true)
			{
				int count=is.read(bytes, 0, buffer_size);
				if(count==-1)
					break;
				os.write(bytes, 0, count);
			}
		}
		catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	
	public static String streamToString(InputStream is) throws IOException { 
		// A null stream yields an empty string rather than an exception.
		if (is == null)
			return "";
		final Writer writer = new StringWriter();
		final char[] buffer = new char[1024];
		// Bytes are decoded as UTF-8 whatever the server declared. The reader is not closed here.
		final Reader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		int n;
		while ((n = reader.read(buffer)) != -1) {
			writer.write(buffer, 0, n);
		}
		return writer.toString();
	}

	public static String getAndroidVersion()
	{
		return Build.VERSION.RELEASE; 
	}
	
	public static String randomString(int size)
	{
		// Only zero falls back to the default length of 18. A negative size skips the loop and
		// returns an empty string.
		if(size==0)
			size=18;
		char[] allowedChars="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
		StringBuilder res = new StringBuilder();
		Random random = new Random();
		for(int i = 0; i < size; i++) {
			// Each position is drawn independently from the 62 letters and digits, so for example
			// size 4 gives four characters, repeats allowed.
			res.append(allowedChars[random.nextInt(allowedChars.length)]);
		}
		return res.toString();
	}	
}
