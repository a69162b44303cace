package com.valvirio.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.TextView;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend2.Home;

import java.io.File;

import jp.co.fentevan.payment.DoDAppDelegate;
import jp.co.fentevan.payment.RootViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Behind;

/** Issue 16: my page, from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    DoDAppDelegate app;
    MyPageView page;

    @Before
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Behind.startServers(new File("stubs/standin"));
        app = Behind.startGame();
        SaveDataManager save = SaveDataManager.getInstance();
        save.setStringVariable("CorpsName", Base64.encodeToString("Rowan".getBytes(), 0));
        save.setIntVariable("PlayerLevel", 2);
        save.setIntVariable("PlayerExp", 100);
        save.setIntVariable("QuestCount", 7);
        save.applyLevelData();
        Home.prepare(app);
        save.setIntVariable("AreaMap", 1);
        page = new MyPageView(app);   // as MainView.onTouched does for its my page button (4)
        RootViewController.getInstance().onViewClosed(page, true);
        assertTrue(Behind.runUntil(() -> app.getCurrentView() == page, 5000));
        assertTrue(Behind.runUntil(() -> text("victoryRate").length() > 0, 10000));
    }

    @After
    public void stop() throws Exception {
        Behind.stopServers();
    }

    String text(String label) {
        Object v = Home.get(page, label);
        return v == null ? "" : ((TextView) v).getText().toString().trim();
    }

    @Test
    public void myPageShowsTheTeamAndItsRecord() throws Exception {
        assertEquals("Rowan", text("nameClass"));
        assertEquals("2", text("nameLevel"));
        assertEquals("150", text("nameNextExp"));   // level table: 250 to level 3, 100 gained
        assertEquals("Meadow", text("stageArea"));
        assertEquals("7", text("questCount"));
        assertEquals("No. 5", text("colosseumRankLabel"));
        assertEquals("No entry", text("nameColosseumLast"));
        assertEquals("3", text("victoryCount"));
        assertEquals("0.75", text("victoryRate"));
        assertEquals("INV777", text("nameStageCode"));
        assertTrue(Behind.game.getCodes().contains("sav120"));
    }
}
