/*
 * Root layout of the card book screen. pauseAll builds everything: the network request and its
 * listener, a MenuView that takes raw touches and also scrolls the book layer, the GL BookLayer
 * inside a BookPageView, and the Android overlays laid out from i_book.csv. The GL and touch code
 * calls back through BookCallbackImpl and its runnables, which post to this view's Handler.
 * release tears the screen down and sets the handler to null so later callbacks are dropped.
 */
package jp.co.bellatix.bookcard;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.card.ui.Card;
import com.valvirio.card.ui.CardStatusView;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.NumberImageView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gesture.TouchAreaView;
import jp.co.bellatix.view.GlUtils;

public final class GLBookView extends BaseLayout {
  /**
   * BackButtonListener checks touches against this exact instance.
   */
  TouchButton backButton;
  /**
   * Receives raw touches from BookTouchListener and is also the book layer's
   * TouchScrollController.
   */
  MenuView tracker;
  BookLayer bookLayer;
  private FrameLayout bookContainer;
  private BookPageView bookView;
  /**
   * Last ready response for request type 55, set by BookNetListener and passed to the popup.
   */
  HashMap responseData;
  /**
   * Created on the first popup and reused after that.
   */
  CardStatusView popupCard;
  ImageSubView incompleteView, congratulationsView, completeImageView, leftArrow, rightArrow;
  BookCompleteView popupView;
  TextView pageLabel;

  /**
   * Created on the thread that runs the constructor, where every posted runnable then runs; null
   * after release.
   */
  Handler handler;
  private GameConnection bookRequest;
  NumberImageView incompleteNumber;
  private InfoView infoText;
  private ActionCallback actionCallback;
  private HuntListener responseListener = new BookNetListener(this);
  private ButtonDelegate backListener;
  private BookCallback bookCallback;
  private View.OnTouchListener touchListener;

  static {
    APKExpansionFilesDownloaderActivitya.init();
  }

  public GLBookView(Context ctx, ActionCallback callback) {
    super(ctx);
    backListener = new BackButtonListener(this);
    bookCallback = new BookCallbackImpl(this);
    touchListener = new BookTouchListener(this);
    popupCard = null;
    handler = new Handler();
    actionCallback = callback;
  }

  /**
   * The first call creates and adds the status view. Later calls rebind the card, set visibility 0
   * and re-enable the view. It shares the instance lock with setBookPages.
   */
  synchronized void showCardPopup(Card model) {
    if(popupCard == null) {
      popupCard = new CardStatusView(getContext(), model, new HideOnClickListener(this));
      addView(popupCard);
    } else{
      popupCard.bindCard(model);
      popupCard.setVisibility(0);
      popupCard.setEnabled(true);
    }
  }

  /**
   * Sends the label list as the book-complete request; results arrive at responseListener.
   * bookRequest exists only after pauseAll.
   */
  synchronized void setBookPages(ArrayList labels) {
    bookRequest.requestBookComplete(labels);
    bookRequest.retryOrSave();
  }

  /**
   * The scroller and callback are attached before the renderer is handed to BookPageView, because
   * BookLayer.onSurfaceReady uses the scroller without a null check.
   */
  @Override
  public void pauseAll() {
    final int INVISIBLE = APKExpansionFilesDownloaderActivitya.defaultVisibility;
    
    super.pauseAll();
    GlUtils.logFatal("GLBookView");

    bookRequest = new GameConnection();
    bookRequest.listener = responseListener;

    tracker = new MenuView(this, getContext());
    bookLayer = new BookLayer(getContext(), RootViewController.getScreenRect());
    bookLayer.setScroller(tracker);
    bookLayer.setCallback(bookCallback);
    bookView = new BookPageView(getContext(), bookLayer);
    addView(bookView);

    // Same layout file that BookLayer reads.
    TutorialLayout xml = new TutorialLayout("i_book.csv");
    infoText = new InfoView(getContext());
    infoText.setText(LocalizedStrings.get("info_book"));
    addView(infoText);
    backButton = (TouchButton) xml.createView("back");
    backButton.setDelegate(backListener);
    addView(backButton);

    bookContainer = new FrameLayout(getContext());
    bookContainer.setLayoutParams(ResourceUtil.createLayoutParamsFromRect(xml.getBounds("book_binder")));
    addView(bookContainer);
    congratulationsView = (ImageSubView) xml.createView("book_congratulations");
    congratulationsView.setVisibility(INVISIBLE);
    bookContainer.addView(congratulationsView);
    incompleteView = (ImageSubView) xml.createView("book_incomplete");
    incompleteView.setVisibility(INVISIBLE);
    bookContainer.addView(incompleteView);
    completeImageView = (ImageSubView) xml.createView("book_complete_image");
    completeImageView.setVisibility(INVISIBLE);
    bookContainer.addView(completeImageView);
    incompleteNumber = (NumberImageView) xml.createView("book_incomplete_number");
    incompleteNumber.setVisibility(INVISIBLE);
    bookContainer.addView(incompleteNumber);
    pageLabel = (TextView) xml.createView("book_page_label");
    // Shows 1/1 until the first progress update replaces it.
    pageLabel.setText(String.format("%d/%d", 1, 1));
    bookContainer.addView(pageLabel);
    leftArrow = (ImageSubView) xml.createView("book_left");
    bookContainer.addView(leftArrow);
    rightArrow = (ImageSubView) xml.createView("book_right");
    bookContainer.addView(rightArrow);

    // The touch area is the scroll frame moved by the binder's origin. The same rect goes to the
    // book layer so that touch points can be made relative to it. Example: binder at (100,50) and
    // scroll frame at (20,30) give an area starting at (120,80).
    TouchAreaView bookFrame = new TouchAreaView(getContext());
    Rect binderFrame = xml.getBounds("book_binder");
    Rect scrollFrame = xml.getBounds("book_scroll");
    scrollFrame.offset(binderFrame.left, binderFrame.top);
    bookFrame.setLayoutRect(scrollFrame);
    bookFrame.setOnTouchListener(touchListener);
    addView(bookFrame);
    bookLayer.setBounds(scrollFrame);
    xml.release();
    popupView = new BookCompleteView(getContext());
    popupView.setVisibility(INVISIBLE);
    addView(popupView);
    GlUtils.logFatal("GLBookView");
  }

  @Override
  public void release() {
    if(popupCard != null){
      popupCard.release();
      popupCard = null;
    }

    // The action callback runs at most once, at release, and is then cleared.
    if(actionCallback != null){
      actionCallback.execute();
      actionCallback = null;
    }

    // With the handler null, BookCallbackImpl drops events that arrive later; the GL views are
    // disposed after the base release.
    handler = null;
    super.release();
    GlUtils.disposeIfNotNull(tracker);
    GlUtils.disposeIfNotNull(bookView);
    if(leftArrow != null)
      leftArrow.release();
    
    leftArrow = null;

    if(rightArrow != null)
      rightArrow.release();
    
    rightArrow = null;

    if(congratulationsView != null)
      congratulationsView.release();
    
    congratulationsView = null;

    if(incompleteView != null)
      incompleteView.release();
    incompleteView = null;

    if(completeImageView != null)
      completeImageView.release();
    completeImageView = null;

    if(incompleteNumber != null)
      incompleteNumber.release();
    incompleteNumber = null;

    if(backButton != null){
      backButton.recycle();
    }
    backButton = null;
    
    if(infoText != null)
      infoText.release();

    infoText = null;
    if(bookRequest != null)
      bookRequest.clearState();

    bookRequest = null;
  }
}
