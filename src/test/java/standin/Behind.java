package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import app.expansion.verify.AppInfo;
import app.expansion.verify.LicenseManager;
import app.main.MainApplication;
import app.request.BaseRequest;

import com.valvirio.android_googleplay.guardiancrossE.ResourceManager;
import com.valvirio.animation.ResourceDownloader;

import java.io.File;

import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.StringIds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Where tests begin, behind the licence check: the stand-in servers run, and the launcher's
 * hand-off is made as SQMKActivity makes it (its resource manager registered, the request layer set
 * up) before the game activity starts.
 */
public final class Behind {
    public static LicenseServer licence;
    public static GameServer game;

    public static void startServers(File dir) throws Exception {
        licence = new LicenseServer(System.getProperty("buildDir", "target") + "/standin.p12", "standin".toCharArray());
        game = new GameServer(dir);
        game.serveResourceList(licence);
        licence.start();
        game.start();
    }

    public static void stopServers() {
        if (game != null) game.stop();
        if (licence != null) licence.stop();
    }

    public static DoDAppDelegate startGame() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // an installed app is signed; the test's package has no signature of its own
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("0123456789abcdef")};
        Activity launcher = Robolectric.setupActivity(Activity.class);
        String domain = launcher.getString(StringIds.SQMK_SETTINGS_DOMAIN_PUBLISH);
        LicenseManager licenseManager = LicenseManager.getInstance(launcher,
                new AppInfo(launcher, domain, "g", "c", "b"));
        BaseRequest.init(launcher, licenseManager, domain);
        app.putExtra(ResourceDownloader.class.getName(), new ResourceManager());
        // frames come at the display's pace, not all at once (the home screen's animations repeat forever)
        ShadowChoreographer.setPaused(true);
        // the device keeps its battery state as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.setupActivity(DoDAppDelegate.class);
    }

    /** Runs the main looper (and its timers) until the condition holds, at most timeoutMs of real time. */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(5);
        }
        return false;
    }
}
