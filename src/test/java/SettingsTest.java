import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obnerel.core.utils.SPUtils;
import obnerel.union.CHParams;
import obnerel.union.HTBDefaultChannel;

import org.junit.Test;

/** The game's settings and stored values. */
public class SettingsTest extends SdkTestBase {

    @Test
    public void paramsFileInTheApkComesBeforeMetaData() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/abc_ch_params.txt"));
            zip.write("{\"htb_appid\":\"2002\"}".getBytes("UTF-8"));
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        settings("htb_appid", "1001", "hd_pkgid", "anm77ANM");
        new HTBDefaultChannel().appInit(app);

        assertEquals("2002", CHParams.getParams("htb_appid"));
        assertEquals("77", CHParams.getParams("hd_pkgid"));
        assertEquals("", CHParams.getParams("htb_paykey"));
        try {
            CHParams.readZipFile(apk, "META-INF/missing.txt");
            fail();
        } catch (Exception e) {
            assertEquals("没有找到文件：META-INF/missing.txt", e.getMessage());
        }
    }

    @Test
    public void numbersConvert() {
        assertNull(CHParams.getBigDecimal(null));
        assertEquals(new BigDecimal("1.50"), CHParams.getBigDecimal(new BigDecimal("1.50")));
        assertEquals(new BigDecimal("6.48"), CHParams.getBigDecimal("6.48"));
        assertEquals(new BigDecimal(7), CHParams.getBigDecimal(BigInteger.valueOf(7)));
        assertEquals(0, new BigDecimal("0.5").compareTo(CHParams.getBigDecimal(0.5f)));
        try {
            CHParams.getBigDecimal(new Object());
            fail();
        } catch (ClassCastException expected) {
        }
        assertEquals("", CHParams.double2Str(null));
        assertEquals("13", CHParams.double2Str(12.6f));
    }

    @Test
    public void storedValuesRoundTrip() {
        SPUtils sp = new SPUtils(app);
        sp.putString(SPUtils.KYZH_UID, "10001");
        sp.putBoolean(SPUtils.KYZH_FIRSTSHOW, true);
        assertEquals("10001", new SPUtils(app).getString(SPUtils.KYZH_UID, ""));
        assertTrue(sp.getBoolean(SPUtils.KYZH_FIRSTSHOW, false));
        sp.remove(SPUtils.KYZH_UID);
        assertFalse(sp.contains(SPUtils.KYZH_UID));
        sp.clear();
        assertFalse(sp.getBoolean(SPUtils.KYZH_FIRSTSHOW, false));
    }
}
