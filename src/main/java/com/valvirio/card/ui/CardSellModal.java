/*
 * Full-screen modal listing cards to sell. The constructor builds it all from a layout CSV: a
 * total price, one tappable row per card in a scroll view, scroll arrows, and OK and Cancel
 * buttons. rows and sellCards are filled in the same order, so a tapped row's index picks its card
 * into selectedCard. Button and row taps post a runnable after 200 ms; the OK path reaches
 * notifyConfirmed, which tells callback and then removes and releases the modal. Attaching to a
 * parent plays a 200 ms fade-and-grow animation.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.config.dialog.ViewListener;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fentevan.payment.RootViewController;

public class CardSellModal extends FrameLayout implements ScrollListener, ButtonDelegate
{
  private ImageSubView baseFrame;
  private TouchButton okButton;
  private TouchButton cancelButton;
  private ScrollLayout scrollView;
  private ImageSubView upArrow;
  private ImageSubView downArrow;
  /**
   * Parallel to rows: entry i of rows is the button for entry i of this list.
   */
  private ArrayList<Card> sellCards;
  private ArrayList<TouchButton> rows;
  /**
   * Card whose row was tapped; null until then, and cleared again by release.
   */
  public Card selectedCard;
  /**
   * Told of the outcome by notifyConfirmed or notifyListener; release nulls it so no later notice
   * goes out.
   */
  public ViewListener callback;
  
  static
  {
    APKExpansionFilesDownloaderActivitya.initialize();
  }
  
  public static CardSellModal create(Context context, ArrayList cards)
  {
    CardSellModal sellModal = new CardSellModal(context, cards);
    
    return sellModal;
  }
  
  public CardSellModal(Context context, ArrayList cards)
  {
    super(context);
    Rect sceneRect = RootViewController.getScreenRect();
    // Without a screen rect the constructor stops here and no view fields are set.
    if (sceneRect == null) {
      return;
    }
    FrameLayout.LayoutParams layoutParams = ResourceUtil.createLayoutParamsFromRect(sceneRect);
    setLayoutParams(layoutParams);
    TutorialLayout tutorialLayout = new TutorialLayout("i_card_sell_modal.csv");
    
    setBackgroundColor(Color.alpha(127));
    baseFrame = ((ImageSubView)tutorialLayout.createView("base"));
    baseFrame.setEnabled(true);
    addView(baseFrame);
    
    sellCards = new ArrayList(cards);
    selectedCard = null;
    
    TextView priceLabel = (TextView)tutorialLayout.createView("sell_sum");
    // 17 is Gravity.CENTER; the 5 used for the row labels is Gravity.RIGHT.
    priceLabel.setGravity(17);
    
    int sumPrice = Card.getStat(cards, 7);
    priceLabel.setText(String.format("%s %d%s", new Object[] {LocalizedStrings.get("sell_sum"), Integer.valueOf(sumPrice), LocalizedStrings.get("money")}));
    baseFrame.addView(priceLabel);
    
    scrollView = ((ScrollLayout)tutorialLayout.createView("scroll"));
    scrollView.scrollListener = this;
    baseFrame.addView(scrollView);
    
    rows = new ArrayList();
    
    // One bitmap is loaded once and shared by every row button.
    Bitmap previewImage = tutorialLayout.loadButtonBitmap("card_base");
    float height = 0.0F;
    for (Iterator iterator = cards.iterator(); iterator.hasNext();)
    {
      Card card = (Card)iterator.next();
      
      TouchButton rowButton = (TouchButton)tutorialLayout.createButtonWithImage("card_base", previewImage);
      FrameLayout.LayoutParams rowLayout = (FrameLayout.LayoutParams)rowButton.getLayoutParams();
      
      // A row without layout params is still added, but it does not advance height.
      if (rowLayout != null)
      {
        float h = rowLayout.height;
        // Rows are stacked by putting each top margin at the total height so far; three rows 40
        // high start at 0, 40 and 80, and the content height becomes 120.
        rowLayout.topMargin = ((int)height);
        rowLayout.bottomMargin = (rowLayout.topMargin + (int)h);
        rowButton.setLayoutParams(rowLayout);
        
        height += h;
      }
      rowButton.pressedScale = 1.0F;
      rowButton.delegate = this;
      scrollView.addView(rowButton);
      
      ImageSubView thumbView = (ImageSubView)tutorialLayout.createView("card_image");
      thumbView.setImage(card.getImageName(), false);
      rowButton.addView(thumbView);
      
      TextView nameLabel = (TextView)tutorialLayout.createView("card_name");
      nameLabel.setText(card.name);
      rowButton.addView(nameLabel);
      
      TextView levelLabel = (TextView)tutorialLayout.createView("card_lv");
      levelLabel.setGravity(5);
      levelLabel.setText(String.format("%d ", new Object[] {Integer.valueOf(card.level)}));
      rowButton.addView(levelLabel);
      
      TextView priceLabel2 = (TextView)tutorialLayout.createView("card_sell");
      priceLabel2.setGravity(5);
      priceLabel2.setText(String.format("%d%s ", new Object[] {Integer.valueOf(card.sellPrice), LocalizedStrings.get("money")}));
      rowButton.addView(priceLabel2);
      
      rows.add(rowButton);
    }
    // Content height is the sum of the row heights, and updateScrollArrows compares against it.
    scrollView.setContentSize(0.0F, height);
    
    upArrow = ((ImageSubView)tutorialLayout.createView("up"));
    baseFrame.addView(upArrow);
    downArrow = ((ImageSubView)tutorialLayout.createView("down"));
    baseFrame.addView(downArrow);
    
    okButton = ((TouchButton)tutorialLayout.createView("ok"));
    okButton.delegate = this;
    cancelButton = ((TouchButton)tutorialLayout.createView("cancel"));
    cancelButton.delegate = this;
    baseFrame.addView(okButton);
    baseFrame.addView(cancelButton);
    
    // Sets the arrows to match the starting offset.
    updateScrollArrows();
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Consumes every touch, so nothing beneath the full-screen modal reacts.
    return true;
  }
  
  @Override
  public void onTouched(View sender)
  {
    boolean handled = false;
    
    // A Handler made here posts to the current thread's looper; each action runs 200 ms after the
    // tap.
    Handler handler = new Handler();
    if (okButton == sender)
    {
      handler.postDelayed(new CardSellDismissTask(this), 200L);
      handled = true;
    }
    else if (cancelButton == sender)
    {
      handler.postDelayed(new ShowRunnable(this), 200L);
      handled = true;
    }
    else
    {
      for (int i = 0; i < rows.size(); i++)
      {
        TouchButton rowButton = (TouchButton)rows.get(i);
        if (rowButton == sender)
        {
          // Index i is valid in sellCards because both lists were built from the same cards in the
          // same order.
          selectedCard = ((Card)sellCards.get(i));
          
          handler.postDelayed(new HideRunnable(this), 200L);
          handled = true;
        }
      }
    }
    // The shrink-and-fade runs only when no button or row matched the sender.
    if ((!handled) && (baseFrame != null))
    {
      Rect frameRect = baseFrame.getRect();
      AnimationSet animationSet = new AnimationSet(true);
      AlphaAnimation alphaData = new AlphaAnimation(1.0F, 0.0F);
      // The pivot is the frame's centre in pixels, for example (200, 150) for a 400 by 300 frame.
      ScaleAnimation scaleData = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F, frameRect.width() / 2, frameRect.height() / 2);
      
      alphaData.setDuration(200L);
      scaleData.setDuration(200L);
      animationSet.addAnimation(alphaData);
      animationSet.addAnimation(scaleData);
      baseFrame.startAnimation(animationSet);
    }
  }
  
  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    
    // Animates only once the modal has a parent and the constructor has built the frame.
    if (getParent() == null) {
      return;
    }
    if (baseFrame == null) {
      return;
    }
    Rect frameRect = baseFrame.getRect();
    AnimationSet animationSet = new AnimationSet(true);
    AlphaAnimation alphaData = new AlphaAnimation(0.0F, 1.0F);
    ScaleAnimation scaleData = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F, frameRect.width() / 2, frameRect.height() / 2);
    
    alphaData.setDuration(200L);
    scaleData.setDuration(200L);
    animationSet.addAnimation(alphaData);
    animationSet.addAnimation(scaleData);
    baseFrame.startAnimation(animationSet);
  }
  
  public void release()
  {
    // Children are detached before they are released.
    removeAllViews();
    callback = null;
    if (baseFrame != null) {
      baseFrame.release();
    }
    if (scrollView != null) {
      scrollView.reset();
    }
    if (upArrow != null) {
      upArrow.release();
    }
    if (downArrow != null) {
      downArrow.release();
    }
    if (sellCards != null) {
      sellCards.clear();
    }
    if (rows != null)
    {
      for (TouchButton rowButton : rows) {
        if (rowButton != null) {
          rowButton.recycle();
        }
      }
      rows.clear();
    }
    if (okButton != null) {
      okButton.recycle();
    }
    if (cancelButton != null) {
      cancelButton.recycle();
    }
    baseFrame = null;
    scrollView = null;
    upArrow = null;
    downArrow = null;
    sellCards = null;
    rows = null;
    selectedCard = null;
    okButton = null;
    cancelButton = null;
    
    CsvLoader.releaseFile("i_card_sell_modal.csv");
  }
  
  final void notifyConfirmed()
  {
    // The callback runs while selectedCard is still set; release clears it afterwards.
    if (callback != null) {
      callback.onViewShown(this);
    }
    ResourceUtil.removeFromParent(this);
    
    release();
  }
  
  void notifyListener(boolean modalResult)
  {
    // onViewHidden is sent only for a false result; a true result just closes the modal.
    if ((callback != null) && (!modalResult)) {
      callback.onViewHidden(this);
    }
    ResourceUtil.removeFromParent(this);
    
    release();
  }
  
  @Override
  public void onScrollStart(ScrollLayout layout)
  {
    // Arrows are refreshed only when scrolling starts; the other scroll callbacks do nothing.
    updateScrollArrows();
  }
  
  @Override
  public void onScrollUpdate(ScrollLayout layout) {}
  
  @Override
  public void onFling(ScrollLayout layout, boolean forward) {}
  
  @Override
  public void onScrollFinished(ScrollLayout layout) {}
  
  private void updateScrollArrows()
  {
    int alpha = APKExpansionFilesDownloaderActivitya.activeAlpha;
    int limit = APKExpansionFilesDownloaderActivitya.inactiveAlpha;
    // The up arrow dims at the top, when the offset is 0 or less.
    if (scrollView.getContentOffsetY() <= 0) {
      upArrow.setAlpha(limit);
    } else {
      upArrow.setAlpha(alpha);
    }
    // The down arrow dims once the visible bottom reaches the content end: content 120, frame 80
    // and offset 40 give 40 + 80 >= 120.
    if (scrollView.getContentOffsetY() + scrollView.getFrame().height() >= scrollView.getContentSize().height()) {
      downArrow.setAlpha(limit);
    } else {
      downArrow.setAlpha(alpha);
    }
  }
}
