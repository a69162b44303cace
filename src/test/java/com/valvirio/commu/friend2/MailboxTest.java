package com.valvirio.commu.friend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend.CommuScreen;
import com.valvirio.commu.friend.CommunityTest;
import com.valvirio.config.dialog.TouchButton;

import java.io.File;
import java.util.Collections;

import com.valvirio.animation.BaseLayout;
import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.Behind;

/** Issue 23: the mailbox and the present box, opened from the home screen's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailboxTest {
    public static DoDAppDelegate a;

    @After
    public void stop() {
        Behind.stopServers();
    }

    /**
     * Starts the game behind the licence check, as after login. The home screen itself
     * (friend2/MainView, shown by TitleView.openNextScene through RootViewController.onViewClosed)
     * does not settle yet in this harness (its map and info bar keep the looper busy), so the
     * screens are opened by open() as MainView.onTouched opens them for its buttons.
     */
    public static void start() throws Exception {
        ShadowLog.stream = System.out;
        Behind.startServers(new File("stubs/standin"));
        a = Behind.startGame();
        EnvironmentConfig.loadLanguage(a); // as the splash's resource step does
    }

    /** What MainView.onTouched does for the community (5), gift (13) and mail (14) buttons. */
    public static Object open(int tag) throws Exception {
        android.content.Context c = a;
        BaseLayout view = tag == 13 ? new PresentBoxView(c) : tag == 14 ? new MailboxView(c) : new CommuScreen(c);
        RootViewController.getInstance().onViewVisibilityChanged(view, true);
        assertTrue(Behind.runUntil(() -> a.getCurrentView() == view, 10000));
        return view;
    }

    public static void tap(TouchButton b) {
        b.delegate.onTouched(b);
    }

    public static void tap(View root, int tag) {
        tap(find(root, Integer.valueOf(tag)));
    }

    /** The first button with the tag (or with none) that reports to a delegate. */
    public static TouchButton find(View v, Integer tag) {
        if (v instanceof TouchButton && java.util.Objects.equals(tag, v.getTag()) && ((TouchButton) v).delegate != null)
            return (TouchButton) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TouchButton b = find(((ViewGroup) v).getChildAt(i), tag);
            if (b != null) return b;
        }
        return null;
    }

    public static int sent(String code) throws InterruptedException {
        Behind.runUntil(() -> Behind.game.getCodes().contains(code), 10000);
        return Collections.frequency(Behind.game.getCodes(), code);
    }

    @Test
    public void mailboxAndPresentBox() throws Exception {
        start();
        MailboxView mail = (MailboxView) open(14);
        assertEquals(1, sent("mil110"));
        assertTrue(Behind.runUntil(() -> mail.itemData.containsKey("601"), 10000));
        tap(mail, 601);
        assertEquals(1, mail.modalState);
        assertEquals(1, sent("mil220"));
        tap(mail.messageReplyButton);
        ViewGroup top = RootViewController.getInstance().getContainer();
        CommunityTest.send(top.getChildAt(top.getChildCount() - 1));
        assertEquals(1, sent("mil210"));
        tap(mail.messageDeleteButton);
        assertEquals(1, sent("mil230"));

        mail.friendSwitch.select();
        assertTrue(Behind.runUntil(() -> mail.itemData.containsKey("701"), 10000));
        tap(mail, 701);
        tap(mail.friendApprovalButton);
        assertEquals(1, sent("fdr220"));

        mail.tradeSwitch.select();
        assertTrue(Behind.runUntil(() -> mail.itemData.containsKey("802"), 10000));
        tap(mail, 801);
        tap(mail.tradeCompleteButton);
        assertEquals(1, sent("trd231"));
        tap(mail, 802);
        tap(mail.tradeDenyButton);
        assertEquals(1, sent("trd241"));

        // the present box: one gift, then all the rest
        PresentBoxView box = (PresentBoxView) open(13);
        assertTrue(Behind.runUntil(() -> box.presentsById.size() == 2, 10000));
        SaveDataManager data = SaveDataManager.getInstance();
        int money = data.getIntVariable("GameMoney");
        data.setIntVariable("NormalTicket", 4);
        tap(box, 501);
        assertEquals(1, box.state);
        tap(box.receiveCenterButton);
        // two more hunt tickets would pass the limit of 5: nothing is asked for
        Behind.runUntil(() -> false, 300);
        assertEquals(0, Collections.frequency(Behind.game.getCodes(), "gft221"));
        assertEquals(4, data.getIntVariable("NormalTicket"));
        data.setIntVariable("NormalTicket", 1);
        tap(box.receiveCenterButton);
        assertEquals(1, sent("gft221"));
        assertTrue(Behind.runUntil(() -> box.presentsById.size() == 1, 10000));
        assertEquals(3, data.getIntVariable("NormalTicket"));
        tap(box.receiveAllButton);
        assertEquals(1, sent("gft241"));
        assertTrue(Behind.runUntil(() -> box.presentsById.isEmpty(), 10000));
        assertEquals(money + 500, data.getIntVariable("GameMoney"));
    }
}
