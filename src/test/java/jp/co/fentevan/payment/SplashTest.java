package jp.co.fentevan.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.valvirio.appupdate.SplashView;
import com.valvirio.appupdate.TitleView;
import com.valvirio.appupdate.TitleWebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Behind;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void stop() {
        Behind.stopServers();
    }

    @Test
    public void theSplashScreenLeadsToTheTitleScreen() throws Exception {
        Behind.startServers(new File("stubs/standin"));
        DoDAppDelegate activity = Behind.startGame();
        assertTrue(activity.getCurrentView() instanceof SplashView);
        assertTrue(activity.getCurrentView() + " " + Behind.game.getCodes(),
                Behind.runUntil(() -> activity.getCurrentView() instanceof TitleView, 20000));
        // the version check, then the title's news (sent once the title shows); the resource list came over the licence host
        Behind.runUntil(() -> Behind.game.getCodes().contains("inf110"), 5000);
        assertEquals("[mnt110, inf110]", Behind.game.getCodes().toString());
        assertTrue(new File(activity.getStoragePath(), "res/sound.csv").isFile());
        // the download dialog closed with the download
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // later starts find the files in place: with the version saved (intact, then a damaged file is
        // fetched again), and with another version of the list
        end(activity);
        DoDAppDelegate intact = Behind.startGame();
        assertTrue(Behind.runUntil(() -> intact.getCurrentView() instanceof TitleView, 20000));
        end(intact);
        File sound = new File(activity.getStoragePath(), "res/sound.csv");
        Files.write(sound.toPath(), "damaged".getBytes("UTF-8"));
        DoDAppDelegate again = Behind.startGame();
        assertTrue(Behind.runUntil(() -> again.getCurrentView() instanceof TitleView, 20000));
        assertArrayEquals(Files.readAllBytes(new File("stubs/standin/files/res/sound.csv").toPath()),
                Files.readAllBytes(sound.toPath()));
        end(again);
        PreferenceManager.getDefaultSharedPreferences(again).edit().putString("res_version", "other").commit();
        DoDAppDelegate third = Behind.startGame();
        assertTrue(Behind.runUntil(() -> third.getCurrentView() instanceof TitleView, 20000));
    }

    @Test
    public void aResourceListThatFailsStopsOnlyAFirstStart() throws Exception {
        Behind.startServers(new File("stubs/standin"));
        Behind.licence.stop(); // the list's host does not answer
        DoDAppDelegate first = Behind.startGame();
        // no files of an earlier start: the maintenance message, and no title
        Behind.runUntil(() -> false, 3000);
        assertFalse(first.getCurrentView() instanceof TitleView);
        // with the version of an earlier start saved, the game goes on
        end(first);
        PreferenceManager.getDefaultSharedPreferences(first).edit().putString("res_version", "1#1").commit();
        DoDAppDelegate later = Behind.startGame();
        assertTrue(Behind.runUntil(() -> later.getCurrentView() instanceof TitleView, 20000));
    }

    /** The player leaves the game: the activity goes through its end. */
    private static void end(DoDAppDelegate activity) {
        activity.finish();
        activity.onPause();
        activity.onStop();
        activity.onDestroy();
    }

    @Test
    public void aMaintenanceReplyOpensTheMaintenancePageInstead() throws Exception {
        File dir = Files.createTempDirectory("standin").toFile();
        new File(dir, "replies").mkdir();
        Files.write(new File(dir, "replies/mnt110.xml").toPath(), ("<node_root><node_head><result>NG</result>"
                + "<m_status>10</m_status><appli>0</appli><maintenance>0101</maintenance></node_head>"
                + "<node_data><result>0</result></node_data></node_root>").getBytes("UTF-8"));
        Behind.startServers(dir);
        DoDAppDelegate activity = Behind.startGame();
        SplashView splash = (SplashView) activity.getCurrentView();
        assertTrue(Behind.runUntil(() -> splash.getChildAt(splash.getChildCount() - 1) instanceof TitleWebView, 20000));
        Behind.runUntil(() -> false, 2000);
        assertFalse(activity.getCurrentView() instanceof TitleView);
    }
}
