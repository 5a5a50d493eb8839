import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import obnerel.HTSession;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.init.KyzhLib;
import obnerel.core.init.KyzhSdk;
import obnerel.union.CHParams;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the server stand-in, gives the game's settings and clears the SDK's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServer server;
    protected String url;
    protected Application app;

    protected SdkServer newServer() throws Exception {
        return new SdkServer("stubs/sdk-server.properties");
    }

    @Before
    public void startServer() throws Exception {
        server = newServer();
        url = "http://127.0.0.1:" + server.start(0);
        app = RuntimeEnvironment.getApplication();
        settings("htb_appid", "1001", "htb_loginkey", "k7Qp2Lx9Vd4Rm8Tz", "hd_pkgid", "77", "htb_url", url);
        KyzhSpDatas.APP_ID = KyzhSpDatas.LOGIN_KEY = KyzhSpDatas.BASEURL = KyzhSpDatas.TOKEN = KyzhSpDatas.PRE_TOKEN = KyzhSpDatas.UID = "";
        KyzhSpDatas.HASAPPINIT = KyzhSpDatas.HASINIT = false;
        KyzhLib.logofflistener = null;
        KyzhSdk.activitys.clear();
        HTSession.application = null;
        Field params = CHParams.class.getDeclaredField("metaInfParams");
        params.setAccessible(true);
        params.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The game's manifest meta-data, as key, value pairs. */
    protected void settings(String... pairs) {
        Bundle metaData = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            metaData.putString(pairs[i], pairs[i + 1]);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Runs the main looper until done holds, while the network threads work. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
