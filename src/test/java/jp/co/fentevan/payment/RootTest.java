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

/** Issue 15: the root controller's system behaviour, on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RootTest {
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
        app.onBackPressed();
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof MainView && !app.isTransitioning(), 5000));
        app.onBackPressed();
        assertEquals(1, (int) shadowOf(app).getLastShownDialogId());
        press(dialog(1, "Quit?"), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(app.isFinishing());
        press(dialog(1, "Quit?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void theErrorDialogClosesTheGame() throws Exception {
        RootViewController.showErrorMessage("Broken");
        assertEquals(0, (int) shadowOf(app).getLastShownDialogId());
        AlertDialog error = dialog(0, "Broken");
        assertEquals("Broken", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        press(error, DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    /** The dialog as the platform builds it for showDialog (Robolectric's shadow calls only onCreateDialog(int)). */
    AlertDialog dialog(int id, String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        AlertDialog dialog = (AlertDialog) app.onCreateDialog(id, args);
        dialog.show();
        return dialog;
    }

    static void press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        assertTrue(Behind.runUntil(() -> !dialog.isShowing(), 1000));
    }

    @Test
    public void pauseStopsTheMusicAndTheMapAndResumeRestartsThem() throws Exception {
        assertTrue(SoundManager.onFinished().playBgm("BGM6"));
        assertTrue(Behind.runUntil(() -> playing(), 3000));
        // the home's area map is a GL surface: the stand-in of its render thread tells its state
        Object map = org.robolectric.shadow.api.Shadow.extract(Home.get(Home.get(HomeTest.home, "mapView"), "mapView"));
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
        int handle = (Integer) Home.get(player, "currentBgmHandle");
        return ((standin.nativelib.ShadowSoundPlayer) org.robolectric.shadow.api.Shadow.extract(player)).isPlaying(handle);
    }

    @Test
    public void theLoadingOverlayIsCounted() throws Exception {
        // a hide with nothing shown leaves it hidden
        FrameLayout overlay = RootViewController.hideLoadingLayout();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        RootViewController.showLoadingLayout();
        RootViewController.showLoadingLayout();
        RootViewController.hideLoadingLayout();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        RootViewController.hideLoadingLayout();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(null, overlay.getParent());
    }
}
