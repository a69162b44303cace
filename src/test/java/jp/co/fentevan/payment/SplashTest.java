package jp.co.fentevan.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvirio.appupdate.SplashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void theGameActivityShowsTheSplashScreen() throws Exception {
        ShadowLog.stream = System.out;
        DoDAppDelegate activity = Robolectric.setupActivity(DoDAppDelegate.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(activity.getCurrentView()), activity.getCurrentView() instanceof SplashView);
    }
}
