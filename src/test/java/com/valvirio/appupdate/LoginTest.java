package com.valvirio.appupdate;

import static com.valvirio.appupdate.TitleTest.*;
import static com.valvirio.commu.friend2.Home.get;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TextField;
import com.valvirio.config.dialog.TextFilter;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;

import java.nio.file.Files;
import java.util.List;

import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.Behind;

/** From the title's start button: account form, registration or transfer, login bonus, home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final TitleTest t = new TitleTest();

    @Before
    public void folder() {
        t.tmp = tmp;
    }

    @After
    public void stop() {
        Behind.stopServers();
    }

    LoginView start(String... replies) throws Exception {
        t.showTitle(replies);
        t.startBehindTheLicenceCheck();
        return t.form();
    }

    static void type(TextField f, String s) {
        f.setText(s);
        f.onEditorAction(6); // the keyboard's done key
    }

    /** The message of the modal shown in v; its OK button closes it. */
    String modal(ViewGroup v) throws Exception {
        assertTrue(t.wait(() -> find(v, ModalView.class).size() == 1));
        ModalView m = find(v, ModalView.class).get(0);
        String message = text(m);
        TouchButton ok = find(m, TouchButton.class).get(0);
        assertTrue(t.wait(ok::isEnabled));
        tap(ok);
        assertTrue(t.wait(() -> find(v, ModalView.class).isEmpty()));
        return message;
    }

    static Point at(Rect r) {
        return new Point(r.left, r.top);
    }

    boolean home() throws Exception {
        return t.wait(() -> RootViewController.getInstance().getCurrentView() instanceof MainView);
    }

    @Test
    public void newAccountRefusesEmptyAndBannedNamesThenRegistersAndOpensHome() throws Exception {
        LoginView form = start("usr110", "<result>3</result>", "usr211", "<result>3</result>");
        type(form.nameField, "");
        assertFalse(form.startButton.isEnabled());
        type(form.nameField, "ＡＤＭＩＮ_1"); // full width, a banned prefix
        assertEquals("This name cannot be used.", modal(form));
        assertFalse(form.startButton.isEnabled());
        type(form.nameField, "Hero");
        assertTrue(form.startButton.isEnabled());
        tap(form.startButton);
        assertEquals("Registration failed.", modal(form)); // the server refuses
        t.reply("usr211", "<result>1</result><guid>g1</guid>");
        tap(form.startButton);
        assertTrue(home());
        // the password page shows the team and its password, and mails them
        LoginView page = LoginView.createPasswordView();
        assertEquals("Hero", find(page, TextField.class).get(0).getText().toString());
        tap(page.startButton);
        Intent mail = Shadows.shadowOf(t.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Team: Hero\nPassword: "));
    }

    @Test
    public void transferRefusesAWrongCodeThenOpensHome() throws Exception {
        LoginView form = start("usr110", "<result>3</result>", "usr221", "<result>0</result>");
        tap(form.transferButton);
        LoginView transfer = t.form();
        assertEquals(1, transfer.mode);
        type(transfer.nameField, "Hero");
        assertFalse(transfer.startButton.isEnabled());
        type(transfer.codeField, "abc123");
        assertTrue(transfer.startButton.isEnabled());
        tap(transfer.startButton);
        assertEquals("The team name or password is wrong.", modal(transfer));
        // the team comes back at level 4, with that level's row of level.csv
        Files.writeString(t.dir.resolve("replies/usr221.xml"), H + "<result>1</result><login>0</login><guid>g1</guid>" + T
                + "<variable><PlayerLevel>4</PlayerLevel></variable>");
        tap(transfer.startButton);
        assertTrue(home());
        assertEquals(16, SaveDataManager.getInstance().getIntVariable("FriendMax"));
    }

    @Test
    public void loginBonusStampsTheDayStepByStepThenHomeOnTouch() throws Exception {
        t.showTitle();
        t.startBehindTheLicenceCheck();
        assertTrue(t.wait(() -> RootViewController.getInstance().getCurrentView() instanceof LoginBonusView));
        LoginBonusView bonus = (LoginBonusView) RootViewController.getInstance().getCurrentView();
        assertTrue(t.wait(() -> (Integer) get(bonus, "step") == 5));
        // day 3: the stamps of days 1 to 3, the third punched in this visit
        TutorialLayout card = (TutorialLayout) get(bonus, "layoutLoader");
        List<Point> shown = find(bonus, ImageSubView.class).stream().map(v -> at(v.getRect())).toList();
        for (int i = 1; i <= 10; i++) assertEquals("stamp " + i, i <= 3, shown.contains(at(card.getBounds("get_hole" + i))));
        assertEquals("Day 3 bonus!", text((View) get(bonus, "messageWindow")));
        assertTrue(find((View) get(bonus, "presentWindow"), TextView.class).stream()
                .anyMatch(v -> v.getText().toString().equals("Colosseum ticket")));
        tap(find(bonus, TouchButton.class).get(0));
        assertTrue(home());
    }

    @Test
    public void namesAndWordsAreFilteredByPatternWidthAndEmoji() throws Exception {
        Behind.startServers(new java.io.File("stubs/standin"));
        Behind.startGame();
        assertTrue(TextFilter.isNgName("my ngword!"));   // *x*: anywhere
        assertTrue(TextFilter.isNgName("Chief-Staff"));  // *x: at the end
        assertFalse(TextFilter.isNgName("staffroom"));
        assertTrue(TextFilter.isNgName("ｇｍ"));         // x: the whole name, any width
        assertFalse(TextFilter.isNgName("gmail"));
        assertTrue(TextFilter.isNgName("hi\u2600"));     // emoji
        assertTrue(TextFilter.isNgName("1\u20e3"));      // keycap
        assertFalse(TextFilter.isNgName("Hero 1"));
        assertTrue(TextFilter.isFilteredWord("a BADWORD here"));
        assertFalse(TextFilter.isFilteredWord("hello"));
    }
}
