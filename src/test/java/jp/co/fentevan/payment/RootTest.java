/*
 * Robolectric tests of the root controller's system handling, each starting from the home screen
 * built by HomeTest.showHome and sharing its activity. Dialogs are found by the last shown dialog
 * id or by ShadowAlertDialog's latest alert. alert waits for an alert other than the previous one,
 * and press clicks a button and waits for the dialog to close. Server answers come from a
 * directory of reply files, which a test can swap by reflection and then edit; requests are
 * counted in Behind.game.getCodes(). Each test stops the servers in teardown.
 */
package jp.co.fentevan.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.commu.friend2.Home;
import com.valvirio.commu.friend2.HomeTest;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.SoundManager;

import jp.co.bellatix.Sound.SoundPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Behind;

/** The root controller's system behaviour, on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RootTest {
    /**
     * The home's activity, taken from HomeTest after showHome.
     */
    DoDAppDelegate app;

    @Before
    public void start() throws Exception {
        HomeTest.showHome();
        app = HomeTest.app;
    }

    @After
    public void stop() throws Exception {
        Behind.stopServers();
    }

    @Test
    public void theBackKeyLeavesAScreenThenAsksToExit() throws Exception {
        HomeTest.press(9);
        // The first back must bring the MainView back; the second back waits until the transition
        // has ended.
        app.onBackPressed();
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof MainView && !app.isTransitioning(), 5000));
        app.onBackPressed();
        // Second back on home shows dialog id 1.
        assertEquals(1, (int) shadowOf(app).getLastShownDialogId());
        // BUTTON_NEUTRAL leaves the game running; the positive button then finishes the activity.
        press(dialog(1, "Quit?"), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(app.isFinishing());
        press(dialog(1, "Quit?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void theErrorDialogClosesTheGame() throws Exception {
        RootViewController.showErrorMessage("Broken");
        // The error dialog uses id 0.
        assertEquals(0, (int) shadowOf(app).getLastShownDialogId());
        // Its positive button must finish the activity.
        AlertDialog error = dialog(0, "Broken");
        assertEquals("Broken", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        press(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void aServerErrorAndAFailedRequestShowDialogsWhoseButtonsWork() throws Exception {
        // the home's news request is answered with server error 2
        java.io.File dir = java.nio.file.Files.createTempDirectory("replies").toFile();
        // All reply files are copied into a temp directory so only the news reply changes and the
        // files under stubs stay untouched.
        new java.io.File(dir, "replies").mkdir();
        for (java.io.File f : new java.io.File("stubs/standin/replies").listFiles())
            java.nio.file.Files.copy(f.toPath(), new java.io.File(dir, "replies/" + f.getName()).toPath());
        java.io.File news = new java.io.File(dir, "replies/mnt120.xml");
        // The news reply carries error 2.
        java.nio.file.Files.writeString(news.toPath(), "<node_root><node_head><result>OK</result><m_status>20</m_status>"
                + "<error>2</error></node_head><node_data><result>1</result></node_data></node_root>");
        // Behind.game's private dir field is pointed at the temp directory, so every later answer
        // in this test comes from there.
        java.lang.reflect.Field replies = Behind.game.getClass().getDeclaredField("dir");
        replies.setAccessible(true);
        replies.set(Behind.game, dir);
        // A new MainView sends the news request again.
        RootViewController.getInstance().onViewClosed(new MainView(app), true);
        AlertDialog error = alert(null, "Server error");
        assertTrue(shadowOf(error).getMessage().toString().startsWith("Could not connect to the server."));
        // The neutral button of the server error dialog is labelled Title.
        assertEquals("Title", error.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // retry: the request goes again and fails (HTTP 500): tried once more, then the network error
        news.delete();
        // Counts mnt120 before the retry so the later checks measure increments from it.
        int sent = java.util.Collections.frequency(Behind.game.getCodes(), "mnt120");
        press(error, DialogInterface.BUTTON_POSITIVE);
        AlertDialog network = alert(error, "Network error");
        assertEquals("The request could not be completed.(code:0003)", shadowOf(network).getMessage().toString());
        // With the reply file gone, one retry press sends mnt120 twice, once and once more after
        // the failure, e.g. 1 becomes 3.
        assertEquals(sent + 2, java.util.Collections.frequency(Behind.game.getCodes(), "mnt120"));
        // retry with the server back: the answer is taken, no dialog comes again
        java.nio.file.Files.copy(new java.io.File("stubs/standin/replies/mnt120.xml").toPath(), news.toPath());
        // With the reply restored, Retry sends exactly one more request and no new dialog appears.
        press(network, DialogInterface.BUTTON_POSITIVE);
        assertTrue(Behind.runUntil(() -> java.util.Collections.frequency(Behind.game.getCodes(), "mnt120") == sent + 3, 5000));
        // A 1 s wait gives any late dialog time to appear before the latest alert is checked.
        Behind.runUntil(() -> false, 1000);
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == network);
        // The loading overlay must be gone after the answer.
        assertFalse(RootViewController.isLoadingShown());
        // title: back to the title screen
        java.nio.file.Files.delete(news.toPath());
        // The reply is deleted again, so this new MainView's request fails and raises a fresh
        // network error.
        RootViewController.getInstance().onViewClosed(new MainView(app), true);
        network = alert(network, "Network error");
        // The neutral button must be visible on the network error so it can take the player back
        // to the title.
        assertEquals(View.VISIBLE, network.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(network, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof com.valvirio.appupdate.TitleView, 5000));
    }

    /** The next alert after the given one, with that title and a Retry button. */
    static AlertDialog alert(AlertDialog after, String title) throws Exception {
        // Both conditions: with after null any shown alert passes; otherwise the latest must be a
        // new one.
        assertTrue(Behind.runUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != after
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        // Every alert checked here must offer Retry on its positive button.
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    /** The dialog as the platform builds it for showDialog (Robolectric's shadow calls only onCreateDialog(int)). */
    AlertDialog dialog(int id, String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        // onCreateDialog(int, Bundle) is called directly with the message the test needs.
        AlertDialog dialog = (AlertDialog) app.onCreateDialog(id, args);
        // Shown so its buttons exist; AlertDialog.getButton returns null before the dialog is
        // created.
        dialog.show();
        return dialog;
    }

    static void press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        // Allows up to 1 s for the click to dismiss the dialog.
        assertTrue(Behind.runUntil(() -> !dialog.isShowing(), 1000));
    }

    @Test
    public void pauseStopsTheMusicAndTheMapAndResumeRestartsThem() throws Exception {
        // playBgm must accept the name before play is polled.
        assertTrue(SoundManager.getInstance().playBgm("BGM6"));
        assertTrue(Behind.runUntil(() -> playing(), 3000));
        // the home's area map is a GL surface: the stand-in of its render thread tells its state
        Object map = org.robolectric.shadow.api.Shadow.extract(Home.get(Home.get(HomeTest.home, "mapView"), "mapView"));
        // Instrumentation runs the activity's pause callbacks as the system would.
        new android.app.Instrumentation().callActivityOnPause(app);
        assertTrue(Behind.runUntil(() -> !playing(), 3000));
        assertTrue((Boolean) Home.get(map, "paused"));
        new android.app.Instrumentation().callActivityOnResume(app);
        assertTrue(Behind.runUntil(() -> playing(), 3000));
        assertFalse((Boolean) Home.get(map, "paused"));
    }

    /** Whether the BGM handle plays in the sound engine's stand-in. */
    static boolean playing() {
        SoundPlayer player = SoundPlayer.getInstance();
        // The sound player's current BGM handle, read by name and unboxed.
        int handle = (Integer) Home.get(player, "currentBgmHandle");
        return ((standin.nativelib.ShadowSoundPlayer) org.robolectric.shadow.api.Shadow.extract(player)).isPlaying(handle);
    }

    @Test
    public void theLoadingOverlayIsCounted() throws Exception {
        // a hide with nothing shown leaves it hidden
        FrameLayout overlay = RootViewController.hideLoadingLayout();
        // hideLoadingLayout returns the overlay, so it can be watched through the steps below.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        RootViewController.showLoadingLayout();
        RootViewController.showLoadingLayout();
        // Two shows and one hide leave a count of 1, so the overlay stays visible.
        RootViewController.hideLoadingLayout();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The second hide brings the count to 0 and hides the overlay.
        RootViewController.hideLoadingLayout();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // At 0 the overlay is also detached from its parent.
        assertEquals(null, overlay.getParent());
    }
}
