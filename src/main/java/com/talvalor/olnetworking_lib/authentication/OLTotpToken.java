/*
 * Makes the HOTP generator time-based by setting the event counter, before each code, to the
 * number of whole time steps since the epoch in GMT. For example, with a 30-second step, 95
 * seconds gives counter 3.
 */
package com.talvalor.olnetworking_lib.authentication;

import java.util.Calendar;
import java.util.TimeZone;

public class OLTotpToken extends OLHotpToken {

	private int mTimeStep;

	public OLTotpToken(String name, String serialNumber, String seed,
			int timeStep, int otpLength) {
		super(name, serialNumber, seed, 0, otpLength);
		mTimeStep = timeStep;
	}

	@Override
	public int getTimeStep() {
		return mTimeStep;
	}
	
	@Override
	public String generateOtp() {
		final TimeZone tz = TimeZone.getTimeZone("GMT");
		final Calendar time = Calendar.getInstance(tz);

		return generateOtp(time);
	}

	/**
	 * Counts the seconds left in the current half-minute from the clock's seconds field and
	 * ignores mTimeStep. For example, second 10 gives 20, second 40 gives 20, and second 0 gives
	 * 30.
	 */
	public int getTimer() {
		final TimeZone tz = TimeZone.getTimeZone("GMT");
		final Calendar time = Calendar.getInstance(tz);
		int period = time.get(Calendar.SECOND);
		if(period <= 30){
			period = 30 - period;
		}
		if(period > 30){
			period = period - 30;
			period = 30 - period;
		}
		return period;
	}
	
	public String generateOtp(Calendar timeInMillis) {
		// Overwrites the shared counter, so the next plain generateOtp call on the parent path
		// uses this time step.
		setEventCount((timeInMillis.getTimeInMillis() / 1000) / mTimeStep);
		return super.generateOtp();
	}

	@Override
	public int getTokenType() {
		return 1;
	}

}
