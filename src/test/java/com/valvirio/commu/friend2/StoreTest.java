/*
 * Checks buying coins through UnpaidBillingService, buying and using potions in the potion shop,
 * the ticket refill offered from the home's map, and how a point check answered with maintenance
 * is reported. Each test starts from HomeTest.showHome and, through the static import, works on
 * HomeTest's app, home and data and uses its press and top. Purchases are confirmed in
 * AlertDialogs read with ShadowAlertDialog, and shop and home questions in the ModalView laid on
 * top. Results are checked by SaveDataManager counters and by the request codes Behind.game
 * records.
 */
package com.valvirio.commu.friend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.vending.billing.UnpaidBillingService;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TouchButton;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import jp.co.bellatix.billing.ResourceEntry;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Behind;

import static com.valvirio.commu.friend2.HomeTest.*;

/** The coin store over the unpaid billing stand-in, and the potion shop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {
    @Before
    public void start() throws Exception {
        HomeTest.showHome();
    }

    @After
    public void stop() {
        Behind.stopServers();
    }

    @Test
    public void theStoreSellsOnlyWhatWasPaid() throws Exception {
        press(9);
        StoreView store = (StoreView) app.getCurrentView();
        assertTrue(Behind.runUntil(() -> Home.get(store, "products") != null, 10000));
        Map<?, ?> products = (Map<?, ?>) Home.get(store, "products");
        assertEquals(2, products.size());
        // Each product entry carries the button that buys it, and the same button is used for both
        // attempts.
        TouchButton buy = ((ResourceEntry) products.get("coin_100")).getHandler();
        // unpaid: the store answers no, the game says so and sends nothing
        buy(store, buy);
        assertTrue(Behind.runUntil(() -> !store.purchasing, 5000));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("(code:15)"));
        assertEquals(0, Collections.frequency(Behind.game.getCodes(), "pnt230"));
        // the test pays: the receipt goes to the server and the balance updates
        UnpaidBillingService.addOwnedPurchase("coin_100", "{\"productId\":\"coin_100\",\"purchaseToken\":\"t1\"}", "sig");
        buy(store, buy);
        assertTrue(Behind.runUntil(() -> Behind.game.getCodes().contains("pnt230"), 10000));
        // The label reads with a trailing space, and 220 is 100 above the 120 coins the potion
        // test finds on the same home.
        assertTrue(Behind.runUntil(() -> "220 ".equals(((android.widget.TextView) Home.get(store, "coinLabel")).getText().toString()), 5000));
    }

    @Test
    public void potionsAreBoughtWithCoinsAndRefillTickets() throws Exception {
        // the coins the home's point check gave are kept through the replies after it
        press(12);
        assertEquals("120", coins());
        PotionShopView shop = (PotionShopView) top();
        tap(shop, "buyButton");
        yes(shop);
        assertTrue(Behind.runUntil(() -> data.getIntVariable("BattlePotion") == 1, 10000));
        assertEquals(1, Collections.frequency(Behind.game.getCodes(), "pnt220"));
        // the home's coin number under the shop follows the coins
        assertEquals(String.valueOf(data.getIntVariable("GameCoin")), coins());
        tap(shop, "useButton");
        yes(shop);
        assertEquals(0, data.getIntVariable("BattlePotion"));
        // Using the potion sets the battle tickets to 50 and spends the potion.
        assertEquals(50, data.getIntVariable("BattleTicket"));
        // too few coins (20 left): the shop offers the coin store instead
        tap(shop, "buyButton");
        yes(shop);
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof StoreView, 5000));
    }

    @Test
    public void theHomeModalRefillsTicketsWithAPotion() throws Exception {
        // The home's timer must first bring the tickets from 1 to 3, so the cost check starts from
        // a known count.
        assertTrue(Behind.runUntil(() -> data.getIntVariable("BattleTicket") == 3, 5000));
        AreaMapView map = (AreaMapView) Home.get(home, "mapView");
        // a symbol that costs more tickets than held asks to use a potion
        data.setIntVariable("BattlePotion", 1);
        map.onMove(5, 10);
        // it tells how long until the tickets are full: 46 more after the next one, 180 s each
        assertTrue(Behind.runUntil(() -> home.modalMessage != null, 3000));
        // 46 × 180 s is 8280 s, or 2:18:00, and the next ticket still needs about 2:40, which
        // gives a value near 2:20:40.
        assertTrue(home.modalMessage.getText().toString().contains("2:20:"));
        yes(home);
        assertEquals(50, data.getIntVariable("BattleTicket"));
        assertEquals(0, data.getIntVariable("BattlePotion"));
        // enough tickets: they are spent and the symbol chosen
        map.onMove(7, 2);
        // The wait's result is ignored and the symbol is asserted instead, with the tickets
        // falling from 50 to 48 as onMove's first argument, 7, becomes SelectSymbol.
        Behind.runUntil(() -> data.getIntVariable("BattleTicket") == 48, 3000);
        assertEquals(7, data.getIntVariable("SelectSymbol"));
        // no potion left: the potion shop opens instead
        map.onMove(5, 60);
        yes(home);
        assertTrue(Behind.runUntil(() -> top() instanceof PotionShopView, 3000));
    }

    @Test
    public void aPointCheckInMaintenanceIsReported() throws Exception {
        // the server's point service answers "under maintenance" (result 9)
        File dir = Files.createTempDirectory("replies").toFile();
        new File(dir, "replies").mkdir();
        for (File f : new File("stubs/standin/replies").listFiles())
            Files.copy(f.toPath(), new File(dir, "replies/" + f.getName()).toPath());
        Files.writeString(new File(dir, "replies/pnt111.xml").toPath(), "<node_root><node_head><result>OK</result>"
                + "<m_status>20</m_status></node_head><node_data><result>9</result></node_data></node_root>");
        java.lang.reflect.Field replies = Behind.game.getClass().getDeclaredField("dir");
        replies.setAccessible(true);
        // Behind.game reads replies from its private dir field, so the point check below gets the
        // rewritten reply.
        replies.set(Behind.game, dir);
        // the home checks the points each time it shows
        RootViewController.getInstance().onViewClosed(new MainView(app), true);
        assertTrue(Behind.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Points are under maintenance."
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Behind.runUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 3000));
    }

    /** The coin number in the home's top bar. */
    static Object coins() {
        Object coins = null;
        // buttonViews is read by reflection; if several buttons carry tag 8 the last one wins, and
        // if none does the result is null.
        for (Object v : (java.util.List<?>) Home.get(home, "buttonViews"))
            if (Integer.valueOf(8).equals(((android.view.View) v).getTag())) coins = Home.get(v, "text");
        return coins;
    }

    void buy(StoreView store, TouchButton buy) throws Exception {
        // Touching the product asks for confirmation in an AlertDialog, which is accepted at once.
        store.onTouched(buy);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    void tap(PotionShopView shop, String button) throws Exception {
        // This waits up to 5 s for any notice on top to close, so the touch reaches the shop's own
        // button; the result of the wait is ignored.
        Behind.runUntil(() -> !(shop.getChildAt(shop.getChildCount() - 1) instanceof ModalView), 5000);
        shop.onTouched((android.view.View) Home.get(shop, button));
    }

    void yes(android.view.ViewGroup shop) throws Exception {
        // It waits for the question to become the top child, presses its okButton, and then waits
        // for it to be detached so the next step sees the shop.
        Behind.runUntil(() -> shop.getChildAt(shop.getChildCount() - 1) instanceof ModalView, 3000);
        ModalView modal = (ModalView) shop.getChildAt(shop.getChildCount() - 1);
        modal.onTouched((android.view.View) Home.get(modal, "okButton"));
        Behind.runUntil(() -> modal.getParent() == null, 3000);
    }
}
