/*
 * Encrypts and decrypts strings with AES under a fixed 24-byte key, wrapping plaintext and
 * ciphertext in Base64 so the results travel as text. Encryption runs text, Base64, AES, Base64,
 * and decryption undoes the same steps in reverse order.
 */
package ro.midavel.android.wifimanager.helpers;

import android.util.Base64;
import android.util.Log;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class CryptoHelper {
    private static final String LOG_TAG = CryptoHelper.class.getSimpleName();
    // Placeholder key material
    static final byte[] keyBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    static {
        // Registers the Spongy Castle provider at top priority, so the "AES" cipher lookups below
        // resolve to it first.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * A 24-byte key selects AES-192.
     */
    private static final SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

    /**
     * Returns null if any step throws; the input is turned into bytes with the platform default
     * charset.
     */
    public static String getEncryptedString(String toEncrypt){
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] clearText = Base64.encode(toEncrypt.getBytes(), Base64.DEFAULT);
            result = Base64.encodeToString(cipher.doFinal(clearText), Base64.DEFAULT);
        }catch (Exception e){
            Log.e(LOG_TAG,"Error encrypting content");
            Log.e(LOG_TAG,e.toString());
        }
        return result;
    }

    /**
     * On any failure it returns the input unchanged, whereas getEncryptedString returns null.
     */
    public static String getDecryptedString(String toDecrypt){
        String result = toDecrypt;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encodedValue = Base64.decode(toDecrypt.getBytes(), Base64.DEFAULT);
            byte[] decValue = cipher.doFinal(encodedValue);
            String decryptedValue = new String(decValue);
            result = new String(Base64.decode(decryptedValue, Base64.DEFAULT));
        }catch (Exception e) {
            Log.e(LOG_TAG, "Error decrypting content");
            Log.e(LOG_TAG,e.toString());
        }
        return result;
    }
}
