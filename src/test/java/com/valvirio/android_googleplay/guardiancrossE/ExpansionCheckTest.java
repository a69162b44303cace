/*
 * Checks under Robolectric that the expansion-file screen starts the game when a main expansion
 * archive is already on external storage. The test writes a small zip where the platform keeps
 * expansion files for the app's package, starts APKExpansionFilesDownloaderActivity, and polls the
 * main looper until that activity starts another one. It then asserts that the started activity is
 * DoDAppDelegate.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.fentevan.payment.DoDAppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpansionCheckTest {

    @Test
    public void aValidExpansionFileStartsTheGame() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Android/obb/<package>/main.<version>.<package>.obb is the platform's naming for a main
        // expansion file; here the version is 1 and the archive holds one five-byte entry.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "main.1." + pkg + ".obb")))) {
            zip.putNextEntry(new ZipEntry("op.mp4"));
            zip.write(new byte[] {1, 2, 3, 4, 5});
            zip.closeEntry();
        }
        APKExpansionFilesDownloaderActivity activity = Robolectric.setupActivity(APKExpansionFilesDownloaderActivity.class);
        Intent started = null;
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all,
        // stopping at the first started intent; the sleep gives real time to any work not run on
        // the looper.
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(started);
        assertEquals(DoDAppDelegate.class.getName(), started.getComponent().getClassName());
    }
}
