/*
 * Builds a modal panel from the i_ability_modal.csv layout that shows a new ability beside three
 * ability buttons taken from a card, and lets the player pick one. Tapping an ability button
 * stores its position in selectedIndex and enables OK. OK with a pick, or Cancel, starts a closing
 * animation and posts a runnable built with this view 200 ms later. close and closeWithoutNotify
 * tell the listener, detach the panel and call clearViews, which recycles the children and
 * releases the layout file.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.battle.Ability;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.SelectableGroupView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;

/**
 * Modal that lets the player pick one of the three abilities of a card.
 */
public class AbilityModalView extends FrameLayout implements ButtonDelegate {
    /**
     * The listener to notify the event.
     */
    public ViewListener listener;
    /**
     * The selected index.
     */
    public int selectedIndex;
    private ImageSubView baseView;
    private ArrayList abilityButtons;
    private TouchButton okButton;
    private TouchButton cancelButton;
    
    /**
     * Runs the shared static initialization before this class is used.
     */
    static {
    	APKExpansionFilesDownloaderActivitya.initialize();
    }

    /**
     * You proceed with instance creation processing of the class.
     *
     * @param context the context
     * @param card The card.
     * @param ability Ability
     */
    public AbilityModalView(Context context, Card card, Ability ability) {
        super(context);
        // With no RootViewController instance no children are built and every view field stays
        // null, so the null checks in clearViews, onTouched and onAttachedToWindow skip them.
        if(RootViewController.getInstance() != null){
            TutorialLayout layout = new TutorialLayout("i_ability_modal.csv");
            // An alpha of 127 out of 255 gives a half-transparent black backdrop over whatever
            // lies behind the modal.
            setBackgroundColor(Color.argb(127, 0, 0, 0));

            baseView = (ImageSubView) layout.createView("base");
            baseView.setEnabled(true);
            addView(baseView);

            TextView label = (TextView) layout.createView("new_ability_label");
            label.setGravity(Gravity.CENTER);
            label.setText(LocalizedStrings.get("ability_new_ability"));
            baseView.addView(label);

            label = (TextView) layout.createView("name");
            label.setGravity(Gravity.CENTER);
            // Name and description are joined with no separator between them.
            label.setText(String.format("%s%s", ability.name, ability.description));
            baseView.addView(label);

            label = (TextView) layout.createView("message");
            label.setText(LocalizedStrings.get("material_modal2"));
            baseView.addView(label);

            abilityButtons = new ArrayList();
            // Reads card.abilities at indexes 0, 1 and 2, so the card must hold at least three
            // abilities. Layout keys ability1 to ability3 map to those indexes.
            for (int i = 0; i < 3; i++) {
                SelectableGroupView button = (SelectableGroupView) layout.createView(String.format("ability%d", i + 1));
                button.delegate = this;
                button.pressedScale = 1.0f;

                Ability ab = (Ability) card.abilities.get(i);
                TextView text = (TextView) layout.createView("ability_label");
                text.setText(String.format("%s%s", ab.name, ab.description));
                button.addView(text);

                abilityButtons.add(button);
                baseView.addView(button);
            }
            // Every button gets the same list of all three buttons, itself included.
            ArrayList views = (ArrayList) abilityButtons;
            for (int i = 0; i < abilityButtons.size(); i++) {
                ((SelectableGroupView) abilityButtons.get(i)).setGroupViews(views);
            }

            // -1 means nothing is chosen, and onTouched will not close through OK until a button
            // sets it to 0, 1 or 2.
            selectedIndex = -1;

            okButton = (TouchButton) layout.createView("ok1");
            okButton.delegate = this;
            okButton.setEnabled(false);
            cancelButton = (TouchButton) layout.createView("cancel");
            cancelButton.delegate = this;
            baseView.addView(okButton);
            baseView.addView(cancelButton);
        }
    }

    /**
     * You proceed with processing of creating instance.
     *
     * @param context the context
     * @param card the card
     * @param ability Ability
     * @return Instance
     */
    public static AbilityModalView create(Context context, Card card, Ability ability) {
        return new AbilityModalView(context, card, ability);
    }

    /**
     * You proceed with processing of creating instance.
     *
     * @param context the context
     * @param card the card
     * @param ability Ability
     * @return Instance
     */
    public static AbilityModalView createDefault(Context context, Card card, Ability ability) {
        return AbilityModalView.create(context, card, ability);
    }

    /**
     * You proceed with deletion processing of all view.
     */
    public void clearViews() {
        // Views are removed before release and recycle. Each field is then set to null, so a
        // second call skips them and only releases the layout file again.
        removeAllViews();
        if (baseView != null) {
            baseView.release();
            baseView = null;
        }
        if (okButton != null) {
            okButton.recycle();
            okButton = null;
        }
        if (cancelButton != null) {
            cancelButton.recycle();
            cancelButton = null;
        }
        if (abilityButtons != null) {
            Iterator it = abilityButtons.iterator();
            while (it.hasNext()) {
                SelectableGroupView button = (SelectableGroupView) it.next();
                if (button != null) {
                    button.recycle();
                }
            }
            abilityButtons.clear();
            abilityButtons = null;
        }
        CsvLoader.releaseFile("i_ability_modal.csv");
    }

    /**
     * Returning true consumes every touch that reaches the panel, so it never passes to views
     * behind the modal.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * You proceed with processing to touch settings of the event.
     *
     * @param sender パラメーター
     */
    @Override
    public void onTouched(View sender) {
        boolean isClose = false;
        // OK closes only when a choice exists. OK with no choice, which is disabled anyway, falls
        // to the ability search and matches nothing.
        if (okButton != sender || selectedIndex < 0) {
            if (cancelButton == sender) {
                isClose = true;
                // The 200 ms delay is the same as the closing animation's duration below.
                new Handler().postDelayed(new PendingTaskRunner(this), 200);
            } else {
                if (abilityButtons != null) {
                    Iterator it = abilityButtons.iterator();
                    int i = 0;
                    // i counts positions in list order. Tapping the second button sets
                    // selectedIndex to 1. A later tap on another button overwrites it.
                    while (it.hasNext()) {
                        if (((SelectableGroupView) it.next()) == sender) {
                            selectedIndex = i;
                            okButton.setEnabled(true);
                        }
                        i++;
                    }
                }
            }
        } else {
            isClose = true;
            new Handler().postDelayed(new ReleaseRunnable(this), 200);
        }

        // Shrinks the panel from full size to half while fading it out over 200 ms. The pivot is
        // half the layout width and height, for example 300 and 200 for a 600 by 400 panel, or 0,0
        // when there are no layout params.
        if (isClose && baseView != null) {
            LayoutParams params = (LayoutParams) baseView.getLayoutParams();
            float x = 0, y = 0;
            if (params != null) {
                x = params.width;
                y = params.height;
            }

            AnimationSet as = new AnimationSet(true);
            ScaleAnimation sa = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, x / 2.0f, y / 2.0f);

            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            sa.setDuration(200);
            aa.setDuration(200);

            as.addAnimation(sa);
            as.addAnimation(aa);
            baseView.setAnimation(as);
        }
    }

    /**
     * Removes this panel from parent.
     */
    public void removeFromParent() {
        // Detaching is skipped when the panel has no parent.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * Closes this panel.
     */
    public void close() {
        // The listener hears onViewShown before the panel leaves its parent and its children are
        // recycled.
        if (listener != null) {
            listener.onViewShown(this);
        }
        removeFromParent();
        clearViews();
    }

    /**
     * Closes this panel after notifying the listener through onViewHidden.
     */
    public void closeWithoutNotify() {
        // Same teardown as close, but the listener hears onViewHidden.
        if (listener != null) {
            listener.onViewHidden(this);
        }
        removeFromParent();
        clearViews();
    }

    /**
     * Plays the opening animation once the view is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Plays the reverse of the closing animation: scale 0.5 to 1 and alpha 0 to 1 over 200 ms,
        // about the same centre pivot.
        if (getParent() != null && baseView != null) {

            LayoutParams params = (LayoutParams) baseView.getLayoutParams();
            float x = 0, y = 0;
            if (params != null) {
                x = params.width;
                y = params.height;
            }

            AnimationSet as = new AnimationSet(true);
            ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, x / 2.0f, y / 2.0f);

            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            sa.setDuration(200);
            aa.setDuration(200);

            as.addAnimation(sa);
            as.addAnimation(aa);
            baseView.setAnimation(as);
        }
    }
}
