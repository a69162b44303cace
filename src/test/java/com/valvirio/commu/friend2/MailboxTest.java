/*
 * Drives the mailbox and the present box from the home screen and checks each step by the request
 * codes Behind.game records and by the notices laid over each screen. open, tap and find reach
 * buttons through their delegates rather than by touch events, sent counts codes over the whole
 * run, and settle and notice close the ModalView left on top so the next tap lands on the screen.
 * The single test runs in a fixed order: later steps count on codes already sent, and the present
 * box on reply files rewritten in a temporary copy that Behind.game is pointed at by reflection.
 */
package com.valvirio.commu.friend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend.CommuScreen;
import com.valvirio.commu.friend.CommunityTest;
import com.valvirio.commu.friend.TradeSendView;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TouchButton;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Behind;

/** The mailbox and the present box, opened from the home screen's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailboxTest {
    public static DoDAppDelegate a;

    @After
    public void stop() {
        Behind.stopServers();
    }

    /** Starts the game behind the licence check, as after login and the splash's resource step. */
    public static void start() throws Exception {
        a = Home.start();
        SaveDataManager.getInstance().setIntVariable("AreaMap", 1);
    }

    /** Shows the home screen as the login reply does (unless it is up) and presses its button: 5 community, 13 gift, 14 mail. */
    public static Object open(int tag) throws Exception {
        // A home that is already up is reused, so calling open twice in a row does not rebuild it.
        if (!(a.getCurrentView() instanceof MainView)) RootViewController.getInstance().onViewClosed(new MainView(a), true);
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof MainView, 10000));
        tap(a.getCurrentView(), tag);
        // Any tag other than 13 or 14 expects a CommuScreen.
        Class<?> screen = tag == 13 ? PresentBoxView.class : tag == 14 ? MailboxView.class : CommuScreen.class;
        assertTrue(Behind.runUntil(() -> screen.isInstance(a.getCurrentView()), 10000));
        return a.getCurrentView();
    }

    public static void tap(TouchButton b) {
        // This calls the button's delegate directly, skipping touch events and hit testing.
        b.delegate.onTouched(b);
    }

    public static void tap(View root, int tag) {
        tap(find(root, Integer.valueOf(tag)));
    }

    /** The first button with the tag (or with none) that reports to a delegate. */
    public static TouchButton find(View v, Integer tag) {
        // The search is depth first in child order and returns the first hit. A null tag matches
        // buttons with no tag, which is how the OK of a notice is found, and buttons without a
        // delegate are passed over.
        if (v instanceof TouchButton && java.util.Objects.equals(tag, v.getTag()) && ((TouchButton) v).delegate != null)
            return (TouchButton) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TouchButton b = find(((ViewGroup) v).getChildAt(i), tag);
            if (b != null) return b;
        }
        return null;
    }

    public static int sent(String code) throws InterruptedException {
        // The wait ignores its result, so a code that is never sent yields 0 after 10 s rather
        // than failing here.
        Behind.runUntil(() -> Behind.game.getCodes().contains(code), 10000);
        // The count covers the whole run, not just the time since the last call: mil210 is
        // asserted as 1, then 2, then 4 as more forms go out.
        return Collections.frequency(Behind.game.getCodes(), code);
    }

    static View top() {
        return a.getCurrentView();
    }

    /** Whether a picture in the view shows that file. */
    static boolean shows(View v, String file) {
        // A picture matches only if it has a bitmap whose pixels equal the file's, and children
        // are searched recursively.
        if (v instanceof ImageSubView && ((ImageSubView) v).getImageBitmap() != null && ((ImageSubView) v).getImageBitmap().sameAs(DownloadManager.loadBitmap(file))) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), file)) return true;
        return false;
    }

    /** Closes the notice (if one comes up) with its button, as a player must before going on. */
    static void settle(ViewGroup screen) throws Exception {
        // This waits up to a second for a ModalView to become the last child, and the result is
        // ignored because having no notice is allowed.
        Behind.runUntil(() -> screen.getChildAt(screen.getChildCount() - 1) instanceof ModalView, 1000);
        View last = screen.getChildAt(screen.getChildCount() - 1);
        if (!(last instanceof ModalView)) return;
        tap(find(last, null));
        // It waits for the notice to be detached, so the next tap goes to the screen and not to
        // the notice.
        assertTrue(Behind.runUntil(() -> last.getParent() == null, 10000));
    }

    /** The text of the notice that comes up on the screen, still there a second on; its OK closes it. */
    static String notice(ViewGroup screen) throws Exception {
        // The screen must also be the current view, so a notice on a screen that was left does not
        // count.
        assertTrue(Behind.runUntil(() -> top() == screen && screen.getChildAt(screen.getChildCount() - 1) instanceof ModalView, 10000));
        View last = screen.getChildAt(screen.getChildCount() - 1);
        // After a second passes, the same notice must still be attached, so one that closes by
        // itself fails here.
        Behind.runUntil(() -> false, 1000);
        assertTrue(last.getParent() == screen);
        String text = com.valvirio.mypage.MyPageTest.text(last, "messageLabel");
        settle(screen);
        return text;
    }

    /** Opens a tab, then an item and one of its buttons. */
    static void item(MailboxView mail, Runnable tab, String list, int id, TouchButton button, String code) throws Exception {
        // Any notice left from the step before is cleared first, so the tab tap is not blocked.
        settle(mail);
        // The list code's count is taken before the tab switch and the wait needs it to rise, so
        // an earlier listing of the same tab cannot satisfy it.
        int lists = Collections.frequency(Behind.game.getCodes(), list);
        tab.run();
        // itemData is keyed by the id as a String, so 601 is looked up as "601".
        assertTrue(Behind.runUntil(() -> mail.itemData.containsKey("" + id) && Collections.frequency(Behind.game.getCodes(), list) > lists, 10000));
        tap(mail, id);
        tap(button);
        // This expects exactly one such request over the whole run, so each button code can be
        // checked this way only once in the test.
        if (code != null) assertEquals(1, sent(code));
    }

    @Test
    public void mailboxAndPresentBox() throws Exception {
        start();
        MailboxView mail = (MailboxView) open(14);
        // a message: read, answered, deleted
        item(mail, mail.messageSwitch::select, "mil110", 601, mail.messageReplyButton, "mil220");
        // Sends the reply form that the reply button opened on top.
        CommunityTest.send(top());
        assertEquals(1, sent("mil210"));
        // the reply closes and the mailbox says it was sent
        assertEquals("Sent.", notice(mail));
        tap(mail.messageDeleteButton);
        assertEquals(1, sent("mil230"));
        assertEquals("The message was deleted.", notice(mail));
        // a friend request denied, then (listed again) approved
        item(mail, mail.friendSwitch::select, "fdr120", 701, mail.friendDenyButton, "fdr230");
        item(mail, mail.friendSwitch::select, "fdr120", 701, mail.friendApprovalButton, "fdr220");
        settle(mail); // the notice, then the offer to write to the new friend: yes
        settle(mail);
        assertTrue(Behind.runUntil(() -> top() instanceof TradeSendView, 10000));
        CommunityTest.send(top());
        assertTrue(Behind.runUntil(() -> Collections.frequency(Behind.game.getCodes(), "mil210") == 2, 10000));
        // one's own trade offer completed, then cancelled; an offer to one denied, then answered with a material
        item(mail, mail.tradeSwitch::select, "trd120", 801, mail.tradeCompleteButton, "trd231");
        item(mail, mail.tradeSwitch::select, "trd120", 802, mail.tradeDenyButton, "trd241");
        item(mail, mail.tradeSwitch::select, "trd120", 801, mail.tradeCancelButton, "trd251");
        item(mail, mail.tradeSwitch::select, "trd120", 802, mail.tradeAcceptButton, null);
        tap((TouchButton) Home.get(top(), "backButton")); // Back leaves the answer
        assertTrue(Behind.runUntil(() -> top() == mail, 10000));
        item(mail, mail.tradeSwitch::select, "trd120", 802, mail.tradeAcceptButton, null);
        TradeSendView answer = (TradeSendView) top();
        assertEquals("Trade (reply)", Home.get(answer, "subjectText"));
        Material.addMaterial(Material.createWithCount(1, 2));
        CommunityTest.addMaterial(answer);
        CommunityTest.decide(answer, "Deal");
        assertEquals(1, sent("trd221"));

        // back home, then the present box (the gifts were sent to a player of picture 2): one gift returned, one received, then all the rest
        settle(mail);
        tap(mail.backButton);
        File dir = Files.createTempDirectory("replies").toFile();
        new File(dir, "replies").mkdir();
        for (File f : new File("stubs/standin/replies").listFiles())
            Files.writeString(new File(dir, "replies/" + f.getName()).toPath(), Files.readString(f.toPath()).replace("<to_thumbnail>1<", "<to_thumbnail>2<"));
        java.lang.reflect.Field replies = Behind.game.getClass().getDeclaredField("dir");
        replies.setAccessible(true);
        // Behind.game reads replies from its private dir field, so from here on every reply comes
        // from the copy and the stubs directory is untouched.
        replies.set(Behind.game, dir);
        PresentBoxView box = (PresentBoxView) open(13);
        assertTrue(Behind.runUntil(() -> box.presentsById.size() == 3, 10000));
        // a gift returned: its detail offers Receive and Return, and the box comes back without it
        tap(box, 500);
        // For this gift, Receive and Return are attached side by side, while receiveCenterButton
        // is not.
        assertTrue(box.receiveButton.getParent() != null && box.receiveCenterButton.getParent() == null);
        tap(box.returnButton);
        assertEquals(1, sent("gft231"));
        assertEquals("The gift was returned.", notice(box));
        assertTrue(Behind.runUntil(() -> box.presentsById.size() == 2 && !box.presentsById.containsKey("500"), 10000));
        // the row and the detail show the sender's picture beside the sender's name
        assertTrue(shows((View) ((java.util.Map<?, ?>) Home.get(box, "boxItemViews")).get("501"), "thumb_chr01.png"));
        SaveDataManager data = SaveDataManager.getInstance();
        int money = data.getIntVariable("GameMoney"), cards = data.getUnlinkedCards().size();
        // With 4 tickets held, the two from the gift would make 6, which is over the limit.
        data.setIntVariable("NormalTicket", 4);
        tap(box, 501);
        assertEquals(1, box.state);
        assertTrue(shows((View) Home.get(box, "detailView"), "thumb_chr01.png"));
        tap(box.receiveCenterButton);
        // two more hunt tickets would pass the limit of 5: nothing is asked for
        Behind.runUntil(() -> false, 300);
        assertEquals(0, Collections.frequency(Behind.game.getCodes(), "gft221"));
        settle(box);
        // With 1 ticket held, the two from the gift give the 3 asserted below.
        data.setIntVariable("NormalTicket", 1);
        tap(box.receiveCenterButton);
        assertEquals(1, sent("gft221"));
        assertTrue(Behind.runUntil(() -> box.presentsById.size() == 1, 10000));
        assertEquals(3, data.getIntVariable("NormalTicket"));
        assertEquals("Received.", notice(box));
        // the offer to thank the sender: yes; sent, the box says so until its OK
        assertTrue(Behind.runUntil(() -> Home.get(box.getChildAt(box.getChildCount() - 1), "cancelButton") != null, 10000));
        tap((TouchButton) Home.get(box.getChildAt(box.getChildCount() - 1), "okButton"));
        assertTrue(Behind.runUntil(() -> top() instanceof TradeSendView, 10000));
        // From now on a gft110 request gets the body of the gft221 reply.
        Files.writeString(new File(dir, "replies/gft110.xml").toPath(), Files.readString(new File(dir, "replies/gft221.xml").toPath()));
        CommunityTest.send(top());
        assertEquals("Sent.", notice(box));
        // an unread gift: opening it asks for a reply
        tap(box, 502);
        assertEquals(1, sent("gft251"));
        assertTrue(Behind.runUntil(() -> top() instanceof TradeSendView, 10000));
        // refused, the box comes back and lists again what is left
        Files.writeString(new File(dir, "replies/gft110.xml").toPath(), Files.readString(new File(dir, "replies/gft251.xml").toPath()));
        // The mail send reply now carries result 0, so the next send is refused.
        Files.writeString(new File(dir, "replies/mil210.xml").toPath(), Files.readString(new File(dir, "replies/mil210.xml").toPath()).replace("<result>1<", "<result>0<"));
        Object gift = box.presentsById.get("502");
        CommunityTest.send(top());
        // The fourth mil210 comes after four sends of a form in this test, and a new object under
        // "502" shows the box was listed again.
        assertTrue(Behind.runUntil(() -> Collections.frequency(Behind.game.getCodes(), "mil210") == 4 && top() == box && box.presentsById.get("502") != gift, 10000));
        assertEquals("It could not be sent.", notice(box)); // and says so until its OK
        // the rest: a card needs room in the card box, which comes with the player's level
        tap(box.receiveAllButton);
        Behind.runUntil(() -> false, 300);
        // With no room for the card, receive all sends no request to the server.
        assertEquals(0, Collections.frequency(Behind.game.getCodes(), "gft241"));
        settle(box);
        data.setIntVariable("PlayerLevel", 1);
        data.applyLevelData();
        tap(box.receiveAllButton);
        assertEquals(1, sent("gft241"));
        assertTrue(Behind.runUntil(() -> box.presentsById.isEmpty(), 10000));
        // Since the baseline taken before gift 501, money has risen by exactly 500 and unlinked
        // cards by one.
        assertEquals(money + 500, data.getIntVariable("GameMoney"));
        assertEquals(cards + 1, data.getUnlinkedCards().size());
        // the notices say all is received, each until its OK, and the box answers its Back button again
        java.util.List<String> notices = new java.util.ArrayList<>();
        // The loop walks from the top child down, so detaching a notice does not shift the indexes
        // still to visit.
        for (int i = box.getChildCount() - 1; i >= 0; i--) if (box.getChildAt(i) instanceof ModalView n) {
            notices.add(com.valvirio.mypage.MyPageTest.text(n, "messageLabel"));
            tap(find(n, null));
        }
        assertTrue(notices.toString(), notices.contains("Received all gifts."));
        tap(box.backButton);
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof MainView, 10000));
    }
}
