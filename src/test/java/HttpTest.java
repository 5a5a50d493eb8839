/*
 * Calls BHttp's post, get, simpleGet, upload and download and HTBHelper's channel calls against
 * SdkServer, checking each answer's code and data. Both listener kinds append a result and a code
 * or ok flag to answers. answer(code) waits for the first entry, asserts its second element equals
 * code and removes and returns its result map, so answers are consumed in arrival order. BHttp
 * codes compare as strings, while HTBHelper answers compare as booleans.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.utils.RequestUtils;
import obnerel.core.utils.SPUtils;
import obnerel.union.HTBDefaultChannel;
import obnerel.union.HTBHelper;
import obnerel.union.http.BHttp;

import org.json.JSONObject;
import org.junit.Test;

/** The HTTP helpers and the channel calls, against the server stand-in. */
public class HttpTest extends SdkTestBase {
    private final List<Object[]> answers = new ArrayList<>();

    private final BHttp.HttpListener listener = (result, code) -> answers.add(new Object[]{result, code});

    private final obnerel.HTListener htListener = (result, ok) -> answers.add(new Object[]{result, ok});

    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(Object code) throws Exception {
        waitFor(() -> !answers.isEmpty());
        assertEquals(code, answers.get(0)[1]);
        return (Map<String, Object>) answers.remove(0)[0];
    }

    private static JSONObject data(Map<String, Object> result) {
        // Reads the JSON stored under BHttp.DATA, then the inner "data" object the server nests in
        // it.
        return ((JSONObject) result.get(BHttp.DATA)).optJSONObject("data");
    }

    /**
     * Sets LOGIN_KEY before the sign is computed from pkgid and appid, and returns a fresh mutable
     * map so callers can add fields.
     */
    private Map<String, String> signed() {
        KyzhSpDatas.LOGIN_KEY = "k7Qp2Lx9Vd4Rm8Tz";
        Map<String, String> params = new HashMap<>();
        params.put("appid", "1001");
        params.put("pkgid", "77");
        params.put("sign", RequestUtils.getHttpSign("77", "1001"));
        return params;
    }

    @Test
    public void postGetAndRefusal() throws Exception {
        Map<String, String> login = signed();
        login.put("user_name", "player1");
        login.put("password", "secret1");
        BHttp.post(url + "/api/1001/?ct=user&ac=login", login, false, listener);
        // A successful login answers code "1" with a 32-character token.
        assertEquals(32, data(answer("1")).getString("token").length());

        login.put("password", "wrong");
        BHttp.post(url + "/api/1001/?ct=user&ac=login", login, false, listener);
        // A wrong password answers code "0" with the server's message under BHttp.MSG.
        assertEquals("账号或密码错误", answer("0").get(BHttp.MSG));

        BHttp.get(url + "/base", Collections.singletonMap("appid", "1001"), false, listener);
        assertEquals(url + "/api/1001/", data(answer("1")).getString("base_url"));

        BHttp.get(url + "/base", Collections.singletonMap("appid", "9"), false, listener);
        // An unknown appid answers code "-2" with the server's message.
        assertEquals("未知应用", answer("-2").get(BHttp.MSG));

        // simpleGet hands back the raw HTTP status and body instead of parsed JSON, still with
        // code "1".
        BHttp.simpleGet(url + "/base?appid=1001", listener);
        Map<String, Object> simple = answer("1");
        assertEquals(200, simple.get("responseCode"));
        assertTrue(((String) simple.get("result")).contains("/api/1001/"));
    }

    @Test
    public void uploadAndDownload() throws Exception {
        File file = File.createTempFile("log", ".bin");
        // Zero, 0xff and CR LF bytes test that the multipart body carries raw bytes unchanged; the
        // server echoes size 7 and their MD5.
        byte[] bytes = {0, 1, (byte) 0xff, 'a', '\r', '\n', 'z'};
        Files.write(file.toPath(), bytes);
        BHttp.post(url + "/api/1001/?ct=file&ac=upload", signed(), Collections.singletonList(file), false, listener);
        JSONObject uploaded = data(answer("1"));
        assertEquals("7", uploaded.getString("size"));
        // %032x keeps leading zeros, so the digest always prints as 32 lowercase hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))), uploaded.getString("md5"));

        File target = new File(file.getParent(), "page.html");
        // A download answers code "200" and the saved path under file_path, and the file holds the
        // page text.
        BHttp.download(url + "/api/1001/?ct=user&ac=cancel&token=none", target.getPath(), listener);
        assertEquals(target.getPath(), answer("200").get("file_path"));
        assertTrue(new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8).contains("账号不存在"));
    }

    @Test
    public void textHelpers() {
        assertEquals("你好a", BHttp.unicodeToString("\\u4f60\\u597da"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", BHttp.stringToMD5("abc"));
        assertEquals("游戏SDK", HTBHelper.getAppName(app));
    }

    private void channelLogin(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", "player1");
        params.put("password", password);
        params.put("ext", "from-channel");
        HTBHelper.channelLogin(params, htListener);
    }

    @Test
    public void channelLoginAndOrder() throws Exception {
        new HTBDefaultChannel().appInit(app);
        KyzhSpDatas.APP_ID = "1001";   // as KyzhLib.init keeps them
        KyzhSpDatas.LOGIN_KEY = "k7Qp2Lx9Vd4Rm8Tz";
        KyzhSpDatas.BASEURL = url + "/api/1001/";
        channelLogin("wrong");
        // A refused channel login answers false with an empty map.
        assertTrue(answer(false).isEmpty());

        channelLogin("secret1");
        Map<String, Object> login = answer(true);
        // Extra fields such as ext come back in the login result beside token and uid.
        assertEquals("from-channel", login.get("ext"));
        assertEquals(KyzhSpDatas.TOKEN, login.get("token"));
        assertEquals(login.get("uid"), new SPUtils(app).getString(SPUtils.KYZH_UID, ""));

        Map<String, String> order = new HashMap<>();
        order.put("cpOrderId", "cp-1");
        order.put("money", "6");
        order.put("serverId", "s1");
        order.put("roleId", "r1");
        // chOrder's answer carries open_id and the server's order id, and the server keeps the
        // order keyed by that id.
        HTBHelper.chOrder(order, "", htListener);
        Map<String, Object> made = answer(true);
        assertEquals("player1", made.get("open_id"));
        assertEquals("cp-1", server.orders.get(made.get("oid")).get("cporderid"));

        KyzhSpDatas.APP_ID = "";   // pay_sign no longer matches
        HTBHelper.chOrder(order, "", htListener);
        // Only the failure is asserted; the result map is ignored.
        answer(false);
    }
}
