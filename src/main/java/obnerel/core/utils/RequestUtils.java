package obnerel.core.utils;

import android.util.Base64;

import obnerel.core.base.KyzhSpDatas;
import obnerel.union.http.BHttp;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs and encrypts what the SDK sends to its server, keyed by the login key KyzhLib.init keeps.
 */
public class RequestUtils {

    //秒
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getHttpSign(String pkgid, String appid) {
        return md5(pkgid + appid + KyzhSpDatas.LOGIN_KEY);
    }

    public static String md5(String text) {
        return BHttp.stringToMD5(text);
    }

    /**
     * AES/ECB/PKCS5Padding as Base64 text; "" when it fails.
     */
    public static String aesEcb(String text) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("RequestUtils", "加密失败:" + e);
            return "";
        }
    }

    /**
     * The text aesEcb gave; "" when it fails.
     */
    public static String aesEcbDecode(String text) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            LogUtil.e("RequestUtils", "解密失败:" + e);
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KyzhSpDatas.LOGIN_KEY.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
