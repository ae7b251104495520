package com.talvalor.olnetworking_lib.authentication;

/**
 * A one-time password token.
 */
public interface OLIToken {
    String generateOtp();

    int getTimeStep();

    int getTokenType();
}
