package com.talvalor.app.data.manager;

import android.content.Context;
import android.provider.Settings;

import com.talvalor.app.data.exception.StorePinFileNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class PinCodeManager
{
    private final String KEYSTORE_TYPE = "BKS";
    private final String KEYSTORE_NAME = "storekey.bks";
    private final String SECRET_KEY_NAME = "OneLoginSecretKeyAliasForPin";
    private final String KEY_ALGORITHM = "AES";

    private Context mContext;
    private String mKeyFileName;
    private String mAndroidId = "";
    private FileInputStream keyFileInStream = null;

    /**
     * Holds manager used to check the pin code
     *
     * @param mContext Context of Activity
     */
    public PinCodeManager(Context mContext)
    {
        this.mContext = mContext;
        mKeyFileName = this.mContext.getFilesDir().getPath() + "/" + KEYSTORE_NAME;
        mAndroidId = Settings.Secure.getString(this.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Creates secret key and pin (hash)
     *
     * @param pin Pin code to protect the key store with
     *
     * @return True if the key store was written
     *
     * @throws KeyStoreException
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public boolean createKey(String pin) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException
    {
        // Create md5 hash from pin and android id
        String strMD5Salt = md5(pin + mAndroidId);

        // Create keystore
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        char[] password_bytes = strMD5Salt.toCharArray();
        // Initialize the store
        keyStore.load(null, password_bytes);

        // Create secret key
        KeyGenerator kgen = KeyGenerator.getInstance(KEY_ALGORITHM);
        kgen.init(256);
        SecretKey key = kgen.generateKey();

        // Set entry for the secret key
        keyStore.setEntry(SECRET_KEY_NAME,
                new KeyStore.SecretKeyEntry(key),
                new KeyStore.PasswordProtection(strMD5Salt.toCharArray()));

        FileOutputStream oFileOut = null;
        try
        {
            oFileOut = new FileOutputStream(mKeyFileName);
            keyStore.store(oFileOut, strMD5Salt.toCharArray());
        }
        catch (Exception e){
            return false;
        }
        finally
        {
            if (oFileOut != null)
            {
                oFileOut.close();
            }
        }

        return true;
    }

    /**
     * Check key exist
     *
     * @return True if key file exists
     */
    public boolean isExistKey()
    {
        File oKeyFile = new File(mKeyFileName);
        return oKeyFile.exists() && oKeyFile.isFile() && oKeyFile.canRead() && oKeyFile.canWrite();
    }

    /**
     * Loads pin key file
     *
     * @throws StorePinFileNotFoundException
     */
    private boolean loadKey() throws StorePinFileNotFoundException
    {
        if (!isExistKey()) {
            throw new StorePinFileNotFoundException("Store Key file not found");
        }

        try
        {
            keyFileInStream = new FileInputStream(new File(mKeyFileName));
            return true;
        }
        catch (Exception e) {
            throw new StorePinFileNotFoundException("Store Key file not found");
        }
    }

    /**
     * Check pin
     *
     * @param pin Pin key to use in check
     *
     * @return True if pin key match
     *
     * @throws StorePinFileNotFoundException
     */
    public boolean checkPin(String pin) throws StorePinFileNotFoundException
    {
        // Create md5 hash from pin and android id
        String strMD5Salt = md5(pin + mAndroidId);

        // Load the key store from file
        this.loadKey();

        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            KeyStore.PasswordProtection keystorePP = new KeyStore.PasswordProtection(strMD5Salt.toCharArray());
            keyStore.load(keyFileInStream, keystorePP.getPassword());

            if (keyFileInStream != null)
            {
                keyFileInStream.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Remove saved pin code
     */
    public void removePin() {
        File oKeyFile = new File(mKeyFileName);

        if (oKeyFile.exists() && oKeyFile.isFile() && oKeyFile.canRead() && oKeyFile.canWrite()) {
            oKeyFile.delete();
        }
    }

    /**
     * Function md5 from String to MD5
     *
     * @param inputString string md5
     **/
    private String md5(final String inputString)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(inputString.getBytes());
            byte[] digest = md.digest();
            StringBuffer result = new StringBuffer();

            for (int i = 0; i < digest.length; i++) {
                String strHex = Integer.toHexString(0xFF & digest[i]);
                while (strHex.length() < 2) {
                    strHex = "0" + strHex;
                }
                result.append(strHex);
            }

            return result.toString();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
