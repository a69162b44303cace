/*
 * Starts a local LicenseServer from a PKCS#12 key store, gives the app a package signature, and
 * runs the launcher activity SQMKActivity until it shows an alert dialog. The server is started
 * before the activity and stopped in finally, so a failed assertion does not leave it running for
 * later tests. The dialog's message must equal LicenseServer.MESSAGE, and its decor view is then
 * rendered into a PNG.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.LicenseServer;

/**
 * The start: the launcher activity runs its licence check against the licence-server stand-in,
 * which refuses, and the start ends at the refusal dialog. The log goes to the console and what
 * shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void theStartEndsAtTheLicenceRefusal() throws Exception {
        ShadowLog.stream = System.out;
        // The key store path follows the buildDir system property, defaulting to target, and its
        // password is "standin".
        LicenseServer server = new LicenseServer(System.getProperty("buildDir", "target") + "/standin.p12", "standin".toCharArray());
        server.start();
        try {
            // an installed app is signed; the test's package has no signature of its own
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .signatures = new Signature[] {new Signature("0123456789abcdef")};
            // setupActivity takes the activity through create, start and resume before it returns,
            // so the licence check is already under way.
            Robolectric.setupActivity(SQMKActivity.class);
            AlertDialog dialog = null;
            // Up to 1000 rounds of idling and sleeping 10 ms, about 10 s, until Robolectric
            // records an alert dialog.
            for (int i = 0; i < 1000 && dialog == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                Thread.sleep(10);
            }
            assertNotNull(dialog);
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals(LicenseServer.MESSAGE, message.getText().toString());
            View view = dialog.getWindow().getDecorView();
            // Math.max(1, ...) guards a view not laid out yet, whose width or height is 0;
            // createBitmap throws on a zero dimension.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("buildDir", "target") + "/start.png")) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
