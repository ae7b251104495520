/*
 * FileNotFoundException subtype marking a missing or unopenable PIN key store file.
 */
package com.talvalor.app.data.exception;

import java.io.FileNotFoundException;

public class StorePinFileNotFoundException extends FileNotFoundException {

    public StorePinFileNotFoundException(String message) {
        super(message);
    }
}
