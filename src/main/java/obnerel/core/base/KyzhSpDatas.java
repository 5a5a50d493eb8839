package obnerel.core.base;

/**
 * The SDK's state while the game runs.
 */
public class KyzhSpDatas {
    public static String APP_ID = "";
    public static String LOGIN_KEY = "";
    public static String PAY_KEY = "";
    //服务器接口地址
    public static String BASEURL = "";
    public static String TOKEN = "";
    public static String PRE_TOKEN = "";
    public static String UID = "";
    //新版本下载地址
    public static String DOWNLOAD_URL = "";
    //KyzhSdk.init 完成
    public static boolean HASAPPINIT = false;
    //KyzhLib.init 完成
    public static boolean HASINIT = false;
    public static boolean IDCARD_VERIFY = false;
    public static boolean showVerify = false;
}
