/*
 * Opens the settings overlay from the home built by HomeTest.showHome, moves its sliders and
 * toggle, and checks the volumes SoundPlayer holds, the SaveDataManager fields, and the values
 * read back from the file saved on close. A second test plays music and effects through
 * SoundManager and checks them on the ShadowSoundPlayer extracted from the SoundPlayer singleton.
 */
package com.valvirio.config.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend2.Home;
import com.valvirio.commu.friend2.HomeTest;

import java.util.HashMap;

import jp.co.bellatix.Sound.SoundPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import standin.Behind;
import standin.nativelib.ShadowSoundPlayer;

/** The settings of the home screen, saved by SaveDataManager and applied by SoundManager; the sound. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigTest {
    SaveDataManager save = SaveDataManager.getInstance();
    SoundPlayer player = SoundPlayer.getInstance();

    @Before
    public void start() throws Exception {
        HomeTest.showHome();
    }

    @After
    public void stop() throws Exception {
        Behind.stopServers();
    }

    @Test
    public void settingsAreAppliedToTheSoundAndSaved() throws Exception {
        HomeTest.press(6);
        ConfigView config = (ConfigView) HomeTest.top();
        // the sliders have their track and knob; the chosen scope ("Normal") shows its green "on" picture
        assertTrue(Behind.runUntil(() -> config.bgmSlider.getHeight() > 0, 3000));
        assertTrue(config.seSlider.getProgressDrawable() != null && config.messageSlider.getThumb() != null);
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(config.normalToggle.getWidth(),
                config.normalToggle.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        config.normalToggle.draw(new android.graphics.Canvas(shown));
        // The sample is taken 3 pixels in from the left edge at half height, and the hex value is
        // the failure message.
        int pixel = shown.getPixel(3, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), android.graphics.Color.green(pixel) > android.graphics.Color.red(pixel) + 40);
        config.bgmSlider.setProgress(40);
        config.seSlider.setProgress(20);
        config.messageSlider.setProgress(70);
        config.reverseToggle.delegate.onTouched(config.reverseToggle);
        // A progress of 40 gives a volume of 0.4, which is the progress over 100.
        assertEquals(0.4f, volume("bgm"), 0.001f);
        assertEquals(0.2f, volume("se"), 0.001f);
        // The message slider's 70 is stored as 30, which is 100 minus its position.
        assertEquals(30, save.messageVolume);
        assertTrue(save.scopeEnabled);
        config.closeButton.delegate.onTouched(config.closeButton);
        assertTrue(Behind.runUntil(() -> config.getParent() == null, 3000));
        // read back from the saved file
        save.setBgmVolume(100);
        save.setScopeEnabled(false);
        save.loadConfig(HomeTest.app);
        assertEquals(40, save.bgmVolume);
        assertEquals(20, save.seVolume);
        assertTrue(save.scopeEnabled);
    }

    @Test
    public void musicAndEffectsNamedInTheSoundTablePlay() throws Exception {
        SoundManager sound = SoundManager.getInstance();
        assertTrue(sound.playBgm("BGM6"));
        assertTrue(Behind.runUntil(() -> playing((Integer) Home.get(player, "currentBgmHandle")), 3000));
        sound.setBgmVolume(50);
        // The handle is read again from SoundPlayer's currentBgmHandle field, and the engine
        // reports the volume set on it.
        assertEquals(0.5f, engine().getVolume((Integer) Home.get(player, "currentBgmHandle")), 0.001f);
        // effects play once loaded
        assertTrue(Behind.runUntil(() -> {
            // This is called on every poll, so each poll retries the effect until one play finds
            // it ready.
            sound.playSe("SE1");
            Object handle = ((HashMap<?, ?>) Home.get(player, "seHandles")).get("SE1");
            return handle != null && playing((Integer) handle);
        }, 3000));
        // a name the table does not know plays nothing
        assertFalse(sound.playBgm("BGM99"));
        // The unknown name leaves the current track unchanged.
        assertEquals("BGM6", sound.getBgmName());
    }

    float volume(String kind) {
        // Reads SoundPlayer's private volumes map by reflection, keyed here by "bgm" and "se".
        return (Float) ((HashMap<?, ?>) Home.get(player, "volumes")).get(kind);
    }

    ShadowSoundPlayer engine() {
        return (ShadowSoundPlayer) Shadow.extract(player);
    }

    boolean playing(int handle) {
        return engine().isPlaying(handle);
    }
}
