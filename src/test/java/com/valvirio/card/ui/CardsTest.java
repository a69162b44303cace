package com.valvirio.card.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.TaggedDataCodec;
import com.valvirio.config.dialog.TouchButton;

import java.io.File;
import java.util.ArrayList;

import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Behind;

/** Issue 20: the card screens, reached from the home screen's cards button. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    DoDAppDelegate app;
    SaveDataManager save;

    @Before
    public void home() throws Exception {
        ShadowLog.stream = System.out;
        Behind.startServers(new File("stubs/standin"));
        app = Behind.startGame();
        save = SaveDataManager.getInstance();
        jp.co.fentevan.payment.EnvironmentConfig.loadLanguage(app); // as the splash's resource step does
        // the collection as a login reply hands it over: Knight lv5 (field deck slot 1), Slime lv3, Slime lv1
        save.restoreFromMap(TaggedDataCodec.parse("<cardArray><A><id>1</id><lv>5</lv><order>1</order></A>"
                + "<A><id>2</id><lv>3</lv><order>3</order></A><A><id>2</id><lv>1</lv><order>2</order></A></cardArray>"
                + "<deckArray><A><indexArray><A><index>0</index></A></indexArray></A></deckArray>"));
        save.setIntVariable("GameMoney", 1000);
        // the card menu, as the home screen's cards button opens it (MainView.onTouched, tag 3)
        CardMenuView menu = new CardMenuView(app);
        RootViewController.getInstance().onViewClosed(menu, true);
        assertTrue(Behind.runUntil(() -> app.getCurrentView() == menu, 10000));
    }

    @After
    public void stop() {
        Behind.stopServers();
    }

    static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void tap(Object screen, String button) throws Exception {
        TouchButton b = (TouchButton) get(screen, button);
        b.delegate.onTouched(b);
    }

    CardMenuView menu() throws Exception {
        return (CardMenuView) app.getCurrentView();
    }

    @Test
    public void theSaleScreenListsTheCollectionAndWantsACardBeforeConfirming() throws Exception {
        tap(menu(), "sellButton");
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof CardSellView, 10000));
        CardSellView sell = (CardSellView) app.getCurrentView();
        CardArrayView grid = sell.cardArrayView;
        assertTrue(Behind.runUntil(() -> grid.cards != null && grid.cards.size() == 3, 5000));
        // nothing chosen yet: the sell button opens no confirmation
        tap(sell, "sellButton");
        assertTrue(!(sell.getChildAt(sell.getChildCount() - 1) instanceof CardSellModal));
    }

    /** A finger on a button: the press (which starts its press animation), then its delegate as the release calls it. */
    static void touch(TouchButton b) throws Exception {
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        b.delegate.onTouched(b);
    }

    @Test
    public void theDeckScreenShowsTheFieldDeckAndASlotsChangeButtonOpensTheCardList() throws Exception {
        tap(menu(), "deckButton");
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof CardDeckView, 10000));
        CardDeckView deck = (CardDeckView) app.getCurrentView();
        ArrayList<CardSlotView> slots = (ArrayList<CardSlotView>) get(deck.deckView, "slots");
        Card knight = (Card) save.getUnlinkedCards().get(0);
        assertEquals(knight, slots.get(0).card);
        assertEquals(null, slots.get(1).card);
        // slot 2's change button brings up the card list
        touch(slots.get(1).replaceButton);
        assertEquals(true, get(deck, "panelHidden"));
    }

    @Test
    public void cardRules() throws Exception {
        ArrayList<Card> cards = (ArrayList<Card>) save.getUnlinkedCards();
        Card knight = cards.get(0), slime3 = cards.get(1), slime1 = cards.get(2);
        // level 5 of a card with 120 HP at level 1 and 10% growth; experience 10 per level
        assertEquals(168, knight.maxHp);
        assertEquals(50, knight.getNextExp());
        assertEquals(90, slime3.sellPrice);
        ArrayList<Card> both = new ArrayList<>(cards.subList(1, 3));
        assertEquals(slime3.maxHp + slime1.maxHp, Card.getStat(both, 0));
        assertEquals(120, Card.getStat(both, 7));
        // deck slots: field deck holds the Knight in slot 1; a card put in slot 1 takes its place
        assertEquals(1, knight.getFNumber());
        Card.setDeckCard(0, 1, slime1);
        assertEquals(2, slime1.getFNumber());
        Card.setDeckCard(0, 0, slime1);
        assertEquals(1, slime1.getFNumber());
        // sort mode 0: newest first; mode 4: highest level first; element filter 2 keeps the slimes
        ArrayList<Card> list = new ArrayList<>(cards);
        Card.sort(list, 0);
        assertEquals(slime3, list.get(0));
        Card.sort(list, 4);
        assertEquals(knight, list.get(0));
        assertEquals(2, Card.filter(cards, 2).size());
        assertEquals(3, Card.filter(cards, 13).size());
    }
}
