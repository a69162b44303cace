package jp.co.fentevan.payment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.valvirio.commu.friend2.Home;

import java.io.File;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Behind;

/** Issue 15: the root controller's system behaviour. */
@RunWith(RobolectricTestRunner.class)
public class RootTest {
    DoDAppDelegate app;

    @Before
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Behind.startServers(new File("stubs/standin"));
        app = Behind.startGame();
        Home.prepare(app);
    }

    @After
    public void stop() throws Exception {
        Behind.stopServers();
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
