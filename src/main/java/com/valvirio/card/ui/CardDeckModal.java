/*
 * Shows a modal overlay comparing six stats that Card.getStat reports for two decks, with OK and
 * cancel buttons. The constructor builds every child by name from one CSV layout and adds it to a
 * single container. A touch on either button starts a 200 ms shrink-and-fade of the container and
 * posts a runnable with the same delay, which calls onConfirmed or onDismissed. Both notify the
 * listener, detach the modal and call reset, which frees the container, buttons and the cached
 * CSV, so a reset instance has no content left to show.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Rect;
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

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;

import java.util.ArrayList;

public class CardDeckModal extends FrameLayout
  implements ButtonDelegate
{
  /**
   * Becomes true on the first accepted touch and again in onConfirmed or onDismissed; while true,
   * onTouched ignores touches, so at most one runnable is posted.
   */
  private boolean dismissing;
  /**
   * Assigned by the caller and may stay null; onConfirmed calls onViewShown on it, onDismissed
   * calls onViewHidden, and reset clears it.
   */
  public ViewListener listener;
  private TouchButton okButton;
  private TouchButton cancelButton;
  /**
   * Panel holding every row and both buttons; it is the view animated on attach and on touch, and
   * it is null after reset.
   */
  private ImageSubView container;

  static
  {
    // Runs once when the class is first loaded, before any modal is built.
    APKExpansionFilesDownloaderActivitya.initialize();
  }

  public static CardDeckModal create(Context context, ArrayList beforeDeck, ArrayList afterDeck)
  {
    CardDeckModal cardDeckModal = new CardDeckModal(context, beforeDeck, afterDeck);
    return cardDeckModal;
  }

  public CardDeckModal(Context context, ArrayList beforeDeck, ArrayList afterDeck)
  {
    super(context);
    Object views;
    TextView textField;
    int before_stat;
    int after_stat;
    
    // Each child below comes from an entry of this layout; the cast at every createView call must
    // match the view the entry yields, or a ClassCastException is thrown.
    TutorialLayout tutorial = new TutorialLayout("i_card_deck_modal.csv");
    
    this.setBackgroundColor(2130706432);
    // Only this base view is added directly to the FrameLayout; everything else goes inside it.
    container = ((ImageSubView)tutorial.createView("base"));
    container.setEnabled(true);
    this.addView(container);
    
    views = tutorial.createView("title");
    ((TextView)views).setGravity(17);
    ((TextView)views).setText(LocalizedStrings.get("sum_title"));
    container.addView((View)views);
    
    views = tutorial.createView("message");
    ((TextView)views).setGravity(17);
    ((TextView)views).setText(LocalizedStrings.get("deck_modal1"));
    container.addView((View)views);
    
    /* HP */
    before_stat = Card.getStat(beforeDeck,(int) 0);
    // Index 0 feeds the HP row; indices 1 to 5 feed the MP, attack, defense, speed and int rows in
    // the same pattern.
    after_stat = Card.getStat(afterDeck,(int) 0);
    
    textField = (TextView)tutorial.createView("sum_hp");
    textField.setText(LocalizedStrings.get("sum_hp"));
    container.addView(textField);
    
    textField = (TextView)tutorial.createView("before_hp");
    textField.setGravity(Gravity.RIGHT);
    // The trailing space pads right-aligned digits off the field's edge; a stat of 120 shows as
    // "120 ".
    textField.setText(String.format("%d ", before_stat));
    container.addView(textField);
    
    views = tutorial.createView("right_hp");
    container.addView((ImageSubView)views);
    
    // Picks the styled field by direction: 150 before and 120 after takes down_hp, 120 to 150
    // takes up_hp, and equal values also take up_hp.
    if (before_stat > after_stat) {
    	textField = (TextView)tutorial.createView("down_hp");
    } else if (before_stat < after_stat) {
        textField = (TextView)tutorial.createView("up_hp");
    } else {
        textField = (TextView)tutorial.createView("up_hp");
    }
    textField.setGravity(Gravity.RIGHT);
    textField.setText(String.format("%d ", after_stat));
    container.addView(textField);
    
    /* MP */
    before_stat = Card.getStat(beforeDeck,(int) 1);
    after_stat = Card.getStat(afterDeck,(int) 1);
    
    textField = (TextView)tutorial.createView("sum_mp");
    textField.setText(LocalizedStrings.get("sum_mp"));
    container.addView(textField);
    
    textField = (TextView)tutorial.createView("before_mp");
    textField.setGravity(Gravity.RIGHT);
    textField.setText(String.format("%d ", before_stat));
    container.addView(textField);
    
    views = tutorial.createView("right_mp");
    container.addView((ImageSubView)views);
    
    if (before_stat > after_stat) {
    	textField = (TextView)tutorial.createView("down_mp");
    } else if (before_stat < after_stat) {
        textField = (TextView)tutorial.createView("up_mp");
    } else {
        textField = (TextView)tutorial.createView("up_mp");
    }
    textField.setGravity(Gravity.RIGHT);
    textField.setText(String.format("%d ", after_stat));
    container.addView(textField);
    
    /* Attack */
    before_stat = Card.getStat(beforeDeck,(int) 2);
    after_stat = Card.getStat(afterDeck,(int) 2);
    
    textField = (TextView)tutorial.createView("sum_atk");
    textField.setText(LocalizedStrings.get("sum_atk"));
    container.addView(textField);
    
    textField = (TextView)tutorial.createView("before_atk");
    textField.setGravity(Gravity.RIGHT);
    textField.setText(String.format("%d ", before_stat));
    container.addView(textField);
    
    views = tutorial.createView("right_atk");
    container.addView((ImageSubView)views);
    
    if (before_stat > after_stat) {
    	textField = (TextView)tutorial.createView("down_atk");
    } else if (before_stat < after_stat) {
        textField = (TextView)tutorial.createView("up_atk");
    } else {
        textField = (TextView)tutorial.createView("up_atk");
    }
    textField.setGravity(Gravity.RIGHT);
    textField.setText(String.format("%d ", after_stat));
    container.addView(textField);
    
    /* Defense */
    before_stat = Card.getStat(beforeDeck,(int) 3);
    after_stat = Card.getStat(afterDeck,(int) 3);
    
    textField = (TextView)tutorial.createView("sum_def");
    textField.setText(LocalizedStrings.get("sum_def"));
    container.addView(textField);
    
    textField = (TextView)tutorial.createView("before_def");
    textField.setGravity(Gravity.RIGHT);
    textField.setText(String.format("%d ", before_stat));
    container.addView(textField);
    
    views = tutorial.createView("right_def");
    container.addView((ImageSubView)views);
    
    if (before_stat > after_stat) {
    	textField = (TextView)tutorial.createView("down_def");
    } else if (before_stat < after_stat) {
        textField = (TextView)tutorial.createView("up_def");
    } else {
        textField = (TextView)tutorial.createView("up_def");
    }
    textField.setGravity(Gravity.RIGHT);
    textField.setText(String.format("%d ", after_stat));
    container.addView(textField);
    
    /* Speed */
    before_stat = Card.getStat(beforeDeck,(int) 4);
    after_stat = Card.getStat(afterDeck,(int) 4);
    
    textField = (TextView)tutorial.createView("sum_spd");
    textField.setText(LocalizedStrings.get("sum_spd"));
    container.addView(textField);
    
    textField = (TextView)tutorial.createView("before_spd");
    textField.setGravity(Gravity.RIGHT);
    textField.setText(String.format("%d ", before_stat));
    container.addView(textField);
    
    views = tutorial.createView("right_spd");
    container.addView((ImageSubView)views);
    
    if (before_stat > after_stat) {
    	textField = (TextView)tutorial.createView("down_spd");
    } else if (before_stat < after_stat) {
        textField = (TextView)tutorial.createView("up_spd");
    } else {
        textField = (TextView)tutorial.createView("up_spd");
    }
    textField.setGravity(Gravity.RIGHT);
    textField.setText(String.format("%d ", after_stat));
    container.addView(textField);
    
    /* Int */
    before_stat = Card.getStat(beforeDeck,(int) 5);
    after_stat = Card.getStat(afterDeck,(int) 5);
    
    textField = (TextView)tutorial.createView("sum_int");
    textField.setText(LocalizedStrings.get("sum_int"));
    container.addView(textField);
    
    textField = (TextView)tutorial.createView("before_int");
    textField.setGravity(Gravity.RIGHT);
    textField.setText(String.format("%d ", before_stat));
    container.addView(textField);
    
    views = tutorial.createView("right_int");
    container.addView((ImageSubView)views);
    
    if (before_stat > after_stat) {
    	textField = (TextView)tutorial.createView("down_int");
    } else if (before_stat < after_stat) {
        textField = (TextView)tutorial.createView("up_int");
    } else {
        textField = (TextView)tutorial.createView("up_int");
    }
    textField.setGravity(Gravity.RIGHT);
    textField.setText(String.format("%d ", after_stat));
    container.addView(textField);
    
    /*  Buttons */
    okButton = ((TouchButton)tutorial.createView("ok"));
    okButton.delegate = this;
    cancelButton = ((TouchButton)tutorial.createView("cancel"));
    cancelButton.delegate = this;
    container.addView(okButton);
    container.addView(cancelButton);
    // Arms the guard in onTouched so the first button touch is accepted.
    dismissing = false;
  }

  /**
   * Runs from ConfirmDelayRunnable once the exit animation has played. The listener must be called
   * before reset, because reset sets listener to null and the call would be skipped.
   */
  final void onConfirmed()
  {
    if (listener != null)
      listener.onViewShown(this);
    ViewGroup parent = (ViewGroup)getParent();
    if (parent != null)
      parent.removeView(this);
    dismissing = true;
    reset();
  }

  /**
   * Same sequence as onConfirmed but reports onViewHidden; reached from DismissDelayRunnable after
   * a cancel touch.
   */
  final void onDismissed()
  {
    if (listener != null)
      listener.onViewHidden(this);
    ViewGroup parent = (ViewGroup)getParent();
    if (parent != null)
      parent.removeView(this);
    dismissing = true;
    reset();
  }

  /**
   * Frees everything the constructor built. The null checks let it run twice without failing, and
   * the nulled fields make later onTouched and onAttachedToWindow calls skip the container.
   */
  public void reset()
  {
    if (container != null)
    {
      // The count is read once; nothing is removed inside the loop, so the indexes stay valid
      // until removeAllViews.
      int i = container.getChildCount();
      for (int j = 0; j != i; j++)
      {
        View child = container.getChildAt(j);
        // Only children that are ImageSubView instances get release(); the rest are only removed.
        if (child instanceof ImageSubView)
          ((ImageSubView)child).release();
      }
      container.removeAllViews();
      container.release();
    }
    if (okButton != null)
      okButton.recycle();
    if (cancelButton != null)
      cancelButton.recycle();
    listener = null;
    container = null;
    okButton = null;
    cancelButton = null;
    // Same file name given to TutorialLayout in the constructor.
    CsvLoader.releaseFile("i_card_deck_modal.csv");
  }

  @Override
  public void onTouched(View view)
  {
    // The assignment inside the condition sets dismissing and evaluates to true, so the first
    // touch passes and every later touch fails the first test.
    if ((dismissing == false) && (dismissing = true))
    {
      // A Handler built without arguments posts to the looper of the calling thread, the one
      // delivering the touch.
      Handler handler = new Handler();
      // The 200 ms delay equals the animation duration, so the callback runs as the fade-out ends.
      // A touch from any other view still sets dismissing but posts nothing.
      if (okButton == view)
        handler.postDelayed(new ConfirmDelayRunnable(this), 200L);
      else if (cancelButton == view)
        handler.postDelayed(new DismissDelayRunnable(this), 200L);
      if (container != null)
      {
        Rect rect = container.getRect();
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        // Shrinks to half size about the midpoint of getRect in pixels; integer division rounds
        // down, so a 401 by 300 rect pivots at 200, 150.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F, rect.width() / 2, rect.height() / 2);
        alphaAnimation.setDuration(200L);
        scaleAnimation.setDuration(200L);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        container.startAnimation(animationSet);
      }
    }
  }

  /**
   * Mirror of the exit animation: grows from half to full size while fading in each time the modal
   * is attached.
   */
  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if (container != null)
    {
      Rect rect = container.getRect();
      AnimationSet animationSet = new AnimationSet(true);
      AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
      ScaleAnimation scaleAnimation = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F, rect.width() / 2, rect.height() / 2);
      alphaAnimation.setDuration(200L);
      scaleAnimation.setDuration(200L);
      animationSet.addAnimation(alphaAnimation);
      animationSet.addAnimation(scaleAnimation);
      // Attached rather than started; with the default start time it begins on the first frame
      // drawn after attach.
      container.setAnimation(animationSet);
    }
  }

  /**
   * Returning true consumes every touch reaching the overlay, so views beneath it get none while
   * it is shown.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return true;
  }
}
