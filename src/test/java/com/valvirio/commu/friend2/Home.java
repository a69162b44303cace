/*
 * Test helpers that do what the splash screen would do before the home menus run. start() starts
 * Behind's servers and the game, then prepare() sets up the sound files in the app's files
 * directory, marks them as downloaded, indexes them, and loads the sound table and the language.
 * get() reads fields by reflection, private ones included, so tests can reach views and values
 * that the screens do not expose.
 */
package com.valvirio.commu.friend2;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.valvirio.config.dialog.SoundManager;

import java.io.File;
import java.nio.file.Files;

import jp.co.bellatix.view.LoadListener;
import jp.co.bellatix.view.ResourceLoader;
import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;

import org.robolectric.shadows.ShadowLog;

import standin.Behind;

/**
 * What the splash leaves behind for the home screen's menus (the sound table and files where the
 * resource download puts them, the language loaded). HomeTest.showHome then shows the home
 * screen itself (MainView) as the login does, and HomeTest.press presses its buttons.
 */
public final class Home {
    /** Starts the stand-in servers and the game behind the licence check, then prepares as the splash does. */
    public static DoDAppDelegate start() throws Exception {
        ShadowLog.stream = System.out;
        Behind.startServers(new File("stubs/standin"));
        DoDAppDelegate app = Behind.startGame();
        prepare(app);
        return app;
    }

    public static void prepare(DoDAppDelegate app) throws Exception {
        // RootViewController is given the parent directory, sd, while the files themselves go into
        // its res folder.
        File res = new File(app.getFilesDir(), "sd/res");
        res.mkdirs();
        RootViewController.setSdCardPath(res.getParent());
        for (String name : new String[] {"sound.csv", "bgm1.ogg", "bgm6.ogg", "se1.ogg", "se7.ogg"}) {
            File from = new File("stubs/standin/files/res", name);
            // A listed file missing from stubs/standin/files/res is written with only the bytes of
            // "OggS".
            Files.write(new File(res, name).toPath(), from.isFile() ? Files.readAllBytes(from.toPath()) : "OggS".getBytes());
            // Each file's preference key is set to "1". commit writes synchronously, so the value
            // is in place before the loader runs.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(name, "1").commit();
        }
        // An array lets the anonymous listener set the flag. onPause is the callback that signals
        // indexing is done.
        boolean[] indexed = {false};
        ResourceLoader.getInstance().load(app, res.getPath(), new LoadListener() {
            public void onPause() { indexed[0] = true; }
            public void onStop() { }
        });
        // The sound table and the language are loaded only after the resources are indexed, and
        // the wait is bounded at 3 seconds.
        assertTrue(Behind.runUntil(() -> indexed[0], 3000));
        SoundManager.getInstance().loadSoundTable(app, 1);
        EnvironmentConfig.loadLanguage(app);
    }

    /** The field of that name, declared in the object's class or a superclass; null when there is none. */
    public static Object get(Object o, String name) {
        // The walk starts at the object's own class, so a field declared there hides a field of
        // the same name further up. Any exception, not only a missing field, moves the walk on to
        // the superclass.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (Exception e) {
                // declared further up
            }
        }
        return null;
    }
}
