/*
 * Exposes two signing calls backed by the native library "yourpetsign". Each public wrapper looks
 * up the app's own PackageInfo with signatures, creates a JCE object (an AES/ECB cipher or an MD5
 * digest), and passes both with the input to the matching native method. Calls are serialized on
 * the shared instance, and exceptions become an empty array or string.
 */
package dravidor.client.android.sign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import callara.client.android.utils.java.MD5;

import java.security.MessageDigest;

import javax.crypto.Cipher;

public class NativeLibUtil {

    /**
     * The holder defers creating the instance until the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        public static final NativeLibUtil INSTANCE = new NativeLibUtil();
    }

    private NativeLibUtil() {
    }

    public static NativeLibUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static {
        // Runs once when the class loads, before either native method can be called.
        System.loadLibrary("yourpetsign");
    }

    public byte[] sign1(Context context, byte[] inData, int PackageNameID, int PackageNameIDReturnFinal) {
        // Locking on this keeps sign1 and sign2 from running at the same time on the singleton.
        synchronized (this) {
            try {
                PackageInfo packageinfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                return sign1(context, packageinfo, cipher, inData, PackageNameID, PackageNameIDReturnFinal);
            } catch (Exception e) {
            }
            return new byte[0];
        }
    }
    
    public String sign2(Context context, String data, int digestID) {
        synchronized (this) {
            try {
                PackageInfo packageinfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] md5 = sign2(context, packageinfo, digest, data, digestID);
                return new String(MD5.encodeHex(md5));
            } catch (Exception e) {
            }
            return "";
        }
    }

    public native byte[] sign1(Context context, PackageInfo packageInfo, Cipher cipher, byte[] data, int PackageNameID, int PackageNameIDReturnFinal);

    public native byte[] sign2(Context context, PackageInfo packageInfo, MessageDigest digest, String data, int digestID);
    
    

}
