package jp.co.bellatix.field.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.android.vending.expansion.downloader.main.Helpers;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.PatchManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import standin.Behind;

@RunWith(RobolectricTestRunner.class)
public class QuestTest {
    private SaveDataManager save;
    private MainView home;
    private MapScene scene;

    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try { java.lang.reflect.Field f = c.getDeclaredField(name); f.setAccessible(true); return f.get(o); }
            catch (NoSuchFieldException e) { if (c.getSuperclass() == null) throw e; }
        }
    }

    /** Runs the main looper task by task (the home screen's ticker repeats with no delay). */
    static boolean run(BooleanSupplier c, long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        while (!c.getAsBoolean() && SystemClock.uptimeMillis() < end) Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        return c.getAsBoolean();
    }

    @Before
    public void home() throws Exception {
        ShadowLog.stream = System.out;
        Behind.startServers(new File("stubs/standin"));
        DoDAppDelegate app = Behind.startGame();
        // what the splash leaves behind: script layer, language, downloaded marker art
        RootViewController.attachScriptEventView();
        EnvironmentConfig.loadLanguage(app);
        File patch = new File(new PatchManager().getPatchDir(app));
        patch.mkdirs();
        Files.copy(new File("src/main/assets/map_symbol.png").toPath(), new File(patch, "map_symbol.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        save = SaveDataManager.getInstance();
        save.reset();
        save.setIntVariable("AreaMap", 1);
        save.setIntVariable("BattleTicket", 3);
        home = new MainView(app);
        RootViewController.getInstance().onViewClosed(home, true);
        assertTrue(run(() -> app.getCurrentView() == home, 10000));
        MapGLView map = (MapGLView) get(get(home, "mapView"), "mapView");
        assertTrue(run(() -> map.isPaused(), 5000));
        scene = map.scene;
    }

    @After
    public void stop() {
        ScriptEventView.destroyInstance();
        Behind.stopServers();
    }

    private QuestMarker marker(int i) throws Exception {
        return (QuestMarker) ((ArrayList) get(scene, "symbols")).get(i);
    }

    @Test
    public void aMarkerOnTheAreaMapIsPaidForAndStartsItsQuest() throws Exception {
        assertEquals(2, ((ArrayList) get(scene, "symbols")).size());
        scene.onTouched(marker(0));
        ScriptEventView script = ScriptEventView.obtain();
        assertTrue(run(() -> !script.isIdle(), 2000));
        assertEquals(2, save.getIntVariable("BattleTicket"));
        assertEquals(1, save.getIntVariable("SelectSymbol"));
        assertTrue(get(home, "numberPopup") != null);
    }

    @Test
    public void theQuestScriptTalksBranchesAndShowsItsEffects() throws Exception {
        scene.onTouched(marker(0));
        ScriptEventView script = ScriptEventView.obtain();
        assertTrue(run(() -> "3".equals(String.valueOf(state(script))), 3000));
        script.onTouched((View) get(script, "messageSkipView"));
        assertTrue(run(() -> script.isIdle(), 5000));
        assertEquals(100, save.getIntVariable("GameMoney"));
        assertEquals(1, save.getIntVariable("SB1"));
        assertEquals(0, save.getIntVariable("SelectSymbol"));
        assertTrue(get(script, "mainAreaView") != null);
        run(() -> false, 100);
        String shown = scene.renderer.getViews().toString();
        assertTrue(shown, shown.contains("ItemGetEffect") && shown.contains("MissionCompleteEffect"));
    }

    @Test
    public void aSecondMoveWhileTheQuestRunsIsRefusedAndCostsNothing() throws Exception {
        scene.onTouched(marker(0));
        assertTrue(run(() -> !ScriptEventView.obtain().isIdle(), 2000));
        scene.onTouched(marker(1));
        run(() -> false, 300);
        assertEquals(2, save.getIntVariable("BattleTicket"));
        assertEquals(1, save.getIntVariable("SelectSymbol"));
    }

    @Test
    public void aQuestMoviePlaysFromTheExpansionZipAndTheScriptGoesOnAfterIt() throws Exception {
        Context c = RootViewController.getAppContext();
        File obb = new File(Helpers.generateSaveFileName(c, Helpers.getExpansionAPKFileName(c, true, 0)));
        obb.getParentFile().mkdirs();
        CRC32 crc = new CRC32();
        crc.update(new byte[64]);
        ZipEntry movie = new ZipEntry("op.mp4");
        movie.setMethod(ZipEntry.STORED);
        movie.setSize(64);
        movie.setCrc(crc.getValue());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(movie);
            zip.write(new byte[64]);
        }
        scene.onTouched(marker(1));
        ScriptEventView script = ScriptEventView.obtain();
        assertTrue(run(() -> "4".equals(String.valueOf(state(script))), 3000));
        script.onCompletion(null);
        assertTrue(run(() -> script.isIdle(), 3000));
    }

    private static Object state(ScriptEventView s) {
        try { return get(s, "state"); } catch (Exception e) { return null; }
    }
}
