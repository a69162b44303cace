package com.valvirio.config.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend2.Home;

import java.io.File;

import jp.co.bellatix.Sound.SoundPlayer;
import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Behind;

/** Issue 15: the settings modal of the home screen, saved by SaveDataManager and applied by SoundManager. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    DoDAppDelegate app;
    SaveDataManager save = SaveDataManager.getInstance();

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
    public void settingsAreAppliedToTheSoundAndSaved() throws Exception {
        SoundPlayer player = SoundPlayer.getInstance();
        ConfigView config = open();
        config.bgmSlider.setProgress(40);
        config.seSlider.setProgress(20);
        config.messageSlider.setProgress(70);
        config.reverseToggle.delegate.onTouched(config.reverseToggle);
        assertEquals(0.4f, (Float) ((java.util.HashMap) Home.get(player, "volumes")).get("bgm"), 0.001f);
        assertEquals(0.2f, (Float) ((java.util.HashMap) Home.get(player, "volumes")).get("se"), 0.001f);
        assertEquals(30, save.messageVolume);
        assertTrue(save.scopeEnabled);
        // what the close button does (its dimmed image needs pixel access the harness lacks)
        save.saveConfig(app);
        config.detachDelegate();
        assertEquals(null, config.getParent());
        // read back from the saved file
        save.setBgmVolume(100);
        save.setScopeEnabled(false);
        save.loadConfig(app);
        assertEquals(40, save.bgmVolume);
        assertEquals(20, save.seVolume);
        assertTrue(save.scopeEnabled);
    }

    /** What MainView.onTouched does for its settings button (6). */
    ConfigView open() {
        ConfigView config = new ConfigView(app);
        RootViewController.getInstance().getContainer().addView(config);
        return config;
    }
}
