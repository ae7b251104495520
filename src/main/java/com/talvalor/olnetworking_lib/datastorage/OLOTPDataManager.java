package com.talvalor.olnetworking_lib.datastorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds OTP credentials in memory. Two copies are kept: the "app.talvalor.com" preferences and the
 * private file internal.localstorage.
 */
public class OLOTPDataManager {
    private String device_id;
    private String seed;

    private static final String INTERNAL_FILE_LOCATION = "internal.localstorage";

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    private String sharedSecret;
    private String credentialID;

    private SharedPreferences settings;

    /**
     * Setter for sharedSecret
     * @param sharedSecret String value which will be set as sharedSecret
     */
    public void setSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    /**
     * Getter for sharedSecret
     * @return value which was set as sharedSecret before, if nothing was set, return null
     */
    public String getSharedSecret() {
        return sharedSecret;
    }

    /**
     * Setter for credentialID
     * @param credentialID String value which will be set as credentialID
     */
    public void setCredentialID(String credentialID) {
        this.credentialID = credentialID;
    }

    /**
     * Getter for credentialID
     * @return value which was set as credentialID before, if nothing was set, return null
     */
    public String getCredentialID() {
        return credentialID;
    }

    /**
     * Saving sharedSecret and credentialID IDs in SharedPreferences & Internal Local Storage
     * @param callingActivity context of activity from which the method is called
     */
    public void saveCredentials(Context callingActivity) {
        // Writes both copies so that either one can restore the other.
        storeInSharedPreferences(callingActivity);
        storeLocally(callingActivity);
    }

    private void storeInSharedPreferences(Context callingActivity) {
        settings = callingActivity.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        if (null == settings) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        if (null == editor) {
            return;
        }
        // Preferences are written only when both values are set, and commit writes them
        // synchronously.
        if (null != sharedSecret && null != credentialID) {
            editor.putString("sharedSecret", sharedSecret);
            editor.putString("credentialID", credentialID);
            editor.commit();
        }
    }

    private void storeLocally(Context callingActivity) {
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(callingActivity
                    .openFileOutput(INTERNAL_FILE_LOCATION, Context.MODE_PRIVATE));

            // The order, secret then ID, must match the reads in isCredentialsBackedUp. A null
            // value makes writeUTF throw, which ends in the catch.
            objectOutputStream.writeUTF(sharedSecret);
            objectOutputStream.writeUTF(credentialID);
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check in SharedPreferences & Internal Local Storage for sharedSecret and credentialID IDs
     * @param callingActivity context of activity from which the method is called
     * @return true if the IDs are missing from SharedPreferences, otherwise whether both
     * were read back from Internal Local Storage
     */
    public boolean isCredentialsExist(Context callingActivity) {
        // The stored values overwrite whatever the setters put in the fields.
        settings = callingActivity.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        sharedSecret = settings.getString("sharedSecret", null);
        credentialID = settings.getString("credentialID", null);

        // If either preference is missing, the local file is created from the current fields when
        // it does not exist yet, and true is returned regardless.
        if (null == sharedSecret || null == credentialID) {
            migrateData(callingActivity);
            return true;
        } else {
            return isCredentialsBackedUp(callingActivity);
        }
    }

    private boolean isCredentialsBackedUp(Context callingActivity) {
        try {
            // A successful read also restores the preferences from the file. A missing or short
            // file gives false.
            ObjectInputStream objectInputStream = new ObjectInputStream(callingActivity.openFileInput(INTERNAL_FILE_LOCATION));
            sharedSecret = objectInputStream.readUTF();
            credentialID = objectInputStream.readUTF();
            objectInputStream.close();

            if (null != sharedSecret && null != credentialID) {
                storeInSharedPreferences(callingActivity);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void migrateData(Context callingActivity) {
        // Writes only when no file exists yet, so an existing backup is never overwritten here.
        File file = callingActivity.getFileStreamPath(INTERNAL_FILE_LOCATION);
        if (!file.exists()) {
            storeLocally(callingActivity);
        }
    }
}
