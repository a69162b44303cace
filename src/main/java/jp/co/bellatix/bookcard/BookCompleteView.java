/*
 * Shows book-completion rewards one at a time from a server response map. onAttachedToWindow
 * builds a transparent full-frame rootFrame and a full-frame hideButton, both hidden. show() takes
 * the reward at index and works out its name and count; showPrize then rebuilds rootFrame's
 * children from the i_book.csv layout and posts introRunnable with step at 0. Each tap on
 * hideButton either cuts the intro short through advanceEffect or calls show() for the next
 * reward. Once index reaches the response's num, fadeOut slides and fades the views and posts
 * hideRunnable 500 ms later.
 */
package jp.co.bellatix.bookcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.Material;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.NumberImageView;
import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.bellatix.view.GlUtils;

final class BookCompleteView extends BaseLayout implements ButtonDelegate {
    
    /**
     * Transparent full-frame button that receives every tap through onTouched; it is visible from
     * showPrize until fadeOut.
     */
    TouchButton hideButton;
    /**
     * Position in the response's book_reward list of the next reward to show. It is reset to 0 on
     * each attach and advanced only after a prize is actually shown.
     */
    private int index;
    /**
     * Intro stage: showPrize sets 0 before posting introRunnable, and advanceEffect jumps it to 4.
     * Values below 3 mean the intro can still be cut short.
     */
    int step;
    /**
     * Becomes true on the first show() that has a reward left, and gates fadeOut, so nothing fades
     * if nothing was ever shown.
     */
    private boolean shown;
    private InfoView infoView;
    private GameConnection connection;
    private HashMap lastResponse;
    private BookLayer bookLayer;
    private ArrayList imageViews;
    private ImageSubView slideView;
    private ImageSubView frameView;
    ImageSubView rootFrame;
    ImageSubView charView;
    ImageSubView prizeWindow;
    ImageSubView prizeFrame;
    ImageSubView overlayView;
    ImageSubView completeView1;
    ImageSubView completeView2;
    private ImageSubView extraViewL;
    private ImageSubView extraViewM;
    private ImageSubView extraViewN;
    private ImageSubView extraViewP;
    private ImageSubView extraViewQ;
    private ImageSubView xImage;
    Runnable introRunnable = new IntroAnimationRunner(this);
    private Runnable hideRunnable = new HideViewsRunnable(this);
    private TextView titleLabel1;
    private TextView titleLabel2;
    private TextView contentLabel;
    private TextView countLabel;
    private HashMap labelMap;
    private TouchButton primaryButton;
    
    private NumberImageView numberView;
    private ArrayList pageItems;
    private ArrayList rewardItems;
    private ArrayList cells;
    private ArrayList slots;
    private ArrayList effectFrames;
    private HashMap bitmapCache;
    private ScrollLayout scrollLayout;
    

    /**
     * Builds and starts the intro for one reward; effValue is the reward's book value, and strName
     * and count are what the prize labels show.
     */
    private void showPrize(int effValue, String strName, int count, BookLayer bookLayer) {
        int hiddenVisibility = APKExpansionFilesDownloaderActivitya.hiddenVisibility;
        // Scrolls the book layer by the negated value; a book value of 50 passes -50.
        bookLayer.scrollToOffset(0-effValue);
        // Clears the previous reward's views first, so repeated calls never stack two prizes in
        // rootFrame.
        rootFrame.removeAllViews();
        TutorialLayout layout = new TutorialLayout("i_book.csv");
        completeView1 = (ImageSubView) layout.createView("book_comp_complete1");
        // Each piece starts with APKExpansionFilesDownloaderActivitya.hiddenVisibility; in this
        // class only advanceEffect turns some of them visible.
        completeView1.setVisibility(hiddenVisibility);
        rootFrame.addView(completeView1);
        completeView2 = (ImageSubView) layout.createView("book_comp_complete2");
        completeView2.setVisibility(hiddenVisibility);
        rootFrame.addView(completeView2);
        overlayView = new ImageSubView(getContext()).withRect(getFrame());
        overlayView.setOffset(0, 0);
        overlayView.setBackgroundColor(Color.WHITE);
        overlayView.setVisibility(hiddenVisibility);
        rootFrame.addView(overlayView);
        charView = (ImageSubView) layout.createView("book_comp_char");
        rootFrame.addView(charView);
        charView.setVisibility(hiddenVisibility);
        prizeWindow = (ImageSubView) layout.createView("book_comp_prize_window");
        rootFrame.addView(prizeWindow);
        prizeWindow.setVisibility(hiddenVisibility);
        // Same rectangle as prizeWindow at offset 0, so it fills the window and carries the title,
        // content and count labels as one unit.
        prizeFrame = new ImageSubView(getContext()).withRect(prizeWindow.getRect());
        prizeFrame.setOffset(0, 0);
        prizeFrame.setVisibility(hiddenVisibility);
        prizeWindow.addView(prizeFrame);
        titleLabel1 = (TextView) layout.createView("book_comp_prize_title1_label");
        titleLabel1.setText(String.format(LocalizedStrings.get("book_eff"), effValue));
        prizeFrame.addView(titleLabel1);
        titleLabel2 = (TextView) layout.createView("book_comp_prize_title2_label");
        titleLabel2.setText(LocalizedStrings.get("book_present"));
        prizeFrame.addView(titleLabel2);
        contentLabel = (TextView) layout.createView("book_comp_prize_content_label");
        contentLabel.setText(strName);
        prizeFrame.addView(contentLabel);
        xImage = (ImageSubView) layout.createView("x_image");
        countLabel = (TextView) layout.createView("present_count_label");
        countLabel.setText(String.format("%d", count));
        
        // The multiplier mark and number appear only for more than one item: a count of 3 adds
        // them, while 1 or 0 shows the name alone.
        if(count > 1) {
            prizeFrame.addView(xImage);
            prizeFrame.addView(countLabel);
        }
        rootFrame.setVisibility(View.VISIBLE);
        hideButton.setVisibility(View.VISIBLE);
        // step is reset before posting; the runner then runs on the UI thread after this method
        // returns.
        step = 0;
        post(introRunnable);
        layout.release();
    }
    
    static {
        // Runs once when the class is first loaded, before any constructor or method here reads
        // hiddenVisibility.
        APKExpansionFilesDownloaderActivitya.initialize();
    }
    
    public BookCompleteView(Context context) {
        super(context);
    }

    /**
     * Returns true when a tap ends the intro. Before step 3 it jumps to the final state (step 4)
     * with the character and prize shown; once the prize is in, it returns false.
     */
    private boolean advanceEffect() {
        int hiddenVisibility = APKExpansionFilesDownloaderActivitya.hiddenVisibility;
        boolean value = false;
        if(step < 3) {
            step = 4;
            // Cancels the running intro animations on these three views before their final
            // visibility is set; completeView1 keeps its current visibility.
            completeView1.clearAnimation();
            completeView2.clearAnimation();
            overlayView.clearAnimation();
            charView.setVisibility(View.VISIBLE);
            prizeWindow.setVisibility(View.VISIBLE);
            prizeFrame.setVisibility(View.VISIBLE);
            overlayView.setVisibility(hiddenVisibility);
            completeView2.setVisibility(hiddenVisibility);
            value = true;
        }
        return value;
    }


    /**
     * Plays the 500 ms exit: the character slides left and the prize window slides right, each by
     * its own width, while rootFrame fades from opaque to clear. Example: a 200 px wide charView
     * moves from 0 to -200.
     */
    private void fadeOut() {
        AlphaAnimation a1 = new AlphaAnimation(1.0f, 0.0f);
        a1.setDuration(500);

        TranslateAnimation t1 = new TranslateAnimation(0, -charView.getRect().width(), 0, 0);
        t1.setDuration(500);
        // fillAfter keeps both views at their end positions instead of letting them snap back when
        // the animation ends.
        t1.setFillAfter(true);
        TranslateAnimation t2 = new TranslateAnimation(0, prizeWindow.getRect().width(), 0, 0);
        t2.setDuration(500);
        t2.setFillAfter(true);
        
        charView.startAnimation(t1);
        prizeWindow.startAnimation(t2);
        rootFrame.startAnimation(a1);
        // Hidden at once, so no tap during the fade can call show() again.
        hideButton.setVisibility(View.GONE);
        // The delay equals the animation duration, so hideRunnable runs as the fade finishes.
        postDelayed(hideRunnable, 500);
    }

    /**
     * Walks the rewards one call at a time. With num "2", the first call shows reward 0 and sets
     * index to 1. A tap shows reward 1 and sets index to 2, and the next tap finds 2 > 2 false and
     * fades out.
     */
    public void show(HashMap response, BookLayer bookLayer) {
        this.lastResponse = response;
        this.bookLayer = bookLayer;
        GlUtils.logInfo("BookCompleteEffect", "response = " + response);
        // The reward at the current index is shown while the response "num" is above it. Once all
        // are shown, the view fades out.
        if(Integer.parseInt((String)response.get("num")) > index) {
            shown = true;
            setVisibility(View.VISIBLE);
            ArrayList bookRewards = (ArrayList)response.get("book_reward");
            // Only the first entry of each reward's list is read. The book value, num and the
            // counts are strings parsed with parseInt, which throws on missing or non-numeric
            // text.
            int effValue = Integer.parseInt((String)((HashMap)bookRewards.get(index)).get("book"));
            ArrayList rewards = (ArrayList)((HashMap)bookRewards.get(index)).get("reward");
            HashMap rewa = (HashMap)rewards.get(0);
            int count = 0;
            String strName = null;
            // The first key present wins, in the order material, h_ticket, p_ticket, c_ticket,
            // b_potion, card. A material's name comes from a one-unit Material, and its count from
            // the material's own num; a card always counts as 1.
            if(rewa.get("material") != null) {
                int id = Integer.parseInt((String)((HashMap)rewa.get("material")).get("id"));
                count = Integer.parseInt((String)((HashMap)rewa.get("material")).get("num"));
                strName = Material.createWithCount(id, 1).name;
            } else if(rewa.get("h_ticket") != null) {
                strName = LocalizedStrings.get("loginBonus_huntTicket");
                count = Integer.parseInt((String)rewa.get("h_ticket"));
            } else if(rewa.get("p_ticket") != null) {
                strName = LocalizedStrings.get("loginBonus_premiumTicket");
                count = Integer.parseInt((String)rewa.get("p_ticket"));
            } else if(rewa.get("c_ticket") != null) {
                strName = LocalizedStrings.get("loginBonus_colosseumTicket");
                count = Integer.parseInt((String)rewa.get("c_ticket"));
            } else if(rewa.get("b_potion") != null) {
                strName = LocalizedStrings.get("loginBonus_potion");
                count = Integer.parseInt((String)rewa.get("b_potion"));
            } else if(rewa.get("card") != null) {
                strName = (new Card()).fromMap((HashMap)rewa.get("card")).name;
                count = 1;
            }
            // An unknown reward type leaves strName null, so nothing is shown and index stays
            // where it is; the same reward is tried again on the next show().
            if(strName != null && count >= 0) {
                showPrize(effValue, strName, count, bookLayer);
                index++;
            }
        } else if(shown == true){
            fadeOut();
        }
    }

    @Override
    public void onTouched(View view) {
        // A tap on hideButton first tries to finish the intro, and otherwise re-runs show() with
        // the last response.
        if(view == hideButton) {
            // A tap during the intro therefore only skips the intro; the tap after that moves to
            // the next reward or starts the fade-out.
            if(!advanceEffect())
                show(lastResponse, bookLayer);
        }
    }

    @Override
    public void onFocusState(boolean focused) {
        // Does nothing without slideView; otherwise it slides the view in from one width to the
        // right over 500 ms, slowing as it lands.
        if(slideView == null)
            return;
        TranslateAnimation t = new TranslateAnimation(slideView.getRect().width(), 0, 0 , 0);
        t.setDuration(500);
        t.setInterpolator(new DecelerateInterpolator());
        slideView.startAnimation(t);
    }
    
    @Override
    public void pauseAll() {
        super.pauseAll();
    }
    
    @Override
    public void release() {
        // The view tree is recycled and detached before the owned references below are released
        // and nulled. Each null check lets a second release skip what is already gone.
        ResourceUtil.recycleViewTree(this);
        ResourceUtil.removeFromParent(this);
        if(connection != null) {
            connection.clearState();
            connection = null;
        }
        if(infoView != null) {
            infoView.release();
            infoView = null;
        }
        if(scrollLayout != null) {
            scrollLayout.reset();
            scrollLayout = null;
        }
        if(slideView != null) {
            slideView.release();
            slideView = null;
        }
        if(frameView != null) {
            frameView.release();
            frameView = null;
        }
        if(completeView1 != null) {
            completeView1.release();
            completeView1 = null;
        }
        if(completeView2 != null) {
            completeView2.release();
            completeView2 = null;
        }
        if(overlayView != null) {
            overlayView.release();
            overlayView = null;
        }
        if(charView != null) {
            charView.release();
            charView = null;
        }
        if(prizeWindow != null) {
            prizeWindow.release();
            prizeWindow = null;
        }
        if(prizeFrame != null) {
            prizeFrame.release();
            prizeFrame = null;
        }
        if(xImage != null) {
            xImage.release();
            xImage = null;
        }
        if(extraViewL != null) {
            extraViewL.release();
            extraViewL = null;
        }
        if(extraViewM != null) {
            extraViewM.release();
            extraViewM = null;
        }
        if(extraViewN != null) {
            extraViewN.release();
            extraViewN = null;
        }
        if(rootFrame != null) {
            rootFrame.release();
            rootFrame = null;
        }
        if(extraViewP != null) {
            extraViewP.release();
            extraViewP = null;
        }
        if(extraViewQ != null) {
            extraViewQ.release();
            extraViewQ = null;
        }
        if(primaryButton != null) {
            primaryButton.recycle();
            primaryButton = null;
        }
        if(hideButton != null) {
            hideButton.recycle();
            hideButton = null;
        }
        if(numberView != null) {
            numberView.release();
            numberView = null;
        }
        if(labelMap != null) {
            labelMap.clear();
        } 
        // List items are released one by one; pageItems, rewardItems and cells are then cleared
        // and dropped.
        if(imageViews != null) {
            Iterator i5 = imageViews.iterator();
            while(i5.hasNext()) {
                ImageSubView view = (ImageSubView)i5.next();
                if(view != null)
                    view.release();
            }
        }

        if(pageItems != null) {
            Iterator i = pageItems.iterator();
            while(i.hasNext()) {
                TouchButton button = (TouchButton)i.next();
                if(button != null)
                    button.recycle();
            }
            pageItems.clear();
            pageItems = null;
        }

        if(rewardItems != null) {
            Iterator i1 = rewardItems.iterator();
            while(i1.hasNext()) {
                ImageSubView view = (ImageSubView)i1.next();
                if(view != null)
                    view.release();
            }
            rewardItems.clear();
            rewardItems = null;
        }

        if(cells != null) {
            Iterator i2 = cells.iterator();
            while(i2.hasNext()) {
                ImageSubView view = (ImageSubView)i2.next();
                if(view != null) {
                    view.release();
                }
            }
            cells.clear();
            cells = null;
        }

        if(slots != null) {
            slots.clear();
        }

        if(effectFrames != null) {
            effectFrames.clear();
        }

        if(bitmapCache != null) {
            Iterator i4 = bitmapCache.keySet().iterator();
            String key;
            Bitmap bitmap;
            while(i4.hasNext()) {
                key = (String) i4.next();
                bitmap = (Bitmap)bitmapCache.get(key);
                // Each cached bitmap is recycled only if it is not already recycled; then the map
                // is cleared and dropped.
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
            bitmapCache = null;
        }
        // The labels from showPrize have no release call and are only dropped here.
        titleLabel1 = null;
        titleLabel2 = null;
        contentLabel = null;
        countLabel = null;
        labelMap = null;
        primaryButton = null;
        extraViewM = null;
        scrollLayout = null;
        prizeFrame = null;
        prizeWindow = null;
        super.release();
    }

    @Override
    public void onAttachedToWindow() {
        if (getRootView() == null) {
            return;
        }
        // Reset on each attach, so a reattached view shows the rewards starting from the first one
        // again.
        index = 0;
        rootFrame = null;
        // Full-frame, transparent and GONE, so the view shows nothing until showPrize fills it and
        // makes it visible.
        rootFrame = new ImageSubView(getContext()).withRect(getFrame());
        rootFrame.setOffset(0, 0);
        rootFrame.setBackgroundColor(Color.TRANSPARENT);
        rootFrame.setVisibility(View.GONE);
        addView(rootFrame);
        hideButton = new TouchButton(getContext()).withFrame(getFrame());
        hideButton.setPosition(0, 0);
        hideButton.setBackgroundColor(Color.TRANSPARENT);
        // Taps are routed to onTouched through the delegate; the button stays GONE until showPrize
        // shows it.
        hideButton.delegate = this;
        hideButton.sticky = false;
        addView(hideButton);
        hideButton.setVisibility(View.GONE);
    }

}
