/*
 * Builds a full-screen hunt result screen: a horizontally scrolling row of the obtained cards with
 * per-rarity totals, an optional speaker dialog, and a present panel that lists friend entries to
 * send the first pending card to. showResult must be called first, because it stores the card,
 * present and new-id lists and builds the views. After that, button touches handled in
 * ResultButtonListener call sendSelectedRequest or sendAcceptRequest on the shared GameConnection.
 * Replies arrive in ResultResponseListener, which builds and fills the present panel or removes
 * the sent card from pendingPresents. The package-private fields are the state those listener
 * classes read and change, and release tears it all down.
 */
package com.valvirio.a.a.hunt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.MessageFeedView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.Updatable;

public class HuntResultView extends FrameLayout implements Updatable {
    private ImageSubView resultBase;
    private ImageSubView infoBg;
    private ImageSubView infoImage2;
    /**
     * Cards shown in the result row, in display order; set by showResult and released together
     * with their Card objects in release.
     */
    private ArrayList characters;
    private ExtendedScrollView cardScroll;
    /**
     * Per-card base views created in setResultView, kept so release can release each one.
     */
    private ArrayList cardViews;
    /**
     * Updates the arrow alphas as the card row scrolls.
     */
    private TouchCallback scrollListener = new ResultScrollListener(this);

    // -----------------
    // present card stuff
    ArrayList pendingPresents;
    ImageSubView presentBase;
    private ImageSubView presentTitle;
    private ExtendedScrollView2 presentList;
    /**
     * Row buttons of the present list; ResultButtonListener scans this list to match a touched
     * view and reads each button's Integer tag as a friendRequests index.
     */
    ArrayList listButtons;
    TouchButton presentNextButton;

    /**
     * Index in friendRequests where the next fillPresentList pass starts; after each pass it is
     * set to the list's size.
     */
    private int listOffset;
    /**
     * Parsed from the all_num field of a reply; fillPresentList appends the next button only when
     * listOffset equals it.
     */
    int totalCount;
    /**
     * Entries from the friend_request field of a reply; each map supplies an id, a Base64 name, a
     * numeric thumbnail string and a present text.
     */
    ArrayList friendRequests;

    /**
     * Incremented before each next-button request and passed to requestFileStatus.
     */
    int selectedIndex;

    private ButtonDelegate buttonListener = new ResultButtonListener(this);

    ImageSubView leftArrow;
    ImageSubView rightArrow;

    private HuntListener responseListener = new ResultResponseListener(this);

    private GameConnection serverRequest;

    private ImageSubView presentUp;
    private ImageSubView presentDown;

    // message view
    ImageSubView charaView;
    MessageFeedView messageDialog;
    TouchButton closeButton;

    /**
     * Card ids flagged as new; a card whose cardId is found here gets the new badge.
     */
    private ArrayList newCharaIds;

    /**
     * Sizes the view to the screen rect and creates the connection whose replies go to
     * ResultResponseListener.
     */
    public HuntResultView(Context context) {
        super(context);
        Rect bounds = RootViewController.getScreenRect();

        setLayoutParams(new LayoutParams(bounds.width(), bounds.height()));

        serverRequest = new GameConnection();
        serverRequest.listener = responseListener;
    }

    /**
     * Builds the present panel on the first reply that carries a nonzero count; pendingPresents
     * must be non-empty because the title is chosen from its first card. The next button only gets
     * its delegate here and appears once fillPresentList appends it to the list. Both arrows start
     * dimmed at alpha 76 of 255.
     */
    final void buildPresentView() {

        TutorialLayout layout = new TutorialLayout("i_hunt_result.csv");

        // base image
        presentBase = (ImageSubView) layout.createView("hunt_present_base");
        presentBase.setEnabled(true);
        addView(presentBase);

        // title
        presentTitle = (ImageSubView) layout.createView("hunt_present_title");
        presentBase.addView(presentTitle);

        setPresentTitle((Card) pendingPresents.get(0));

        // list scroll
        presentList = layout.createVerticalScroll("hunt_present_scroll");
        presentBase.addView(presentList);

        listButtons = new ArrayList();

        // next button
        presentNextButton = (TouchButton) layout.createView("hunt_present_next_button");
        presentNextButton.setDelegate(buttonListener);

        // arrows
        presentUp = (ImageSubView) layout.createView("hunt_present_up");
        presentUp.setAlpha(76);
        presentBase.addView(presentUp);

        presentDown = (ImageSubView) layout.createView("hunt_present_down");
        presentDown.setAlpha(76);
        presentBase.addView(presentDown);

    }

    /**
     * Sends the first pending card to the friend at the given friendRequests index. The request
     * carries a localized title and a message formatted with the player's name, decoded from the
     * Base64 CorpsName save variable. The index comes from a list button tag set in
     * fillPresentList.
     */
    final void sendAcceptRequest(int index) {

        HashMap friendRequest = (HashMap) friendRequests.get(index);

        SaveDataManager saveData = SaveDataManager.getInstance();

        // Flag 0 is Base64.DEFAULT; the bytes are turned into text with the platform default
        // charset.
        byte[] decoded = Base64.decode(saveData.getVariable("CorpsName"), 0);

        String corpsName = new String(decoded);
        String friendId = (String) friendRequest.get("id");
        String title = LocalizedStrings.get("hunt_present_title");
        String message = String.format(LocalizedStrings.get("hunt_present_message"), corpsName);

        Card chosenCard = (Card) pendingPresents.get(0);

        // When languageId is 2 nothing is sent, so no reply comes back and pendingPresents stays
        // unchanged.
        if ((EnvironmentConfig.languageId != 2)) {
            serverRequest.requestSendCard(friendId, title, message, chosenCard);
            serverRequest.retryOrSave();
        }
    }

    /**
     * Adds one row for each friend entry from listOffset to the end of friendRequests. Each row
     * holds a chara window, a thumbnail, the decoded name, the present text and a button tagged
     * with its absolute index i. Each row's rect is reset to top 0, keeping its left edge and
     * width. After the loop listOffset equals friendRequests.size(), and if that matches
     * totalCount the next button is given a new frame and appended to the list.
     */
    final void fillPresentList() {

        TutorialLayout layout = new TutorialLayout("i_hunt_result.csv");

        int height = 0, i;

        // The loop begins at listOffset, so entries before that index in the current
        // friendRequests are not listed again.
        for (i = listOffset; i < friendRequests.size(); i++) {

            HashMap val = (HashMap) friendRequests.get(i);

            ImageSubView listItem = (ImageSubView) layout.createView("hunt_present_list_base");
            height = listItem.getRect().height();

            height += i;
            listItem.setRect(
                    new Rect(listItem.getRect().left,
                            0,
                            listItem.getRect().left + listItem.getRect().width(),
                            listItem.getRect().height())
            );

            listItem.setEnabled(true);
            presentList.addItem(listItem);

            ImageSubView charaWindow = (ImageSubView) layout.createView("hunt_present_list_chara_window");
            listItem.addView(charaWindow);

            ImageSubView thumbnail = (ImageSubView) layout.createView("hunt_present_list_chara");
            // The thumbnail field must parse as an int, or parseInt throws; for example "7" gives
            // thumb_chr07.png.
            String thumbName = String.format("thumb_chr%02d.png", Integer.parseInt((String) val.get("thumbnail")));
            thumbnail.setImageBitmap(DownloadManager.loadBitmap(thumbName));

            listItem.addView(thumbnail);

            // label
            TextView name = (TextView) layout.createView("hunt_present_list_name_label");
            byte[] decoded = Base64.decode((String) val.get("name"), 0);
            name.setText(new String(decoded));

            listItem.addView(name);

            // number
            TextView number = (TextView) layout.createView("hunt_present_list_number_label");
            number.setText((String) val.get("present"));
            listItem.addView(number);

            TouchButton button = (TouchButton) layout.createView("hunt_present_list_button");
            button.setDelegate(buttonListener);
            // The absolute index lets ResultButtonListener pass it straight back to
            // sendAcceptRequest.
            button.setTag(Integer.valueOf(i));

            listItem.addView(button);
            listButtons.add(button);
        }

        listOffset = i;
        presentNextButton.removeAllViews();

        // With totalCount 3 and three entries listed, listOffset becomes 3 and the next button is
        // appended; while more entries are still counted it stays off the list.
        if (listOffset == totalCount) {

            LayoutParams nextParams = (LayoutParams) presentNextButton.getLayoutParams();
            Rect bounds = new Rect(
                    nextParams.leftMargin,
                    height,
                    nextParams.rightMargin,
                    nextParams.height + height
            );

            presentNextButton.setFrame(bounds);
            presentList.addItem(presentNextButton);

            height = presentNextButton.getLayoutParams().height - height;
        }
    }

    /**
     * Asks for the entry at selectedIndex with a second argument of 1; like sendAcceptRequest it
     * sends nothing when languageId is 2.
     */
    final void sendSelectedRequest() {

        if ((EnvironmentConfig.languageId != 2)) {
            serverRequest.requestFileStatus(selectedIndex, 1);
            serverRequest.retryOrSave();
        }
    }

    /**
     * Rarities up to 2 get the first title image and anything higher gets the second; for example
     * a rarity 3 card shows hunt_present_title2.png.
     */
    final void setPresentTitle(Card card) {

        if (card.rarity <= 2) {
            presentTitle.setImageBitmap(DownloadManager.loadBitmap("hunt_present_title1.png"));
        } else {
            presentTitle.setImageBitmap(DownloadManager.loadBitmap("hunt_present_title2.png"));
        }
    }

    /**
     * Builds the card row and the totals panel. Each card in characters gets a base view with its
     * image, plus a new badge if its id is in newCharaIds, and is counted by rarity 0 to 4 into
     * red, blue, green, pur and gold. The row fades in while sliding from the right over 500 ms,
     * and the totals panel then does the same from the left after a 500 ms delay.
     */
    private void setResultView(TutorialLayout tutorial) {
        // Here height is the card count and serves as the loop bound.
        int height = characters.size();
        boolean hasNew = false;

        cardScroll = tutorial.createHorizontalScroll("scroll");
        cardScroll.setClipChildren(false);
        cardScroll.setOnScrollViewExListener(scrollListener);

        addView(cardScroll);

        int green = 0, blue = 0, red = 0, pur = 0, gold = 0;
        // enter
        TranslateAnimation transInAnim;
        AlphaAnimation alphaInAnim;
        AnimationSet animSet;

        animSet = new AnimationSet(true);
        alphaInAnim = new AlphaAnimation(0.0f, 1.0f);
        int duration = 500;
        alphaInAnim.setDuration((long) duration);

        // The row starts offset by the scroll view's own width, so it enters from the right.
        transInAnim = new TranslateAnimation(cardScroll.getLayoutParams().width, 0.0f, 0.0f, 0.0f);
        transInAnim.setDuration(duration);

        animSet.addAnimation(alphaInAnim);
        animSet.addAnimation(transInAnim);

        cardScroll.startAnimation(animSet);

        // fill card scroll
        ImageSubView cardBase;
        Rect cardsRect = tutorial.getBounds("card_base");
        int j = 0;

        LinearLayout cardLayout = new LinearLayout(getContext());
        // -2 is WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                -2,
                -2
        );
        cardParams.setMargins(cardsRect.left, cardsRect.top, 0, 0);

        cardLayout.setLayoutParams(cardParams);
        cardLayout.setOrientation(LinearLayout.HORIZONTAL);
        cardLayout.setGravity(Gravity.CENTER_VERTICAL);

        cardScroll.addView(cardLayout);

        // Spacer as wide as the card_base left margin, so the first card is inset inside the
        // scrolling row.
        View view = new View(getContext());
        view.setLayoutParams(new LayoutParams(cardsRect.left, cardsRect.height()));
        cardLayout.addView(view);

        // until j < height
        while (j < height) {

            cardBase = new ImageSubView(getContext()).
                    withRect(new Rect(
                            0,
                            cardsRect.top,
                            cardsRect.width(),
                            cardsRect.top + cardsRect.height())
                    );

            cardLayout.addView(cardBase);
            Card card = (Card) characters.get(j);

            ImageSubView cardImage = (ImageSubView) tutorial.createView("card_image");
            cardImage.setBitmap(card.getImage(), false);

            cardBase.addView(cardImage);
            cardViews.add(cardBase);

            // hasNew records whether any card is new; it later decides whether info_image2 is
            // shown.
            if (newCharaIds.indexOf(card.cardId) >= 0) {
                // new icon
                ImageSubView cNew = (ImageSubView) tutorial.createView("card_new");
                cardImage.addView(cNew);

                hasNew = true;
            }

            cardBase.setAlpha(255);

            // Rarities outside 0 to 4 match no case and go uncounted, so they are missing from
            // every label including the total; for example rarities 0, 2, 2, 4 give red 1, green
            // 2, gold 1 and total 4.
            switch (card.rarity) {
                case 0:
                    red++;
                    break;
                case 1:
                    blue++;
                    break;
                case 2:
                    green++;
                    break;
                case 3:
                    pur++;
                    break;
                case 4:
                    gold++;
                    break;
            }

            j++;
        }

        // base results
        resultBase = (ImageSubView) tutorial.createView("result_base");
        addView(resultBase);

        animSet = new AnimationSet(true);
        alphaInAnim = new AlphaAnimation(0.0f, 1.0f);
        transInAnim = new TranslateAnimation(-resultBase.getRect().width(), 0.0f, 0.0f, 0.0f);

        alphaInAnim.setDuration(500);
        // The 500 ms start offset lets the card row finish entering before the totals panel
        // appears.
        alphaInAnim.setStartOffset(500);
        transInAnim.setDuration(500);
        transInAnim.setStartOffset(500);

        animSet.addAnimation(alphaInAnim);
        animSet.addAnimation(transInAnim);

        resultBase.startAnimation(animSet);

        TextView label = (TextView) tutorial.createView("result_label_1");
        label.setText(String.format("%d ", red));
        label.setGravity(Gravity.RIGHT);

        resultBase.addView(label);

        label = (TextView) tutorial.createView("result_label_2");
        label.setText(String.format("%d ", blue));
        label.setGravity(Gravity.RIGHT);

        resultBase.addView(label);

        label = (TextView) tutorial.createView("result_label_3");
        label.setText(String.format("%d ", green));
        label.setGravity(Gravity.RIGHT);

        resultBase.addView(label);

        label = (TextView) tutorial.createView("result_label_4");
        label.setText(String.format("%d ", pur));
        label.setGravity(Gravity.RIGHT);

        resultBase.addView(label);

        label = (TextView) tutorial.createView("result_label_5");
        label.setText(String.format("%d ", gold));
        label.setGravity(Gravity.RIGHT);

        resultBase.addView(label);

        label = (TextView) tutorial.createView("result_label_6");
        // The total is the sum of the five counters, not characters.size().
        label.setText(String.format("%d ", red + blue + green + pur + gold));
        label.setGravity(Gravity.RIGHT);

        resultBase.addView(label);

        infoBg = (ImageSubView) tutorial.createView("info_bg");
        addView(infoBg);

        // info_image2 is added only when no card was marked new.
        if (!hasNew) {
            infoImage2 = (ImageSubView) tutorial.createView("info_image2");
            addView(infoImage2);
        }

        // arrows
        leftArrow = (ImageSubView) tutorial.createView("left");
        addView(leftArrow);

        rightArrow = (ImageSubView) tutorial.createView("right");
        addView(rightArrow);

        // The row starts at scroll 0, so the right arrow is dimmed and the left one lit;
        // ResultScrollListener updates both afterwards.
        rightArrow.setAlpha(76);
        leftArrow.setAlpha(255);
    }

    /**
     * Entry point that stores the lists, builds the result row, then picks a dialog. A non-empty
     * presents list takes precedence over error and shows hunt_result_message1. Otherwise error
     * shows hunt_result_message2, and with neither no dialog is added. cards, presents and ids
     * must be non-null because they are dereferenced. Returns this for chaining.
     */
    public HuntResultView showResult(ArrayList cards, ArrayList presents, boolean error, ArrayList ids) {

        // Alpha 0 makes the background fully transparent.
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        cardViews = new ArrayList();
        friendRequests = new ArrayList();
        characters = cards;
        pendingPresents = presents;
        newCharaIds = ids;

        TutorialLayout layout = new TutorialLayout("i_hunt_result.csv");
        setResultView(layout);

        if (pendingPresents.size() > 0) {

            charaView = (ImageSubView) layout.createView("chara");

            // An earlier dialog is released before a new one replaces it.
            if (messageDialog != null) {
                messageDialog.release();
                messageDialog = null;
            }

            messageDialog = new MessageFeedView(getContext());
            messageDialog.setName(LocalizedStrings.get("hunt_name"));
            messageDialog.setMessage(LocalizedStrings.get("hunt_result_message1"));

            // The close button covers the whole screen, so any touch on the dialog reaches
            // ResultButtonListener.
            closeButton = new TouchButton(getContext()).withFrame(RootViewController.getScreenRect());
            closeButton.setDelegate(buttonListener);

            addView(charaView);
            addView(messageDialog);
            addView(closeButton);

        } else if (error) {

            charaView = (ImageSubView) layout.createView("chara");

            if (messageDialog != null) {
                messageDialog.release();
                messageDialog = null;
            }

            messageDialog = new MessageFeedView(getContext());
            messageDialog.setName(LocalizedStrings.get("hunt_name"));
            messageDialog.setMessage(LocalizedStrings.get("hunt_result_message2"));

            closeButton = new TouchButton(getContext()).withFrame(RootViewController.getScreenRect());
            closeButton.setDelegate(buttonListener);

            addView(charaView);
            addView(messageDialog);
            addView(closeButton);
        }

        return this;
    }

    /**
     * Frees everything. First the view tree is recycled and detached and the Card cache is
     * dropped; then each child view is released and its field nulled. Each step checks for null,
     * so fields that were never built, such as the present panel when no presents came, are
     * skipped.
     */
    @Override
    public void release() {

        ResourceUtil.recycleViewTree(this);
        ResourceUtil.removeFromParent(this);
        Card.releaseCache();

        if (resultBase != null) {
            resultBase.release();
            resultBase = null;
        }

        if (infoBg != null) {
            infoBg.release();
            infoBg = null;
        }

        if (infoImage2 != null) {
            infoImage2.release();
            infoImage2 = null;
        }
        if (serverRequest != null) {
            serverRequest.clearState();
            serverRequest = null;
        }
        if (cardScroll != null) {
            cardScroll.removeAllViews();
            cardScroll = null;
        }

        if (presentList != null) {
            presentList.removeAllViews();
            presentList = null;
        }

        if (leftArrow != null) {
            leftArrow.release();
            leftArrow = null;
        }

        if (rightArrow != null) {
            rightArrow.release();
            rightArrow = null;
        }

        if (presentBase != null) {
            presentBase.release();
            presentBase = null;
        }
        if (presentTitle != null) {
            presentTitle.release();
            presentTitle = null;
        }

        if (presentUp != null) {
            presentUp.release();
            presentUp = null;
        }

        if (presentDown != null) {
            presentDown.release();
            presentDown = null;
        }
        if (charaView != null) {
            charaView.release();
            charaView = null;
        }

        if (messageDialog != null) {
            messageDialog.release();
            messageDialog = null;
        }

        if (presentNextButton != null) {
            presentNextButton.recycle();
            presentNextButton = null;
        }

        if (closeButton != null) {
            closeButton.recycle();
            closeButton = null;
        }

        // The Card objects themselves are released, not just the list that holds them.
        if (characters != null) {

            ArrayList cards = characters;
            Card card;

            for (Iterator iterator = cards.iterator(); iterator.hasNext(); ) {
                card = (Card) iterator.next();
                if (card != null) {
                    card.release();
                }
            }

            characters.clear();
            characters = null;
        }

        if (pendingPresents != null) {

            ArrayList cards = pendingPresents;
            Card card;

            for (Iterator iterator = cards.iterator(); iterator.hasNext(); ) {
                card = (Card) iterator.next();
                if (card != null) {
                    card.release();
                }
            }

            pendingPresents.clear();
            pendingPresents = null;
        }

        if (cardViews != null) {

            Iterator iterator = cardViews.iterator();

            ImageSubView cardView;
            for (; iterator.hasNext(); ) {
                cardView = (ImageSubView) iterator.next();
                if (cardView != null) {
                    cardView.release();
                }
            }

            cardViews.clear();
            cardViews = null;
        }

        if (listButtons != null) {
            Iterator iterator = listButtons.iterator();

            TouchButton button;
            for (; iterator.hasNext(); ) {
                button = (TouchButton) iterator.next();
                if (button != null) {
                    button.recycle();
                }
            }

            listButtons.clear();
            listButtons = null;
        }

        if (friendRequests != null) {

            ArrayList friendReqs = friendRequests;
            HashMap friendReq;

            for (Iterator iterator = friendReqs.iterator(); iterator.hasNext(); ) {
                friendReq = (HashMap) iterator.next();
            }

            friendRequests.clear();
            friendRequests = null;
        }
    }

    /**
     * Returns true, consuming the touch, only when visibility is not VISIBLE (0); while the view
     * is visible the touch is not consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return getVisibility() != 0;
    }

    static {
        // Runs once when the class is loaded.
        APKExpansionFilesDownloaderActivitya.initialize();
    }
}
