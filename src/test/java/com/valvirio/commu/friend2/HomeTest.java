/*
 * Builds the home screen from fixed save values and checks what it shows and where its buttons
 * lead. showHome starts the game, writes the counters into the SaveDataManager singleton, shows a
 * new MainView and waits for the ticker's request to reach Behind.game. The static app, home and
 * data fields are shared with StoreTest and ConfigTest, which call showHome, press and top.
 * eachButtonOpensItsScreen reassigns home to each fresh MainView, so badge and top always read the
 * screen that is up.
 */
package com.valvirio.commu.friend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.ConfigView;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;


import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.Behind;

/** The home screen, its bars and badges, and what each of its buttons opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    public static DoDAppDelegate app;
    public static MainView home;
    static SaveDataManager data = SaveDataManager.getInstance();

    /** The home screen as the login shows it, with some tickets, gifts and mail waiting. */
    @Before
    public void start() throws Exception {
        showHome();
    }

    public static void showHome() throws Exception {
        app = Home.start();
        // The name is stored Base64-encoded with the default flags, and the ticker text checked
        // later carries it decoded.
        data.setStringVariable("CorpsName", Base64.encodeToString("Rowan".getBytes(), 0));
        // These are written before the MainView exists, so whatever the screen reads when it
        // appears already holds these counts.
        data.setIntVariable("NormalTicket", 3);
        data.setIntVariable("GiftNumber", 3);
        data.setIntVariable("MessageNumber", 1);
        data.setIntVariable("TradeNumber", 1);
        data.setIntVariable("BattleTicket", 1);
        // ServerTime is 200 above BattleTime, and the first test checks its ticket timer against
        // these two strings.
        data.setStringVariable("ServerTime", "1000");
        data.setStringVariable("BattleTime", "800");
        home = new MainView(app);
        RootViewController.getInstance().onViewClosed(home, true);
        assertTrue(Behind.runUntil(() -> app.getCurrentView() == home && home.isAttachedToWindow(), 10000));
        // the ticker's notice has come (a later home asks only for news of maintenance)
        assertTrue(Behind.runUntil(() -> Behind.game.getCodes().contains("mvm110") || Behind.game.getCodes().contains("mnt120"), 10000));
        // The condition never holds, so this only lets 300 ms of queued work run, and its result
        // is ignored.
        Behind.runUntil(() -> false, 300);
    }

    @After
    public void stop() {
        Behind.stopServers();
    }

    @Test
    public void barsBadgesClockBatteryTickerAndNetwork() throws Exception {
        // the ticket timer: two tickets came back while away, the next one in 2:40
        assertTrue(Behind.runUntil(() -> data.getIntVariable("BattleTicket") == 3, 5000));
        // The pattern accepts 2:30 to 2:49, so a few seconds passing between the start and this
        // check do not fail it.
        assertTrue(home.battleTimeLabel.getText().toString().matches("2:[34]\\d"));
        assertTrue(home.clockLabel.getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals("3", badge("huntNumber"));
        assertEquals("3", badge("giftNumber"));
        // Two are expected, while MessageNumber and TradeNumber were each set to 1.
        assertEquals("2", badge("mailNumber"));
        assertEquals(View.GONE, ((View) Home.get(home, "colosseumNumberBg")).getVisibility());
        data.setIntVariable("GiftNumber", 0);
        assertEquals(View.GONE, ((View) Home.get(home, "giftNumberBg")).getVisibility());
        // sameAs compares pixels, so the icon must be drawn from exactly that file.
        assertTrue(((ImageSubView) Home.get(home, "batteryIcon")).getImageBitmap().sameAs(DownloadManager.loadBitmap("battery1.png")));
        // The expected string ends in five spaces, and Home.get reads the bar's text field rather
        // than the view on screen.
        assertTrue(Behind.runUntil(() -> "Welcome to the meadow!Rowan found a card.     ".equals(Home.get(Home.get(home, "infoBar"), "text")), 5000));
        // the notice fits the bar: it stays shown, no fade chain started for the empty bar hides it
        View ticker = (View) Home.get(Home.get(home, "infoBar"), "textView");
        Behind.runUntil(() -> false, 2500);
        assertEquals(null, ticker.getAnimation());
        assertTrue(home.indexOfChild((View) Home.get(home, "mapView")) >= 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo keeps its type name in this field and the label shows that name, so the
        // shadow instance needs it set by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Behind.runUntil(() -> "WIFI".equals(home.netInfoLabel.getText().toString()), 3000));
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        // The array holds pairs of button tag and expected screen class, read two at a time. Tags
        // 6, 12 and 4 are checked after the loop because they are not answered by a fresh home.
        Object[] screens = {1, com.valvirio.a.a.hunt.HuntView.class, 2, com.valvirio.colosseum.ColosseumView.class,
                3, com.valvirio.card.ui.CardMenuView.class, 5, com.valvirio.commu.friend.CommuScreen.class,
                13, PresentBoxView.class, 14, MailboxView.class, 9, StoreView.class};
        for (int i = 0; i < screens.length; i += 2) {
            press((Integer) screens[i]);
            assertEquals(screens[i + 1], app.getCurrentView().getClass());
            // back with the back key, which presses the screen's own back button: a new home, whole again
            MainView before = home;
            app.onBackPressed();
            assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof MainView && app.getCurrentView() != before, 5000));
            home = (MainView) app.getCurrentView();
            // The class name is the failure message, so it shows which screen's return broke the
            // badges.
            assertTrue(screens[i + 1].toString(), Behind.runUntil(() -> "3".equals(badge("huntNumber")) && "3".equals(badge("giftNumber"))
                    && home.clockLabel.getText().toString().matches("\\d\\d:\\d\\d"), 5000));
        }
        press(6);
        // ConfigView is laid over the home as its last child, so top is checked rather than the
        // current view.
        assertEquals(ConfigView.class, top().getClass());
        app.onBackPressed(); // its close button takes the back key
        assertTrue(Behind.runUntil(() -> !home.modalOpen, 3000));
        press(12);
        assertEquals(PotionShopView.class, top().getClass());
        press(4);
        assertEquals(com.valvirio.mypage.MyPageView.class, app.getCurrentView().getClass());
    }

    static String badge(String name) {
        View number = (View) Home.get(home, name);
        // The number's text is returned only when its background parent is visible, so a hidden
        // badge gives null and fails an equality with "3".
        return ((View) number.getParent()).getVisibility() == View.VISIBLE ? (String) Home.get(number, "text") : null;
    }

    public static View top() {
        // The last child is the one drawn on top, and getChildAt returns null on an empty home.
        return home.getChildAt(home.getChildCount() - 1);
    }

    public static void press(int tag) throws Exception {
        // buttonViews is read by reflection, the first button whose tag equals the boxed int is
        // touched, and the loop then stops.
        for (Object v : (java.util.List<?>) Home.get(home, "buttonViews"))
            if (((View) v).getTag().equals(tag)) {
                home.onTouched((View) v);
                break;
            }
        Behind.runUntil(() -> !RootViewController.getInstance().isTransitioning(), 5000);
    }
}
