/*
 * Gesture callback for the book layer. It turns scroll and touch phases into BookLayer.flickState,
 * which onPreRender consumes on the next frame, and it handles card presses. onTouchUp hit-tests
 * labels and scales the pressed card view up, and a scroll, double tap, touch start or touch
 * cancel scales it back through animateCardBounce. onShowPress hit-tests cards and asks for a
 * popup for cards with a negative state. Touch phases are also forwarded to the scroll bar
 * indicator.
 */
package jp.co.bellatix.bookcard;

import android.view.MotionEvent;

import com.valvirio.card.ui.Card;
import jp.co.bellatix.gesture.GestureCallback;
import jp.co.bellatix.gl.GLScaleAnimation;
import jp.co.bellatix.gl.ScrollIndicator;
import jp.co.bellatix.view.GlUtils;

class FlickListener implements GestureCallback {
  final BookLayer layer;
  /**
   * Card view scaled up by the last onTouchUp; a scroll clears it after scaling it back.
   */
  private BookCardItem pressedCard;

  FlickListener(BookLayer layer) {
    this.layer = layer;
    pressedCard = null;
  }

  /**
   * Scales the pressed view from 1.2 to 1.0 on both axes about its centre over 200 ms and keeps
   * the end state. Does nothing when no view is pressed.
   */
  private void animateCardBounce() {
    if(pressedCard == null) 
      return;

    GLScaleAnimation ani = new GLScaleAnimation(1.2f, 
        1, 
        1.2f, 
        1.0f, 
        GLScaleAnimation.relativeToSelf, 
        0.5f, 
        GLScaleAnimation.relativeToSelf, 
        0.5f);
    ani.setDuration(200);
    ani.setFillAfter(true);
    pressedCard.startAnimation(ani);
  }

  @Override
  public void onFling(MotionEvent event) {
  }

  @Override
  public void onLongPress() {
  }

  @Override
  public void onScroll(float dx, float dy) {
    // Every scroll first reports a scroll stop through the layer.
    layer.notifyPageState(false);

    // A positive dx steps to the next page index. Zero or negative dx steps to the previous index.
    if(dx > 0)
      layer.flickState = "FLICK_TO_LEFT";
    else{
      layer.flickState = "FLICK_TO_RIGHT";
    }
    animateCardBounce();
    pressedCard = null;
  }

  @Override
  public void onShowPress(MotionEvent e) {

    // Events with exactly two pointers are ignored. Otherwise the touch is converted to layer
    // coordinates for the card hit test.
    if(e.getPointerCount() != 2){
      layer.touchPoint.set((int) (e.getX() - layer.bounds.left), 
          (int) (e.getY() - layer.bounds.top));

      GlUtils.logInfo("CardTouch", "touch_down=" + 
          layer.touchPoint.toString());

      Card model = layer.findTouchedCard();
      if(model == null) 
        return ;
      
      // Once a card is hit, the scroller's tap handling is turned off and the card is marked. A
      // popup is requested only when a callback exists and the card's state is negative.
      layer.scroller.setTapEnabled(false);
      model.markTouched();
      if(layer.callback == null 
          || model.getState() >= 0) 
        return;

      layer.callback.onCardPopup(model);
    }
  }

  @Override
  public boolean onTouch(MotionEvent event) {
        return false;
  }
  
  @Override
  public void onDoubleTap(MotionEvent e) {
    // Two-pointer double taps are ignored.
    if(e.getPointerCount() == 2) 
      return;

    animateCardBounce();
  }
  
  @Override
  public void onTap() {
    // A tap ends the flick, so the next frame snaps to the nearest page.
    layer.flickState = "FLICK_FINISHED";
    ((ScrollIndicator)layer.getNamedView("scroll_bar")).onFinished();
  }

  @Override
  public void onTouchCancel(MotionEvent e) {
    layer.flickState = "FLICK_FINISHED";
    ((ScrollIndicator)layer.getNamedView("scroll_bar")).onTouchCancel(e);
    // Only cancels with fewer than two pointers scale the pressed card back; touch start does so
    // only with two or more pointers.
    if(e.getPointerCount() < 2) 
      animateCardBounce();
  }

  @Override
  public void onTouchMove(MotionEvent event) {
    ((ScrollIndicator)layer.getNamedView("scroll_bar")).onTouchMove(event);
  }

  @Override
  public void onTouchStart(MotionEvent e) {
    layer.flickState = "FLICK_FINISHED";
    ((ScrollIndicator)layer.getNamedView("scroll_bar")).onTouchStart(e);
    if(e.getPointerCount() >= 2)
      animateCardBounce();
  }

  @Override
  public void onTouchUp(MotionEvent e) {
    // Events with more than two pointers are ignored.
    if(e.getPointerCount() > 2) 
      return;
    layer.touchPoint.set((int) (e.getX() - layer.bounds.left), 
        (int) (e.getY() - layer.bounds.top));
    // The label hit test picks the view that gets the scale-up animation.
    pressedCard = layer.findTouchedCardView();
    if(pressedCard == null){
      return;
    }
    
    GLScaleAnimation ani = new GLScaleAnimation(1.0f, 
        1.2f, 
        1, 
        1.2f, 
        GLScaleAnimation.relativeToSelf, 
        0.5f, 
        GLScaleAnimation.relativeToSelf, 
        0.5f);
    ani.setDuration(200);
    ani.setFillAfter(true);
    pressedCard.startAnimation(ani);
  }
}
