/*
 * Shows the title screen against local servers and checks its news, help and links, the licence
 * gate on Start, and the patch download that follows. showTitle copies the shipped reply tree into
 * a temporary folder, replaces any given replies, starts the servers and the game, and hands a new
 * TitleView to the root controller. LoginTest reuses these helpers through an instance, so the
 * fields game, dir and title set in showTitle are read by the later helpers. find, tap and text
 * walk and drive the view tree directly, and wait polls through Behind.runUntil for up to 15 s.
 */
package com.valvirio.appupdate;

import static com.valvirio.commu.friend2.Home.get;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TouchButton;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.Behind;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every reply body goes between H and T, so each answer carries a head with result OK and
     * m_status 20; LoginTest also uses them for hand-built replies.
     */
    static final String H = "<node_root><node_head><result>OK</result><m_status>20</m_status></node_head><node_data>",
            T = "</node_data></node_root>";
    DoDAppDelegate game;
    Path dir;
    TitleView title;

    @After
    public void stop() {
        Behind.stopServers();
    }

    /** The stand-in with its shipped replies (some replaced: code, xml...); the title shown as the splash shows it. */
    void showTitle(String... replies) throws Exception {
        ShadowLog.stream = System.out;
        Path src = new File("stubs/standin").toPath();
        dir = tmp.newFolder().toPath();
        // Two passes over the shipped tree: the first creates each file's parent folders, the
        // second copies the files. Files.copy throws if a target already exists, so this needs the
        // fresh folder that newFolder gives.
        for (Path p : (Iterable<Path>) Files.walk(src)::iterator)
            if (!Files.isDirectory(p)) Files.createDirectories(dir.resolve(src.relativize(p)).getParent());
        for (Path p : (Iterable<Path>) Files.walk(src)::iterator)
            if (!Files.isDirectory(p)) Files.copy(p, dir.resolve(src.relativize(p)));
        // Replaced after the copy and before the servers start, so the new bodies answer from the
        // first request.
        reply(replies);
        Behind.startServers(dir.toFile());
        game = Behind.startGame();
        EnvironmentConfig.loadLanguage(game); // as the splash's resource step does
        // Sticky, so a receiver registered later for battery changes still gets it at once; the
        // level is 80 out of a scale of 100.
        game.sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100)); // the device's battery, shown on the home screen
        title = new TitleView(game);
        RootViewController.getInstance().onViewClosed(title, false);
    }

    void reply(String... replies) throws Exception {
        // replies[i] names the file and replies[i + 1] is its body; an odd count throws
        // ArrayIndexOutOfBoundsException on the last code.
        for (int i = 0; i < replies.length; i += 2)
            Files.writeString(dir.resolve("replies/" + replies[i] + ".xml"), H + replies[i + 1] + T);
    }

    /**
     * Depth first, a view before its children and children in index order, so get(0) is the first
     * match in that order.
     */
    static <T> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    static <T> List<T> find(View v, Class<T> type) {
        return find(v, type, new ArrayList<T>());
    }

    /**
     * Calls the button's delegate directly, with no touch event.
     */
    static void tap(TouchButton b) {
        b.delegate.onTouched(b);
    }

    TouchButton button(String name) {
        return (TouchButton) get(title, name);
    }

    /**
     * Throws IndexOutOfBoundsException if v holds no TextView.
     */
    static String text(View v) {
        return find(v, TextView.class).get(0).getText().toString();
    }

    LoginView form() throws Exception {
        assertTrue(wait(() -> find(title, LoginView.class).size() == 1));
        return find(title, LoginView.class).get(0);
    }

    /**
     * An overload of Object.wait by its argument type; it returns false on timeout rather than
     * failing, so callers wrap it in assertTrue.
     */
    boolean wait(java.util.function.BooleanSupplier c) throws Exception {
        return Behind.runUntil(c, 15000);
    }

    /** Before the licence check passes, start sends nothing; behind it (its allow), the update and login run. */
    void startBehindTheLicenceCheck() throws Exception {
        // inf110 is the request the title sends on its own; the 500 ms that follow let requests
        // already in flight land before they are counted.
        assertTrue(wait(() -> Behind.game.getCodes().contains("inf110")));
        Behind.runUntil(() -> false, 500);
        int sent = Behind.game.getCodes().size();
        // A tap on Start before allow must add no request within 300 ms; allow(0) then lets start
        // go on.
        tap(button("startButton"));
        Behind.runUntil(() -> false, 300);
        assertEquals(sent, Behind.game.getCodes().size());
        title.allow(0);
    }

    @Test
    public void titleScreenShowsNewsHelpAndLinksAndUpdatesOnStart() throws Exception {
        showTitle();
        assertTrue(wait(() -> find(title, TitleWebView.class).size() == 1));
        assertTrue(Behind.game.getCodes().contains("inf110"));
        assertNotNull(button("startButton").getAnimation());
        TitleWebView news = find(title, TitleWebView.class).get(0);
        // After the news's first button and then help, exactly one web view must be open.
        tap(find(news, TouchButton.class).get(0));
        tap(button("helpButton"));
        assertEquals(1, find(title, TitleWebView.class).size());
        tap(button("sqexButton"));
        // The latest dialog Robolectric recorded; its title and list are read only after the 300
        // ms wait.
        android.app.AlertDialog links = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        Behind.runUntil(() -> false, 300); // the links dialog lays out its rows
        assertEquals("Links", org.robolectric.Shadows.shadowOf(links).getTitle().toString());
        // Position 1 is the second row; its link goes out as an intent that the shadow records.
        links.getListView().performItemClick(null, 1, 1);
        assertEquals("http://apps.example/apprecommend", org.robolectric.Shadows.shadowOf(game).getNextStartedActivity().getDataString());
        startBehindTheLicenceCheck();
        assertTrue(wait(() -> Behind.game.getCodes().contains("usr110")));
        File patch = new File(new com.valvirio.config.dialog.PatchManager().getPatchDir(game));
        // The test waits for the second patch file, then checks the first one's exact contents,
        // trailing newline included.
        assertTrue(wait(() -> new File(patch, "standin_update2.dat").isFile()));
        assertEquals("update one\n", Files.readString(new File(patch, "standin_update1.dat").toPath()));
    }
}
