/*
 * Robolectric tests for the invite panel opened from the community screen and for sharing the
 * invite code on Twitter and Facebook. Both tests enter through invite(), which starts the game
 * and reaches InviteView. The share managers, Twitter's answer and Facebook's sign-in and graph
 * answers are static. Each test sets them before the tap that uses them, and stop() resets them so
 * nothing carries over to the next test.
 */
package com.valvirio.commu.friend;

import static com.valvirio.commu.friend2.MailboxTest.a;
import static com.valvirio.commu.friend2.MailboxTest.find;
import static com.valvirio.commu.friend2.MailboxTest.open;
import static com.valvirio.commu.friend2.MailboxTest.sent;
import static com.valvirio.commu.friend2.MailboxTest.start;
import static com.valvirio.commu.friend2.MailboxTest.tap;
import static com.valvirio.mypage.MyPageTest.button;
import static com.valvirio.mypage.MyPageTest.text;
import static com.valvirio.mypage.MyPageTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.card.ui.CardStatusView;
import com.valvirio.commu.friend2.Home;
import com.valvirio.commu.twitter.TwitterManager;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.facebook.FacebookLoginDialog;
import com.valvirio.facebook.FacebookManager;
import com.valvirio.facebook.FacebookSession;

import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Behind;

/** The invite panel from the community screen, and sharing the invite code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteTest {

    @After
    public void stop() {
        Behind.stopServers();
        FacebookManager.logout();   // the share managers and the sign-in stand-ins are static
        TwitterManager.destroyInstance();
        TwitterManager.setAnswer(TwitterManager.ANSWER_NONE);
        FacebookSession.setSignInAnswer(null);
        FacebookSession.setGraphAnswer(null);
    }

    /** For this test only, the Facebook login dialog answers with this token. */
    static void signIn(String token) {
        // The bundle stays set statically until stop() clears it, so every sign-in in the test
        // receives this token.
        Bundle answer = new Bundle();
        answer.putString("access_token", token);
        FacebookSession.setSignInAnswer(answer);
    }

    static String message(ViewGroup v) {
        // The outcome message is read from the messageLabel of whatever view is on top of v.
        return text(top(v), "messageLabel");
    }

    /** The community screen from the home menu, its invite button, then the panel's invite button. */
    static InviteView invite() throws Exception {
        start();
        CommuScreen commu = (CommuScreen) open(5);
        tap(commu.cancelButton);
        tap(commu.inviteButton);
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof InvitePanel, 10000));
        InvitePanel panel = (InvitePanel) a.getCurrentView();
        // The panel creates its invite button after it is shown, so the reflected field is null
        // until then.
        assertTrue(Behind.runUntil(() -> Home.get(panel, "inviteButton") != null, 10000));
        tap(button(panel, "inviteButton"));
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof InviteView, 10000));
        return (InviteView) a.getCurrentView();
    }

    @Test
    public void invitePanelAndSharing() throws Exception {
        InviteView invite = invite();
        // Opening the invite view sends ivt110 once and sets GAInvite to 2.
        assertEquals(1, sent("ivt110"));
        assertEquals(2, SaveDataManager.getInstance().getIntVariable("GAInvite"));
        // a tweet and a Facebook post, each by a signed-in user
        TwitterManager.setAnswer(TwitterManager.ANSWER_OK);
        tap(button(invite, "twitterButton"));
        // The first button of the view on top is the share confirmation.
        tap(find(top(invite), null));
        assertTrue(Behind.runUntil(() -> "Tweet sent.".equals(message(invite)), 5000));
        // This checks that the loading indicator was removed after the answer arrived.
        assertFalse(RootViewController.isLoadingShown());   // the answer came after the ring: nothing eats the touches
        assertTrue(TwitterManager.getTweets().get(0).contains("GC7Q2X9"));
        signIn("T1");
        FacebookSession.setGraphAnswer("{\"id\":\"1\"}");
        tap(button(invite, "facebookButton"));
        tap(find(top(invite), null));
        assertTrue(Behind.runUntil(() -> "Posted to Facebook.".equals(message(invite)), 5000));
        assertTrue(FacebookSession.getGraphRequests().get(0).contains("GC7Q2X9"));
        // A successful Facebook sign-in keeps the token in the default shared preferences under
        // FBAccessTokenKey.
        assertEquals("T1", PreferenceManager.getDefaultSharedPreferences(a).getString("FBAccessTokenKey", null));

        // back on the panel (its first reward is empty), the second card's status; a second tap opens nothing more
        tap(button(invite, "backButton"));
        assertTrue(Behind.runUntil(() -> a.getCurrentView() instanceof InvitePanel, 10000));
        InvitePanel panel = (InvitePanel) a.getCurrentView();
        assertTrue(Behind.runUntil(() -> Home.get(panel, "inviteButton") != null, 10000));
        // Index 1 is the second card button, and its status view shows level 7.
        tap((TouchButton) ((java.util.List) Home.get(panel, "cardButtons")).get(1));
        assertEquals("7", text(top(panel), "levelLabel"));
        int shown = panel.getChildCount();
        // A tap on the panel while the detail is open adds no view, so the child count stays the
        // same.
        tap(panel, 0);
        assertEquals(shown, panel.getChildCount());
        tap(button((CardStatusView) top(panel), "backButton"));
        // Closing the status view with its back button clears detailOpen.
        assertFalse(panel.detailOpen);
    }

    @Test
    public void signInErrorsAndCancels() throws Exception {
        InviteView invite = invite();
        TouchButton tw = button(invite, "twitterButton");
        // With no Twitter answer set, the tap only shows the failure message.
        tap(tw);   // nobody signed in
        assertEquals("Twitter sign-in failed.", message(invite));
        TwitterManager.setAnswer(TwitterManager.ANSWER_CANCEL);
        tap(tw);
        // A cancelled sign-in shows nothing new, and the button is usable again.
        assertTrue(tw.isEnabled());

        // the Facebook login page does not load; then the dialog is cancelled
        TouchButton fb = button(invite, "facebookButton");
        tap(fb);
        WebView web = (WebView) Home.get(ShadowDialog.getLatestDialog(), "webView");
        // The error is raised through the client of the dialog's web view with code -2, the same
        // way a failed page load would reach it.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", shadowOf(web).getLastLoadedUrl());
        assertEquals("Facebook sign-in failed.", message(invite));
        tap(fb);
        ((FacebookLoginDialog) ShadowDialog.getLatestDialog()).onBackPressed();
        assertTrue(fb.isEnabled());
        // signed in, but no graph service takes the post
        signIn("T1");
        tap(fb);
        tap(find(top(invite), null));
        // Because no graph answer was set, the post fails after a successful sign-in.
        assertTrue(Behind.runUntil(() -> "The Facebook post failed.".equals(message(invite)), 5000));
    }
}
