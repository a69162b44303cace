package com.valvirio.card.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.battle.Ability;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.TaggedDataCodec;
import com.valvirio.commu.friend.MaterialItemView;
import com.valvirio.commu.friend2.Home;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.BitmapLayer;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;

import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Behind;

/** The card screens, reached from the home screen's cards button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsTest {
    DoDAppDelegate app;
    SaveDataManager save;

    @Before
    public void home() throws Exception {
        app = Home.start();
        save = SaveDataManager.getInstance();
        // Knight lv5 (field deck slot 1), Slime lv3, Slime lv1, two Iron Ores, as a login reply hands them over
        save.restoreFromMap(TaggedDataCodec.parse("<cardArray><A><id>1</id><lv>5</lv><order>1</order></A>"
                + "<A><id>2</id><lv>3</lv><order>3</order></A><A><id>2</id><lv>1</lv><order>2</order></A></cardArray>"
                + "<deckArray><A><indexArray><A><index>0</index></A></indexArray></A></deckArray>"
                + "<materialArray><A><id>1</id><num>2</num></A></materialArray>"));
        save.setIntVariable("GameMoney", 1000);
        MainView home = new MainView(app);
        RootViewController.getInstance().onViewClosed(home, true);
        assertTrue(Behind.runUntil(() -> app.getCurrentView() == home && home.isAttachedToWindow(), 10000));
        for (Object b : (ArrayList<?>) Home.get(home, "buttonViews")) {
            if (((View) b).getTag().equals(3)) touch((TouchButton) b); // the cards button
        }
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof CardMenuView, 10000));
        // the guide's greeting covers the menu: a tap shows it whole, the next one closes it
        TouchButton overlay = (TouchButton) Home.get(app.getCurrentView(), "overlayButton");
        assertTrue(overlay.getParent() != null);
        Object greeting = Home.get(app.getCurrentView(), "nameView");
        touch(overlay);
        assertTrue(Behind.runUntil(() -> (int) Home.get(greeting, "feedState") >= 2, 5000));
        if (overlay.getParent() != null) touch(overlay);
        assertEquals(null, ((View) Home.get(app.getCurrentView(), "dimView")).getParent());
    }

    @After
    public void stop() {
        Behind.stopServers();
    }

    /** A finger on a button: the press, then its delegate as the release calls it. */
    static void touch(TouchButton b) throws Exception {
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        b.delegate.onTouched(b);
    }

    static void tap(Object screen, String button) throws Exception {
        touch((TouchButton) Home.get(screen, button));
    }

    /** A menu button, then its screen once its card strip has ended its scrolls (on the wall clock). */
    <T> T open(String button, Class<T> screen) throws Exception {
        tap(app.getCurrentView(), button);
        assertTrue(Behind.runUntil(() -> screen.isInstance(app.getCurrentView()), 10000));
        Behind.runUntil(() -> false, 1000);
        return screen.cast(app.getCurrentView());
    }

    /** A finger tapping a card of the strip, where it shows beside the centred one. */
    void tapCard(String csv, CardArrayView grid, Card card) throws Exception {
        Behind.runUntil(() -> false, 1000);
        int offset = grid.cards.indexOf(card) - grid.cards.indexOf(CardSceneManager.getInstance().getAssignedCard());
        Rect r = new TutorialLayout(csv).getBounds("card_select");
        int x = r.centerX() + offset * r.width(), y = r.centerY();
        View root = app.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Behind.runUntil(() -> false, 100);
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        Behind.runUntil(() -> false, 300);
    }

    static String text(Object view) {
        return ((TextView) view).getText().toString().trim();
    }

    static <T extends View> T find(View v, Class<T> kind) {
        if (kind.isInstance(v)) return kind.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), kind);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theGridSortsFiltersAndShowsTheCentredCardsStatus() throws Exception {
        for (Object card : save.getUnlinkedCards()) ((Card) card).abilities.add(new Ability().loadById(101));
        CardArrayView grid = (CardArrayView) Home.get(open("mergeButton", CardListView.class), "cardArray");
        // the pane shows the card the strip stops on, and where it stands in the list
        Card shown = grid.getCurrentCard();
        assertEquals((grid.cards.indexOf(shown) + 1) + "/3", text(grid.numberText) + text(grid.maxText));
        View pane = (View) Home.get(grid, "statusView");
        assertEquals("" + shown.level, text(pane.findViewWithTag(2)));
        assertEquals("" + shown.hp, text(pane.findViewWithTag(4)));
        // its ability in the label's white, the empty rows in half-transparent white
        assertEquals(0xFFFFFFFF, ((TextView) pane.findViewWithTag(10)).getCurrentTextColor());
        assertEquals(0x7FFFFFFF, ((TextView) pane.findViewWithTag(11)).getCurrentTextColor());
        assertEquals(0x7FFFFFFF, ((TextView) pane.findViewWithTag(12)).getCurrentTextColor());
        // the sort picker's row 4 (highest level first), then the element picker's row 2 (the slimes)
        grid.sortView.select(4, 0);
        assertEquals(5, ((Card) grid.cards.get(0)).level);
        grid.elementView.select(2, 0);
        assertEquals(2, grid.cards.size());
        // a status pane set again takes the old one's place
        grid.setIsShowStatus(true);
        assertNull(pane.getParent());
    }

    @Test
    public void theDeckScreenShowsAStatusAndFillsASlotFromTheGrid() throws Exception {
        CardDeckView deck = open("deckButton", CardDeckView.class);
        ArrayList<CardSlotView> slots = (ArrayList<CardSlotView>) Home.get(deck.deckView, "slots");
        assertEquals(save.getUnlinkedCards().get(0), slots.get(0).card);
        assertEquals(null, slots.get(1).card);
        // the Knight's picture opens its status; its back button closes it
        touch(slots.get(0).cardImage);
        CardStatusView status = (CardStatusView) deck.getChildAt(deck.getChildCount() - 1);
        assertEquals("5", text(Home.get(status, "levelLabel")));
        // the page draws the Knight's picture over its background; the slot keeps its own copy of it
        Behind.runUntil(() -> false, 300);
        Bitmap page = Bitmap.createBitmap(status.getWidth(), status.getHeight(), Bitmap.Config.ARGB_8888);
        status.draw(new Canvas(page));
        Rect at = ((BitmapLayer) Home.get(status, "cardView")).bounds;
        assertEquals(slots.get(0).card.getImage().getPixel(1, 1), page.getPixel(at.left + 3, at.top + 3));
        assertTrue(!slots.get(0).cardImage.getOffImage().isRecycled());
        touch(status.backButton);
        // slot 2's change button brings up the grid; the Slime lv3 tapped there goes into slot 2
        touch(slots.get(1).replaceButton);
        Card slime = (Card) save.getUnlinkedCards().get(1);
        tapCard("i_card_deck.csv", deck.cardArray, slime);
        assertEquals(slime, Card.getDeck(0).get(1));
        assertEquals(slime, slots.get(1).card);
        assertEquals(false, Home.get(deck, "panelHidden"));
    }

    @Test
    public void theColosseumDeckTakesTheAutoDeckAfterItsComparison() throws Exception {
        CardDeckView deck = open("deckButton", CardDeckView.class);
        touch((TouchButton) Home.get(deck, "colosseumSwitch"));
        tap(deck, "autoButton");
        View modal = deck.getChildAt(deck.getChildCount() - 1);
        // hit points of the colosseum deck now (empty) and with the auto deck (168 + 72 + 60)
        ViewGroup box = (ViewGroup) Home.get(modal, "container");
        String shown = "";
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof TextView) shown += text(box.getChildAt(i)) + "|";
        }
        assertTrue(shown, shown.contains("|0|300|"));
        touch((TouchButton) Home.get(modal, "okButton"));
        assertTrue(Behind.runUntil(() -> Card.getDeck(1).size() == 3, 3000));
        assertEquals(1, Card.getDeck(0).size());
        assertTrue(((ArrayList<CardSlotView>) Home.get(deck.deckView, "slots")).get(2).card != null);
    }

    @Test
    public void theSaleWantsACardThenSellsItAtItsPrice() throws Exception {
        CardSellView sell = open("sellButton", CardSellView.class);
        CardArrayView grid = sell.cardArrayView;
        // nothing chosen yet: the sell button opens no confirmation
        tap(sell, "sellButton");
        assertTrue(!(sell.getChildAt(sell.getChildCount() - 1) instanceof CardSellModal));
        // the strip stops on a Slime or on the Knight, who is in the field deck and cannot be chosen
        Card mid = CardSceneManager.getInstance().getAssignedCard(), sold = mid;
        if (mid.isDeck()) {
            tapCard("i_card_sell.csv", grid, mid);
            assertEquals(0, grid.selectArray.size());
            sold = (Card) grid.cards.get(grid.cards.indexOf(mid) - 1);
        }
        tapCard("i_card_sell.csv", grid, sold);
        assertEquals(sold.sellPrice + "", text(Home.get(sell, "sellLabel")));
        tap(sell, "sellButton");
        CardSellModal modal = (CardSellModal) sell.getChildAt(sell.getChildCount() - 1);
        // its row is as high as the row picture; a finger that slides a little on it still holds it
        TouchButton row = ((ArrayList<TouchButton>) Home.get(modal, "rows")).get(0);
        assertEquals(new TutorialLayout("i_card_sell_modal.csv").getBounds("card_base").height(), row.getLayoutParams().height, 1);
        Rect at = new Rect();
        Behind.runUntil(() -> row.getGlobalVisibleRect(at), 1000);
        View root = app.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at.centerX(), at.centerY() + 2, 0));
        assertEquals(true, Home.get(row, "pressed"));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, at.centerX(), at.centerY() + 2, 0));
        touch((TouchButton) Home.get(modal, "okButton"));
        assertTrue(Behind.runUntil(() -> grid.selectArray.isEmpty() && modal.getParent() == null, 5000));
        assertEquals(1000 + sold.sellPrice, save.getIntVariable("GameMoney"));
        assertEquals(2, save.getUnlinkedCards().size());
        assertEquals("0", text(Home.get(sell, "sellLabel")));
    }

    @Test
    public void anIronOreGivesTheCardTenHitPoints() throws Exception {
        Card card = ((CardArrayView) Home.get(open("mergeButton", CardListView.class), "cardArray")).getCurrentCard();
        int hp = card.hp;
        CardMaterialModal modal = open("materialButton", CardMaterialModal.class);
        touch((TouchButton) Home.get(find(modal, MaterialItemView.class), "windowView"));
        // the question "Hardens a card" is answered yes; the server's reply leaves one Iron Ore
        touch((TouchButton) Home.get(modal.getChildAt(modal.getChildCount() - 1), "okButton"));
        assertTrue(Behind.runUntil(() -> ((Material) save.materials.get(0)).count == 1, 5000));
        assertEquals(hp + 10, card.hp);
        assertEquals("" + card.hp, text(modal.statusFrame.findViewWithTag(4)));
    }

    @Test
    public void aRuneTeachesAFourthAbilityInPlaceOfTheOneChosen() throws Exception {
        String three = "<abilityArray><A><id>101</id></A><A><id>2101</id></A><A><id>2201</id></A></abilityArray>";
        save.restoreFromMap(TaggedDataCodec.parse("<cardArray><A><id>1</id><lv>5</lv>" + three + "</A><A><id>2</id><lv>3</lv>"
                + three + "</A></cardArray><materialArray><A><id>3</id><num>1</num></A></materialArray>"));
        Card card = ((CardArrayView) Home.get(open("mergeButton", CardListView.class), "cardArray")).getCurrentCard();
        CardMaterialModal modal = open("materialButton", CardMaterialModal.class);
        touch((TouchButton) Home.get(find(modal, MaterialItemView.class), "windowView"));
        touch((TouchButton) Home.get(modal.getChildAt(modal.getChildCount() - 1), "okButton"));
        // the card knows three abilities already: Heal (the second) is chosen to make room for Power
        assertTrue(Behind.runUntil(() -> modal.getChildAt(modal.getChildCount() - 1) instanceof AbilityModalView, 3000));
        AbilityModalView slots = (AbilityModalView) modal.getChildAt(modal.getChildCount() - 1);
        touch((TouchButton) ((ArrayList<?>) Home.get(slots, "abilityButtons")).get(1));
        touch((TouchButton) Home.get(slots, "okButton"));
        assertTrue(Behind.runUntil(() -> card.abilities.size() == 3 && ((com.valvirio.battle.Ability) card.abilities.get(2)).id == 1301, 3000));
        assertEquals(2201, ((com.valvirio.battle.Ability) card.abilities.get(1)).id);
    }

    @Test
    public void aCombineTakesAMaterialPickedInTheGridAndPlaysItsEffect() throws Exception {
        // a Slime is the base: the other Slime, the one material the grid offers, has the same picture
        CardArrayView list = (CardArrayView) Home.get(open("mergeButton", CardListView.class), "cardArray");
        list.setSelectCard((Card) save.getUnlinkedCards().get(1));
        Behind.runUntil(() -> false, 1000);
        Card base = list.getCurrentCard(), material = (Card) save.getUnlinkedCards().get(2);
        CardCombineView combine = open("combineButton", CardCombineView.class);
        assertEquals("" + base.level, text(Home.get(combine, "baseLevelLabel")));
        // the back key leaves the grid for the combine screen
        tap(combine, "combineSingleButton");
        app.onBackPressed();
        assertEquals(0, combine.mode);
        assertEquals(View.INVISIBLE, combine.cardSelectView.getVisibility());
        tap(combine, "combineSingleButton");
        CardArrayView grid = (CardArrayView) Home.get(combine.cardSelectView, "cardDeckView");
        grid.setSelectCard(material);
        tapCard("i_card_combine.csv", grid, material);
        assertTrue(Behind.runUntil(() -> combine.mode == 2, 3000));
        assertEquals(material, combine.selectedCards.get(0));
        assertEquals("" + base.level * 100, text(Home.get(combine, "mainCostLabel")));
        // the screen draws, the base's picture beside the material's
        View root = app.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // the material's row brings the grid back; the back key returns with the material kept
        touch((TouchButton) combine.combineViews.get(0));
        app.onBackPressed();
        assertEquals(2, combine.mode);
        // OK starts the combine effect, which pays the gold and takes the material in
        int exp = base.exp, level = base.level;
        tap(combine, "okButton");
        assertTrue(Behind.runUntil(() -> save.getUnlinkedCards().size() == 2, 5000));
        assertEquals(1000 - base.level * 100, save.getIntVariable("GameMoney"));
        assertTrue(base.exp > exp || base.level > level);
        // the effect runs on to its middle: the guide comes on the screen to circle the card; the lights on its
        // circle are centred on the screen, the sparkles to come centred in the card
        Object effect = Home.get(combine.loader, "deckView");
        jp.co.bellatix.gl.GLView guide = (jp.co.bellatix.gl.GLView) Home.get(effect, "mascotSprite");
        assertTrue(Behind.runUntil(() -> guide.getParent() != null && RootViewController.getScreenRect().contains(guide.getBoundsRect()), 5000));
        Rect card = ((jp.co.bellatix.gl.GLView) Home.get(effect, "cardSprite")).getBoundsRect();
        for (String lights : new String[] {"orbitLightEffects", "sparkleEffects"}) {
            for (Object light : (ArrayList<?>) Home.get(effect, lights)) {
                Rect r = ((jp.co.bellatix.gl.GLView) light).getBoundsRect();
                assertTrue(lights + r, (lights.startsWith("orbit") ? RootViewController.getScreenRect() : card).contains(r.centerX(), r.centerY()));
            }
        }
        // a tap skips to the result, the next one closes it; the combine screen is back and tells the server
        for (int i = 0; i < 2; i++) {
            Behind.runUntil(() -> false, 1000);
            touch((TouchButton) Home.get(combine.loader, "okButton"));
        }
        assertTrue(Behind.runUntil(() -> combine.loader == null && combine.mode == 0, 5000));
        assertEquals("0", text(Home.get(combine, "mainCostLabel")));
        // its back button leaves it for the card list
        tap(combine, "backButton");
        assertTrue(Behind.runUntil(() -> app.getCurrentView() instanceof CardListView, 5000));
    }

    @Test
    public void twoPicksBringAFourthAbilityToDropBeforeTheServerIsTold() throws Exception {
        // of four abilities each card lacks one (the Knight Power): any two others bring the base the one it lacks
        String cards = "";
        for (int i = 0, ids[] = {1301, 101, 2101, 2201}; i < 4; i++) {
            cards += "<A><id>" + (i == 0 ? 1 : 2) + "</id><lv>" + (i + 1) + "</lv><abilityArray>";
            for (int id : ids) cards += id == ids[i] ? "" : "<A><id>" + id + "</id></A>";
            cards += "</abilityArray></A>";
        }
        save.restoreFromMap(TaggedDataCodec.parse("<cardArray>" + cards + "</cardArray>"));
        Card base = ((CardArrayView) Home.get(open("mergeButton", CardListView.class), "cardArray")).getCurrentCard();
        CardCombineView combine = open("combineButton", CardCombineView.class);
        tap(combine, "combineMultipleButton");
        CardArrayView grid = (CardArrayView) Home.get(combine.cardSelectView, "cardDeckView");
        Behind.runUntil(() -> false, 1000);
        // the strip is moved past its first card; the centred card and the one left of it are picked
        grid.setSelectCard((Card) grid.cards.get(1));
        Behind.runUntil(() -> false, 1000);
        int at = grid.cards.indexOf(CardSceneManager.getInstance().getAssignedCard());
        for (int i : new int[] {at, at - 1}) tapCard("i_card_combine.csv", grid, (Card) grid.cards.get(i));
        tap(combine.cardSelectView, "okButton");
        assertTrue(Behind.runUntil(() -> combine.mode == 2, 3000));
        assertEquals(2, combine.selectedCards.size());
        assertEquals("" + base.level * 200, text(Home.get(combine, "mainCostLabel")));
        tap(combine, "okButton");
        assertTrue(Behind.runUntil(() -> combine.loader != null && base.abilities.size() == 4, 5000));
        for (int i = 0; i < 2; i++) {
            Behind.runUntil(() -> false, 1000);
            touch((TouchButton) Home.get(combine.loader, "okButton"));
        }
        // the effect closed, the fourth ability is offered: the first one is dropped
        assertTrue(Behind.runUntil(() -> combine.getChildAt(combine.getChildCount() - 1) instanceof AbilityModalView, 5000));
        AbilityModalView slots = (AbilityModalView) combine.getChildAt(combine.getChildCount() - 1);
        int kept = ((com.valvirio.battle.Ability) base.abilities.get(1)).id;
        touch((TouchButton) ((ArrayList<?>) Home.get(slots, "abilityButtons")).get(0));
        touch((TouchButton) Home.get(slots, "okButton"));
        // then the evolve request goes out; its reply takes the base card's new place
        assertTrue(Behind.runUntil(() -> Behind.game.getCodes().contains("crd220"), 5000));
        assertTrue(Behind.runUntil(() -> combine.combinePlaceNum == base.placeNum && combine.mode == 0, 5000));
        assertEquals("" + base.level, text(Home.get(combine, "baseLevelLabel")));
        assertEquals(3, base.abilities.size());
        assertEquals(kept, ((com.valvirio.battle.Ability) base.abilities.get(0)).id);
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
