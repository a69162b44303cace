/*
 * Starts a local LicenseServer with a key store under the build directory. It builds a
 * SessionController over LicenseManager for the app's publish domain and checks that the server's
 * refusal reaches SessionCallback.onResult carrying LicenseServer.MESSAGE. The server is stopped
 * in finally, even when an assertion fails.
 */
package app.expansion.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;

import app.main.MainApplication;
import app.session.request.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.LicenseServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LicenseCheckTest {

    @Test
    public void refusalReachesOnResultWithTheServersMessage() throws Exception {
        // The key store path uses the buildDir system property and falls back to target when it is
        // unset.
        LicenseServer server = new LicenseServer(System.getProperty("buildDir", "target") + "/standin.p12", "standin".toCharArray());
        server.start();
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            // an installed app is signed; the test's package has no signature of its own
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                    .signatures = new Signature[] {new Signature("0123456789abcdef")};
            final ApiRequest[] result = new ApiRequest[1];
            // onStarted fails the test at once. onResult stores the request in a one-element array
            // so the anonymous class can write to it.
            SessionCallback callback = new SessionCallback() {
                public void onStarted() {
                    throw new AssertionError("the license server never allows a start");
                }

                public void onResult(ApiRequest request, boolean isForceUpdate) {
                    result[0] = request;
                }
            };
            String domain = activity.getString(jp.co.fentevan.payment.StringIds.SQMK_SETTINGS_DOMAIN_PUBLISH);
            SessionController controller = new SessionController(callback,
                    LicenseManager.getInstance(activity, new AppInfo(activity, domain, "g", "c", "b")));
            // Waits up to 500 × 10 ms, about 5 s, for the controller to report online; the loop
            // ends either way, and start is called regardless.
            for (int i = 0; i < 500 && !controller.isOnline(); i++) Thread.sleep(10);
            controller.start(activity);
            // Up to 1000 rounds: each idles the main looper so posted callbacks run, then sleeps
            // 10 ms to let other threads progress, stopping once onResult has set result[0].
            for (int i = 0; i < 1000 && result[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull(result[0]);
            assertEquals(LicenseServer.MESSAGE, result[0].getMessage());
        } finally {
            server.stop();
        }
    }
}
