/*
 * Robolectric tests that drive the home screen's area map by reading internal fields by name
 * through Home.get and tapping views directly. Every test starts from a reset save in area 1 with
 * three battle tickets. Each test taps one of the scene's markers, then polls with run until the
 * script layer, the map or the root controller reaches the expected state. The setup order
 * matters: the servers start before the game, the splash leftovers are attached before MainView is
 * built, and scene and script are read only once home is current and its GL map reports paused.
 * Save, script layer and sound are singletons shared across steps, so teardown releases the script
 * instance and stops the servers.
 */
package jp.co.bellatix.field.quest;

import static com.valvirio.commu.friend2.Home.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.main.Helpers;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.effect.ScalingTouchButton;
import com.valvirio.battle.view.BattleView;
import com.valvirio.card.ui.Card;
import com.valvirio.commu.friend2.AreaMapView;
import com.valvirio.commu.friend2.Home;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.PatchManager;
import com.valvirio.config.dialog.SoundManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.hunt.CustomGLView;
import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.ScriptEventView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.Behind;

/** The home screen's area map (4 markers: 1 talk and effects, 2 movie, 3 battle, 4 server load and map move). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the modal's buttons mask real bitmaps
public class QuestTest {
    /**
     * Reset in setup, then read and written by every test to arrange inputs and check what the
     * quest scripts booked.
     */
    SaveDataManager save;
    MainView home;
    /**
     * Scene of the GL map, taken after the map is paused; its symbols list holds the tappable
     * markers.
     */
    MapScene scene;
    /**
     * Shared script layer obtained in setup and destroyed in teardown.
     */
    ScriptEventView script;

    /**
     * Returns whether the condition became true within ms; tests assert it, and run(() -> false,
     * n) can never succeed, so it serves as a plain wait of n ms.
     */
    static boolean run(BooleanSupplier c, long ms) throws InterruptedException { return Behind.runUntil(c, ms); }

    @Before
    public void home() throws Exception {
        ShadowLog.stream = System.out;
        // Servers answer from the stubs/standin directory and must be running before startGame, so
        // the game's first requests find them.
        Behind.startServers(new File("stubs/standin"));
        DoDAppDelegate app = Behind.startGame();
        // what the splash leaves behind: script layer, sounds, language, downloaded marker art
        RootViewController.attachScriptEventView();
        // Runs after the script layer is attached, since the home built below expects both in
        // place.
        Home.prepare(app);
        File patch = new File(new PatchManager().getPatchDir(app));
        patch.mkdirs();
        // REPLACE_EXISTING keeps the copy from failing when the art is left in the patch directory
        // from an earlier test.
        Files.copy(new File("src/main/assets/map_symbol.png").toPath(), new File(patch, "map_symbol.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        save = SaveDataManager.getInstance();
        // Reset first so the two values below are the only ones set; the tests count from them,
        // e.g. a paid marker takes BattleTicket from 3 to 2.
        save.reset();
        save.setIntVariable("AreaMap", 1);
        save.setIntVariable("BattleTicket", 3);
        home = new MainView(app);
        // Closing with home as the next view makes it current; the following wait allows up to 10
        // s for that.
        RootViewController.getInstance().onViewClosed(home, true);
        assertTrue(run(() -> app.getCurrentView() == home, 10000));
        // Two levels deep: home's mapView field holds the area view, whose own mapView field is
        // the GL map.
        MapGLView map = (MapGLView) get(get(home, "mapView"), "mapView");
        // The scene is read only after the map reports paused.
        assertTrue(run(() -> map.isPaused(), 5000));
        scene = map.scene;
        script = ScriptEventView.obtain();
    }

    @After
    public void stop() {
        // Releases the shared script layer before the servers go down.
        ScriptEventView.destroyInstance();
        Behind.stopServers();
    }

    /**
     * Raw list of the scene's symbols; callers cast each entry to View to tap it, and the order of
     * the entries picks the marker.
     */
    ArrayList markers() { return (ArrayList) get(scene, "symbols"); }

    /**
     * Compares boxed values so that a null state field gives false instead of a
     * NullPointerException from unboxing.
     */
    boolean inState(int s) { return Integer.valueOf(s).equals(get(script, "state")); }

    /** Starts quest 1 and taps its message away: the first tap, while it types, shows it whole; the next one goes on. */
    void talk() throws Exception {
        save.messageVolume = 100; // a character each 100 ms
        // Marker 0 starts the quest whose message is checked below.
        scene.onTouched((View) markers().get(0));
        // State 3 with feedState 1 is the phase in which the message is still being typed; the
        // slow volume set above keeps it there long enough to catch.
        assertTrue(run(() -> inState(3) && (int) get(get(script, "windowView"), "feedState") == 1, 3000)); // it types
        // Kept in a local so the later checks read this same window.
        Object feed = get(script, "windowView");
        // First tap while typing: the state must stay 3 and only the text completes.
        script.onTouched((View) get(script, "messageSkipView"));
        assertTrue(inState(3));
        // feedState reaching 2 or more means the whole message is shown.
        assertTrue(run(() -> (int) get(feed, "feedState") >= 2, 2000));
        assertEquals("A cave lies ahead.", ((TextView) get(feed, "messageLabel")).getText().toString());
        // Second tap goes on with the script, which must then run to idle within 5 s.
        script.onTouched((View) get(script, "messageSkipView"));
        assertTrue(run(() -> script.isIdle(), 5000));
    }

    @Test
    public void aMarkerOnTheAreaMapIsPaidForAndStartsItsQuestAndNoSecondMoveWhileItRuns() throws Exception {
        // in an area without floors the dimmed minimap panel stays away until its button asks for it; a tap puts it away
        Object area = get(home, "mapView");
        // The dimmed minimap panel, expected hidden at first in this area.
        View panel = (View) get(area, "overlayPanel");
        assertEquals(View.GONE, panel.getVisibility());
        ((AreaMapView) area).onTouched((View) get(area, "showMapButton"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((AreaMapView) area).onTouched(panel);
        assertEquals(View.GONE, panel.getVisibility());
        // Area 1 is expected to carry four markers.
        assertEquals(4, markers().size());
        // Tapping marker 0 with three tickets must start the script and pay one ticket, so 3
        // becomes 2.
        scene.onTouched((View) markers().get(0));
        assertTrue(run(() -> !script.isIdle(), 2000));
        assertEquals(2, save.getIntVariable("BattleTicket"));
        // SelectSymbol records the tapped marker as 1 while its quest runs.
        assertEquals(1, save.getIntVariable("SelectSymbol"));
        assertTrue(get(home, "numberPopup") != null);
        // A second marker tapped while the script runs; after a 300 ms wait neither the tickets
        // nor the selection may have changed.
        scene.onTouched((View) markers().get(1));
        run(() -> false, 300);
        assertEquals(2, save.getIntVariable("BattleTicket"));
        assertEquals(1, save.getIntVariable("SelectSymbol"));
    }

    @Test
    public void tooFewTicketsAskInsteadOfMoving() throws Exception {
        // With no tickets the tap must open the modal instead of starting anything.
        save.setIntVariable("BattleTicket", 0);
        scene.onTouched((View) markers().get(0));
        // The field is cast to Boolean, so it must exist; a null would throw inside the poll.
        assertTrue(run(() -> (Boolean) get(home, "modalOpen"), 2000));
        assertTrue(script.isIdle());
        // Still 0 from the reset, because no marker was selected.
        assertEquals(0, save.getIntVariable("SelectSymbol"));
    }

    @Test
    public void theQuestScriptTalksBranchesGivesItemsAndShowsItsEffectsOnTheMap() throws Exception {
        talk();
        // After the talk the script has booked 100 money.
        assertEquals(100, save.getIntVariable("GameMoney"));
        // the top bar follows the save, also after the marker was paid for
        assertTrue(((ArrayList<View>) get(home, "buttonViews")).stream().anyMatch(v -> Integer.valueOf(7).equals(v.getTag()) && "100".equals(get(v, "text"))));
        // The first material gained a count of 3.
        assertEquals(3, ((Material) save.materials.get(0)).count);
        assertEquals(1, save.getIntVariable("SB1"));
        // SelectSymbol is cleared back to 0 once the quest ends.
        assertEquals(0, save.getIntVariable("SelectSymbol"));
        assertTrue(get(script, "mainAreaView") != null);
        // Gives the renderer 100 ms to add the effect views before their names are looked up.
        run(() -> false, 100);
        // The renderer's views as one string; it is also passed as the assertion message so a
        // failure shows what was drawn.
        String shown = scene.renderer.getViews().toString();
        for (String effect : new String[] {"MissionStartEffect", "ItemGetEffect", "MissionCompleteEffect", "MapIntroLayer"})
            assertTrue(shown, shown.contains(effect));
    }

    @Test
    public void withoutItsMapTheScriptShowsTheEffectsAsItsOwnOverlays() throws Exception {
        // With no effect listener the script must build the effects itself, checked as non-null
        // fields below.
        script.setEventScriptEffectListener(null); // as once the map is released
        talk();
        String[] views = {"missionStartView", "itemGetView", "missionEffectView", "mainMapView", "mainAreaView"};
        for (String view : views)
            assertTrue(view, get(script, view) != null);
        // each plays to its end and reports back, which lets it go
        assertTrue(run(() -> Arrays.stream(views).allMatch(v -> get(script, v) == null), 10000));
    }

    @Test
    public void aQuestScriptHandsOverToItsBattleWithTheDecks() throws Exception {
        // Flag 0 is Base64.DEFAULT.
        save.setStringVariable("CorpsName", Base64.encodeToString("Blue".getBytes(), 0)); // seeds the battle
        // Deck 0 gets a card whose cardId 1 is checked below as the first player card.
        Card.getDeck(0).add(Card.create(1, 5));
        save.setIntVariable("PlayerLevel", 1); // 100 exp to the next level
        // Applied after PlayerLevel is set so the level data matches level 1.
        save.applyLevelData();
        // Marker 2 leads through the script into a battle view within 5 s.
        scene.onTouched((View) markers().get(2));
        assertTrue(run(() -> RootViewController.getInstance().getCurrentView() instanceof BattleView, 5000));
        BattleView battle = (BattleView) RootViewController.getInstance().getCurrentView();
        assertEquals(1, ((Card) ((ArrayList) get(battle, "playerCards")).get(0)).cardId);
        ArrayList enemies = (ArrayList) get(battle, "enemyCards");
        // The battle is expected to bring two enemy cards, the second with cardId 2.
        assertEquals(2, enemies.size());
        assertEquals(2, ((Card) enemies.get(1)).cardId);
        // Identity check: the battle's background effect is the very script instance.
        assertTrue(battle.bgEffect == script);
        // it plays to its result (a win, no tickets: no item line), whose next button goes back into the
        // script: the win's branch runs and the exp is booked
        assertTrue(run(() -> "start".equals(get(battle, "timerTitle")), 30000));
        View touch = (View) get(battle, "effectView");
        // A DOWN with no UP at (1,1) keeps the finger held for the rest of the battle.
        touch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // a finger held: fast turns
        assertTrue(run(() -> "endMapEffect".equals(get(battle, "timerTitle")), 40000));
        // The result screen is looked up by name in the battle's effect engine.
        GLView result = (GLView) ((jp.co.bellatix.gl.GLViewGroup) get(battle, "effectEngine")).getNamedView("battle_end_effect_view");
        assertFalse(result.getViews().contains(get(result, "fieldLine3")));
        // ScalingTouchButton's private view field is read from the result, so the result must be a
        // ScalingTouchButton or Field.get throws IllegalArgumentException.
        java.lang.reflect.Field f = ScalingTouchButton.class.getDeclaredField("view");
        f.setAccessible(true);
        GLView next = (GLView) f.get(result);
        // Waits until the next button's view reports index 0 before tapping it.
        assertTrue(run(() -> next.getIndex() == 0, 20000));
        Rect r = next.getBoundsRect();
        // A DOWN then an UP at the button's centre make a full tap on the shared touch view.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            touch.onTouchEvent(MotionEvent.obtain(0, 0, action, r.centerX(), r.centerY(), 0));
        // Leaving the battle alone is not enough; the script must also have run its branch to
        // idle.
        assertTrue(run(() -> RootViewController.getInstance().getCurrentView() != battle && script.isIdle(), 10000));
        assertEquals(1, save.getIntVariable("SB3"));
        // The win booked 5 exp.
        assertEquals(5, save.getIntVariable("PlayerExp"));
    }

    @Test
    public void aQuestScriptWaitsForItsServerLoadThenUploadsAndMovesTheMap() throws Exception {
        // Filled at the moment SB4 is set, so it shows which codes had been requested by then.
        ArrayList<String> asked = new ArrayList<>(); // what the server had been asked when the script set SB4
        save.addListener((k, v) -> { if (k.equals("SB4")) asked.addAll(Behind.game.getCodes()); });
        scene.onTouched((View) markers().get(3));
        // SB4 becomes 1 once marker 3's script ends, within 5 s.
        assertTrue(run(() -> save.getIntVariable("SB4") == 1 && script.isIdle(), 5000));
        // ivt210 was requested before the script set SB4.
        assertTrue(asked.contains("ivt210"));
        assertTrue(run(() -> Behind.game.getCodes().contains("sav211"), 3000));
        // indexOf would give -1 for a missing code, but both are asserted present above, so this
        // checks only their order.
        assertTrue(Behind.game.getCodes().indexOf("ivt210") < Behind.game.getCodes().indexOf("sav211"));
        // the move to area 2 (a plain change: no floors) refreshes the map, its markers and BGM
        Object areaMap = get(home, "mapView");
        // The move is done once AreaMap is 2 and the map's timerHandler is back to null.
        assertTrue(run(() -> save.getIntVariable("AreaMap") == 2 && get(areaMap, "timerHandler") == null, 8000));
        assertEquals(false, get(areaMap, "isBusy"));
        // Area 2 is expected to show one marker.
        assertEquals(1, markers().size());
        assertEquals("BGM6", SoundManager.getInstance().getBgmName());
    }

    @Test
    public void aQuestMoviePlaysFromTheExpansionZipAndTheScriptGoesOnAfterIt() throws Exception {
        Context c = RootViewController.getAppContext();
        // The main expansion file name (main = true) with version 0, resolved to its save path.
        File obb = new File(Helpers.generateSaveFileName(c, Helpers.getExpansionAPKFileName(c, true, 0)));
        obb.getParentFile().mkdirs();
        // STORED entries need size and CRC set before putNextEntry, or ZipOutputStream throws a
        // ZipException; the CRC covers the same 64 bytes written below.
        CRC32 crc = new CRC32();
        crc.update(new byte[64]);
        ZipEntry movie = new ZipEntry("op.mp4"); // stored, as the zip stand-in hands out file descriptors
        movie.setMethod(ZipEntry.STORED);
        movie.setSize(64);
        movie.setCrc(crc.getValue());
        // Try-with-resources closes the zip and writes its directory before the marker is tapped.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(movie);
            zip.write(new byte[64]);
        }
        // Marker 1 starts the quest with the movie.
        scene.onTouched((View) markers().get(1));
        // The script must reach state 4 within 3 s.
        assertTrue(run(() -> inState(4), 3000));
        // Called directly as the media completion callback, with no player behind it, so the
        // script goes on.
        script.onCompletion(null);
        assertTrue(run(() -> script.isIdle(), 3000));
        // the tower (kind 1) it marks as visited starts to bounce
        java.lang.reflect.Field sprite = CustomGLView.class.getDeclaredField("sprite");
        sprite.setAccessible(true);
        // The marker must be a CustomGLView for this reflective read of its sprite.
        GLView tower = (GLView) sprite.get(markers().get(1));
        assertTrue(run(() -> tower.getAnimation() instanceof BounceAnimation, 2000));
        // and is still drawn: GLView.draw multiplies its alpha by the bounce's scale
        assertTrue(tower.getAnimation().getScale() >= 0);
    }
}
