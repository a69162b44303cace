/*
 * Shows the invitation campaign screen: a row of prize cards, the player's invite count with a
 * character thumbnail, and buttons to go back or open the invite view. pauseAll creates the
 * GameConnection and the card lists, then sends requestInviteInfo. When a request of type 35
 * reports data, onSelected stores invite_code and buildInviteView lays out the screen from
 * responseData and the i_invite.csv layout. Tapping a prize card opens a CardStatusView, and
 * detailOpen blocks a second one until CardCloseHandler clears it. A cancelled type 35 request
 * returns to CommuScreen, and release frees the held views, the cards and the connection.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.card.ui.Card;
import com.valvirio.card.ui.CardStatusView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;

/**
 * Acts both as the delegate of its own buttons and as the listener of its own connection.
 */
public class InvitePanel extends com.valvirio.animation.BaseLayout
        implements com.valvirio.config.dialog.ButtonDelegate, com.valvirio.battle.HuntListener {

    private com.valvirio.config.dialog.TouchButton backButton;
    private com.valvirio.config.dialog.TouchButton inviteButton;
    private com.valvirio.config.dialog.InfoView infoText;
    private com.valvirio.config.dialog.ImageSubView bgImage;
    private com.valvirio.config.dialog.ImageSubView prizeWindow;
    private com.valvirio.config.dialog.ImageSubView inviteNumberWindow;
    private com.valvirio.config.dialog.ImageSubView charaWindow;

    private com.valvirio.battle.GameConnection request;
    /**
     * Set when a card detail is shown and cleared by CardCloseHandler; while it is true, prize
     * card taps are ignored.
     */
    boolean detailOpen = false;
    /**
     * Taken from the type 35 response and passed to InviteView when the invite button is tapped.
     * It is null before that and after release.
     */
    private String inviteCode;
    /**
     * cards and cardButtons are filled in step: each button's tag equals its card's index in
     * cards.
     */
    private ArrayList cards;
    private ArrayList cardButtons;

    static {
        // Runs once when the class is loaded, before any panel is built.
        APKExpansionFilesDownloaderActivityConstants.initialize();
    }

    public InvitePanel(Context context) {
        super(context);
    }

    private void buildInviteView() {
        // Both counts arrive as strings and are parsed here, so a missing or non-numeric value
        // throws before anything is added.
        int totalNum = Integer.parseInt((String) request.responseData.get("total_num"));
        int tempNum = Integer.parseInt((String) request.responseData.get("temp_num"));

        // totalNum is stored under GAInvite in save data, while tempNum drives the achieved marks
        // and the number label.
        SaveDataManager.getInstance().setIntVariable("GAInvite", totalNum);

        // bgImage is reassigned for each decorative image below, so after the build it refers to
        // the last one created.
        com.valvirio.config.dialog.TutorialLayout view = new com.valvirio.config.dialog.TutorialLayout("i_invite.csv");
        bgImage = (com.valvirio.config.dialog.ImageSubView) view.createView("bg");
        addView(bgImage);

        infoText = new com.valvirio.config.dialog.InfoView(getContext());
        infoText.setText(LocalizedStrings.get("info_invitation"));
        addView(infoText);

        backButton = (com.valvirio.config.dialog.TouchButton) view.createView("back");
        backButton.delegate = this;
        addView(backButton);

        bgImage = (com.valvirio.config.dialog.ImageSubView) view.createView("campaign_title");
        addView(bgImage);

        prizeWindow = (com.valvirio.config.dialog.ImageSubView) view.createView("prize_window");
        addView(prizeWindow);
        prizeWindow.setEnabled(true);

        bgImage = (com.valvirio.config.dialog.ImageSubView) view.createView("invite_prize_window_title");
        prizeWindow.addView(bgImage);

        // Both lists are created in pauseAll, so this method needs pauseAll to have run first.
        // Clearing them drops the entries of any earlier build.
        cards.clear();
        cardButtons.clear();
        ArrayList inviteRewards = (ArrayList) request.responseData.get("invite_reward");
        // Running left offset of the next prize view; it grows only for rewards that are shown.
        float prizeX = 0;

        for (int i = 0; i < inviteRewards.size(); i++) {
            HashMap inviteData = (HashMap) inviteRewards.get(i);
            FrameLayout content = (FrameLayout) view.createView("prize_view");
            ArrayList rewardList = (ArrayList) inviteData.get("reward");
            // A reward with an empty list gets no card, button or layout, and no x advance. The
            // button's tag is its card's index in cards.
            if (rewardList.size() > 0) {
                // Only the first entry of each reward list is shown.
                HashMap rewardItem = (HashMap) rewardList.get(0);
                HashMap rewardCard = (HashMap) rewardItem.get("card");
                Card card = new Card().fromMap(rewardCard);
                int inviteCount = Integer.parseInt((String) inviteData.get("invite"));
                cards.add(card);

                com.valvirio.config.dialog.TouchButton prizeCard = (com.valvirio.config.dialog.TouchButton) view.createView("prize_card");
                prizeCard.setTag(cards.size() - 1);
                prizeCard.pressedScale = 1.0F;
                prizeCard.setDelegate(this);
                prizeCard.setOffImage(card.getImage());
                cardButtons.add(prizeCard);
                content.addView(prizeCard);

                // The achieved mark shows once temp_num has reached this reward's invite count.
                if (tempNum >= inviteCount) {
                    bgImage = (com.valvirio.config.dialog.ImageSubView) view.createView("invite_achieve_mark");
                    content.addView(bgImage);
                }

                bgImage = (com.valvirio.config.dialog.ImageSubView) view.createView("prize_get");
                // The badge file name comes from the invite count, so a count of 5 loads
                // invite_get_5.png, scaled to the prize_get view's layout size.
                bgImage.setImageBitmap(com.valvirio.config.dialog.DownloadManager.loadScaledBitmap(
                        String.format("invite_get_%d.png", inviteCount),
                        bgImage.getLayoutParams().width,
                        bgImage.getLayoutParams().height));

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
                // Prize views sit side by side by their left margin. With each view 100 wide, the
                // first starts at 0, the second at 100 and the third at 200. The right margin is
                // given as the width plus that offset.
                params.setMargins(
                        (int) prizeX,
                        params.topMargin,
                        (int) (params.width + prizeX),
                        params.bottomMargin);
                content.setLayoutParams(params);
                content.addView(bgImage);
                prizeWindow.addView(content);
                prizeX += (float) params.width;
            }
        }

        inviteNumberWindow = (com.valvirio.config.dialog.ImageSubView) view.createView("invite_number_window");
        addView(inviteNumberWindow);

        TextView inviteLabel = (TextView) view.createView("invite_number_label");
        // The count is printed with a trailing space and right-aligned, 5 being Gravity.RIGHT.
        inviteLabel.setText(String.format("%d ", tempNum));
        inviteLabel.setGravity(5);
        inviteNumberWindow.addView(inviteLabel);

        charaWindow = (com.valvirio.config.dialog.ImageSubView) view.createView("chara_window");
        // The chara window becomes a child of the number window, so its rect is shifted into the
        // parent's coordinates. A parent at (40, 300) and a child at (60, 320) give (20, 20).
        android.graphics.Rect parentRect = inviteNumberWindow.getRect();
        android.graphics.Rect childRect = charaWindow.getRect();
        childRect.offset(-parentRect.left, -parentRect.top);
        charaWindow.setRect(childRect);
        inviteNumberWindow.addView(charaWindow);

        bgImage = (com.valvirio.config.dialog.ImageSubView) view.createView("chara_thumb");
        // CorpsImage picks the thumbnail with two digits, so a value of 3 loads thumb_chr03.png.
        bgImage.setImageBitmap(com.valvirio.config.dialog.DownloadManager.loadScaledBitmap(
                String.format("thumb_chr%02d.png", SaveDataManager.getInstance().getIntVariable("CorpsImage")),
                bgImage.getRect().width(),
                bgImage.getRect().height()));
        charaWindow.addView(bgImage);

        inviteButton = (com.valvirio.config.dialog.TouchButton) view.createView("invite_button");
        inviteButton.setDelegate(this);
        addView(inviteButton);

        // The layout helper is released after the last view is created from it.
        view.release();
    }

    @Override
    public void onSelected(com.valvirio.battle.GameConnection connection) {
        // Only type 35 is handled, and the screen is built only when isDataReady holds, so a
        // response without data leaves the panel empty.
        switch (connection.requestType) {
            case 35:
                if (connection.isDataReady()) {
                    inviteCode = (String) connection.responseData.get("invite_code");
                    buildInviteView();
                }
                break;
        }
    }

    @Override
    public void onTouched(View view) {
        Context context = getContext();
        if (view == backButton) {
            CommuScreen screen = new CommuScreen(context);
            RootViewController.getInstance().onViewVisibilityChanged(screen, true);
        } else if (view == inviteButton) {
            InviteView inviteView = new InviteView(context).setInviteCode(inviteCode);
            RootViewController.getInstance().onViewVisibilityChanged(inviteView, true);
        } else if (!detailOpen) {
            for (com.valvirio.config.dialog.TouchButton button
                    : (ArrayList<com.valvirio.config.dialog.TouchButton>) cardButtons) {
                if (button == view) {
                    // The flag is set before the view is added, so further taps are dropped until
                    // the close handler resets it.
                    detailOpen = true;
                    CardStatusView statusView = CardStatusView.create(context, (Card) cards.get(((Integer) button.getTag()).intValue()));
                    statusView.setCardStatusCloseListener(new CardCloseHandler(this));
                    addView(statusView);
                }
            }
        }
    }

    @Override
    public void pauseAll() {
        super.pauseAll();
        // Each call creates a fresh connection and fresh lists and sends the invite info request
        // at once; the screen is built only when the response arrives.
        request = new com.valvirio.battle.GameConnection();
        request.listener = this;
        cards = new ArrayList();
        cardButtons = new ArrayList();
        request.requestInviteInfo();
        request.retryOrSave();
    }

    @Override
    public void onCancelled(com.valvirio.battle.GameConnection connection) {
        switch (connection.requestType) {
            // A cancelled type 35 request leaves this panel for CommuScreen; other types are
            // ignored.
            case 35:
                {
                    CommuScreen screen = new CommuScreen(getContext());
                    RootViewController.getInstance().onViewVisibilityChanged(screen, true);
                    break;
                }
        }
    }

    @Override
    public void release() {
        // The children are detached from the panel and the panel from its parent before the held
        // views are released.
        ResourceUtil.removeAllChildren(this);
        ResourceUtil.removeFromParent(this);

        if (infoText != null) {
            infoText.release();
            infoText = null;
        }

        if (bgImage != null) {
            bgImage.release();
            bgImage = null;
        }

        if (prizeWindow != null) {
            prizeWindow.release();
            prizeWindow = null;
        }

        if (inviteNumberWindow != null) {
            inviteNumberWindow.release();
            inviteNumberWindow = null;
        }

        if (charaWindow != null) {
            charaWindow.release();
            charaWindow = null;
        }

        if (backButton != null) {
            backButton.recycle();
            backButton = null;
        }

        if (inviteButton != null) {
            inviteButton.recycle();
            inviteButton = null;
        }

        if (prizeWindow != null) {
            prizeWindow.release();
            prizeWindow = null;
        }

        inviteCode = null;
        Iterator iterator;

        // Each card is released and each button recycled one by one, skipping null entries, before
        // the lists are cleared and dropped.
        if (cards != null) {
            iterator = cards.iterator();

            while (iterator.hasNext()) {
                Card card = (Card) iterator.next();
                if (card != null) {
                    card.release();
                }
            }

            cards.clear();
            cards = null;
        }

        if (cardButtons != null) {
            iterator = cardButtons.iterator();

            while (iterator.hasNext()) {
                com.valvirio.config.dialog.TouchButton card = (com.valvirio.config.dialog.TouchButton) iterator.next();
                if (card != null) {
                    card.recycle();
                }
            }

            cardButtons.clear();
            cardButtons = null;
        }

        // clearState is called on the connection before the reference is dropped, and
        // super.release runs last.
        if (request != null) {
            request.clearState();
            request = null;
        }

        super.release();
    }
}
