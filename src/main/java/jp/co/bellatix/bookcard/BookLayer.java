/*
 * GL renderer for the card book. It builds a horizontal strip of card pages from the i_book.csv
 * layout, scrolls the strip with a TouchScrollController and draws only the pages that intersect
 * the view. FlickListener records gestures in flickState. On the next frame onPreRender applies
 * that state by snapping to a page or stepping one page, advances the scroller by the elapsed
 * time, and moves the card layer and scroll bar to the new offset. Page changes are reported
 * through BookCallback. setScroller must be called before onSurfaceReady and onPreRender, because
 * both use the scroller without a null check.
 */
package jp.co.bellatix.bookcard;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.valvirio.card.ui.Card;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.TutorialLayout;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gesture.EaseOutPower;
import jp.co.bellatix.gesture.GestureCallback;
import jp.co.bellatix.gesture.TouchScrollController;
import jp.co.bellatix.gl.AbstractGLShader;
import jp.co.bellatix.gl.BaseGLComponent;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.ScrollIndicator;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

/**
 * 図鑑のレイヤーのモデル
 */
final class BookLayer extends GLRenderer
    implements Updatable {
  /**
   * Loads the layout, card rows, per-page row counts and label texts, and loads bitmaps on each
   * frame.
   */
  private BookCardRenderer model;
  /**
   * The left edge of its content bounds is the current pixel offset into the page strip.
   */
  TouchScrollController scroller;
  /**
   * Screen rect of the touch area; touch coordinates are made relative to its top-left corner
   * before hit tests.
   */
  Rect bounds;
  BookCallback callback;

  /**
   * Time of the previous frame in ms; 0 means no frame has run yet, so the first delta is 0.
   */
  private long lastTimeMillis;
  private GestureCallback flickListener;
  /**
   * pageWidth is the scroll frame width in pixels and pageCount is the number of card rows; both
   * stay 0 until onSurfaceReady.
   */
  private int pageWidth, pageCount;
  /**
   * Pending gesture set by FlickListener: empty for none, or FLICK_FINISHED, FLICK_TO_LEFT or
   * FLICK_TO_RIGHT. onPreRender consumes it and resets it to empty.
   */
  String flickState;
  /**
   * Last touch position in layer coordinates, read by both hit-test searches.
   */
  Point touchPoint;

  public BookLayer(Context context, Rect layoutRect) {
    super(context, layoutRect);
    pageCount = 0;
    lastTimeMillis = 0;
    flickState = "";
    touchPoint = new Point(0, 0);
    model = new BookCardRenderer(this);
    flickListener = new FlickListener(this);
  }

  /**
   * カードビューを更新します
   */
  private void refreshCards(){
    // Gives every card view its page and slot index, finding the views by the names assigned in
    // onSurfaceReady.
    BaseGLComponent cardLayer = getNamedView("card_layer");
    for(int p = 0; p < pageCount; p++){
      BaseGLComponent pageLayer = cardLayer.getNamedView("page" + p);
      for(int c = 0; c < APKExpansionFilesDownloaderActivitya.cardsPerPage; c++){
        BookCardItem view = (BookCardItem) pageLayer.getNamedView("card_view" + c);
        view.setCard(p, c);
      }
    }
  }

  /**
   * ページの状態をコールバックに通知します
   */
  void notifyPageState(boolean start) {
    // With start true, reports the nearest page as 1-based, the page count and that page's row
    // count. With start false, reports that scrolling stopped. Example: an offset of 2*pageWidth
    // reports page 3.
    if(start){
      int page = findNearestPage();
      if(callback != null) 
        callback.onCardProgress(page + 1, pageCount, (Integer) model.rowCounts.get(page));
    }else {
      if(callback != null) 
        callback.onScrollStopped();
    }
  }
  
  private void finishFlick() {
    
    // FLICK_FINISHED comes from a tap, touch start or touch cancel. It snaps to the nearest page
    // and reports progress; a direction instead targets the neighbouring page.
    if(flickState.equals("FLICK_FINISHED")) {
      snapToNearestPage();
      notifyPageState(true);
    } else{
      int page = findNearestPage();
      page = flickState.equals("FLICK_TO_LEFT") ? 1 + page : page;
      page = flickState.equals("FLICK_TO_RIGHT") ? page - 1 : page;
      
      // At either end the target overshoots by a fifth of a page. Example: with pageWidth 600,
      // page -1 gives -600+480 = -120, and page pageCount gives 120 past the last page's edge.
      int dst = pageWidth * page;
      dst = 0 > page ? (int)(dst + (pageWidth * 0.8f)) : dst;
      dst = pageCount <= page ? (int)(dst - (0.8f * pageWidth)) : dst;
      
      // Each animated scroll gets a fresh ease-out interpolator and lasts 300 ms.
      scroller.setInterpolator(new EaseOutPower());
      scroller.scrollTo(dst, 0, 300);
    }
  }
 
  private int findNearestPage() {
    // Linear search for the page whose left edge is nearest the scroll offset. Only a strictly
    // smaller distance replaces the best, so ties keep the lower index, and the result is 0 when
    // pageCount is 0. Example: width 600 and offset 1000 give distances 1000, 400 and 200, so page
    // 2 wins.
    double diff = Double.MAX_VALUE;
    int page = 0;
    double offset = scroller.getContentBounds().left;
    for(int index = 0; index < pageCount; index++){
      double dist = Math.abs(offset - (pageWidth * index));
      if(dist >= diff) 
        continue;

      page = index;
      diff = Math.abs(offset - (pageWidth * index));
    }

    return page;
  }

  private void snapToNearestPage() {
    int offset = findNearestPage() * pageWidth;
    scroller.setInterpolator(new EaseOutPower());
    
    // No animation is started when the offset is already aligned to the page.
    if(scroller.getContentBounds().left != offset){
      scroller.scrollTo(offset, 0, 300);
    }
  }

  /**
   * カードビューからCardを検索します
   */
  final Card findTouchedCard() {
    // Scans pages and slots in order. It returns onFinished of the first card view whose card area
    // contains touchPoint, or null if no view matches.
    BaseGLComponent cardLayer = getNamedView("card_layer");
    for(int p = 0; p < pageCount; p++){
      BaseGLComponent pageLayer = cardLayer.getNamedView("page" + p);
      for(int i = 0; i < APKExpansionFilesDownloaderActivitya.cardsPerPage; i++){
        BookCardItem view = (BookCardItem) pageLayer.getNamedView("card_view" + i);
        if(!view.isCardHit(touchPoint.x, touchPoint.y)) 
          continue;

        return view.onFinished();
      }
    }

    return null;
  }

  final BookCardItem findTouchedCardView() {
    // Same scan as findTouchedCard, but it uses the label hit test and returns the view itself,
    // for the press animation.
    BaseGLComponent cardLayer = getNamedView("card_layer");
    for(int p = 0; p < pageCount; p++){
      BaseGLComponent pageLayer = cardLayer.getNamedView("page" + p);
      for(int c = 0; c < APKExpansionFilesDownloaderActivitya.cardsPerPage; c++){
        BookCardItem view = (BookCardItem) pageLayer.getNamedView("card_view" + c);
        if(!view.isLabelHit(touchPoint.x, touchPoint.y)) 
          continue;

        return view;
      }
    }

    return null;
  }

  /**
   * Reports a scroll stop, then jumps with zero duration to the page's left edge.
   */
  public void scrollToOffset(int page) {
    notifyPageState(false);
    scroller.scrollTo(pageWidth * page, 0, 0);
  }

  public void setBounds(Rect rect) {
    bounds = rect;
  }

  public void setCallback(BookCallback callback) {
    this.callback = callback;
  }

  public void setScroller(TouchScrollController scroller) {
    this.scroller = scroller;
  }

  /**
   * Drawn after the base pass: first the intersecting pages, then the second binder image on top
   * of the cards, then the scroll bar. Each page and the binder get index 0 for this draw and are
   * then set to defaultVisibility.
   */
  @Override
  public void onPostDraw(AbstractGLShader shader, float[] mvpMatrix,
      float alpha) {
    final int VISIBLE = APKExpansionFilesDownloaderActivitya.defaultVisibility;
    PointF point = new PointF();
    RectF bounds = new RectF();
    GLView cardLayer = (GLView) getNamedView("card_layer");
    for(int c = 0; c < pageCount; c++){
      GLView pageLayer = (GLView) cardLayer.getNamedView("page" + c);
      pageLayer.getAbsolutePosition(point);
      // A page's test rect is its absolute position plus the whole card layer's width and height.
      bounds.set(point.x, 
          point.y, 
          point.x + cardLayer.getBoundsRect().width(), 
          point.y + cardLayer.getBoundsRect().height());
      if(!intersects(bounds)) 
        continue;

      cardLayer.getNamedView("page" + c).setIndex(0);
      // Pages are drawn with the card layer's transform matrix rather than mvpMatrix.
      cardLayer.getNamedView("page" + c).draw(shader, cardLayer.getTransformMatrix(), alpha);
      cardLayer.getNamedView("page" + c).setIndex(VISIBLE);
    }

    BaseGLComponent binderLayer = getNamedView("book_binder2");
    binderLayer.setIndex(0);
    binderLayer.draw(shader, mvpMatrix, alpha);
    binderLayer.setIndex(VISIBLE);

    BaseGLComponent scrollView = getNamedView("scroll_bar");
    scrollView.draw(shader, mvpMatrix, alpha);
  }

  /**
   * Clears the scroller and callback references, disposes the model if it is set, then runs the
   * base release.
   */
  @Override
  public void release() {
    scroller = null;
    callback = null;
    GlUtils.disposeIfNotNull(model);
    super.release();
  }

  @Override
  public void onPreRender() {
    super.onPreRender();

    // A gesture recorded since the last frame is applied once on this render pass and then
    // cleared.
    if(!TextUtils.equals(flickState, "")){
      finishFlick();
      flickState = "";
    }

    // delta is the wall-clock time since the previous frame. Example: frames at 1000 and 1016 ms
    // give 16.
    long delta;
    long time = System.currentTimeMillis();
    if(lastTimeMillis == 0)
      lastTimeMillis = time;
    delta = time - lastTimeMillis;
    lastTimeMillis = time;
    if(scroller != null)
      scroller.update(delta);

    model.loadBitmaps(delta);

    GLView cardLayer = (GLView) getNamedView("card_layer");
    // The card layer moves opposite to the offset. Example: offset 600 with pageWidth 600 puts it
    // at x -600, which shows page 1.
    cardLayer.setPositionXY(0 - scroller.getContentBounds().left, 0);
    ScrollIndicator scrollbar = (ScrollIndicator) getNamedView("scroll_bar");
    scrollbar.updatePosition(scroller.getContentBounds().left, 0);
  }

  @Override
  public void onSurfaceReady() {
    super.onSurfaceReady();

    // Builds the scene once the GL surface exists. A layout load failure is only logged, and setup
    // continues with whatever the model holds.
    TutorialLayout layout = new TutorialLayout("i_book.csv");
    try{
      model.loadLayout(layout);
    }catch(Exception ex){
      GlUtils.logError(this.getClass().getSimpleName(), ex);
    }
    // One page per card row.
    pageCount = model.cardRows.size();
    this.getTextureView().beginOpacityMode();
    
    ScrollLayout scrollBar = (ScrollLayout) layout.createView("book_scroll");
    scroller.setInverted(true);
    // Content starts as one page-wide frame at offset 0. The limits run from one page width before
    // the first page to pageCount widths. Example: width 600 and 5 pages give -600 to 3000.
    scroller.setContentBounds(new RectF(0, 
        scrollBar.getFrame().top, 
        scrollBar.getFrame().width(), 
        scrollBar.getFrame().bottom));
    scroller.setLimitBounds(new RectF(0 - scrollBar.getFrame().width(), 
        scrollBar.getFrame().top, 
        scrollBar.getFrame().width() * pageCount, 
        scrollBar.getFrame().bottom));
    scroller.setListener(flickListener);
    pageWidth = (int) scrollBar.getFrame().width();
    scroller.offsetContent(0, scroller.getContentBounds().top);

    addNamedView(layout.createGlImage("book_binder"), "book_binder");
    addNamedView(new GLView(), "card_layer");

    // binderRect is the binder image's bounds shifted by the scroll frame's origin. Page p is
    // placed at binderRect.left + p*pageWidth.
    Rect binderRect = new Rect(((GLView) getNamedView("book_binder")).getBoundsRect());
    binderRect.offset((int) scrollBar.getFrame().left, (int) scrollBar.getFrame().top);
    GLView cardLayer = (GLView) getNamedView("card_layer");
    cardLayer.setBoundsRect(new Rect(0, 
        0, 
        (int)scrollBar.getFrame().width() * pageCount, 
        (int)scrollBar.getFrame().height()));
    for(int p = 0; p < pageCount; p++){
      GLView pageLayer = new GLView();
      pageLayer.setViewRect((float) (binderRect.left + (pageWidth * p)), 
          (float) binderRect.top, 
          (float) binderRect.width(), 
          (float) binderRect.height());
      pageLayer.setIndex(8);
      // Ten card views per page, named card_view0 to card_view9. The lookups elsewhere loop up to
      // cardsPerPage, so that count has to match these names.
      for(int i = 0; i < 10; i++){
        BookCardItem cardView = new BookCardItem(model, i);
        pageLayer.addNamedView(cardView, "card_view" + i);
      }
      cardLayer.addNamedView(pageLayer, "page" + p);
    }

    // Scroll indicator spanning pageCount page widths, with a viewport one page wide.
    ScrollIndicator scrollView = new ScrollIndicator(new RectF (0, 
        scrollBar.getFrame().top, 
        scrollBar.getFrame().width() * pageCount, 
        scrollBar.getFrame().bottom), 
        new RectF(0, 
        scrollBar.getFrame().top, 
        scrollBar.getFrame().width(), 
        scrollBar.getFrame().bottom), 
        2);
    addNamedView(scrollView, "scroll_bar");
    addNamedView(new GLView(new Rect(RootViewController.getScreenRect())), "book_page_label");
    addNamedView(layout.createGlImage("book_binder2"), "book_binder2");
    getNamedView("book_binder2").setIndex(8);
    ((GLView)getNamedView("scroll_bar")).setPositionXY(binderRect.left, binderRect.top);
    this.getTextureView().endOpacityMode();
    layout.release();

    // Reports progress for page 1 and binds cards to their views. It then passes model.total to
    // onPageSelected, and passes the label texts to onBookLoaded when there are any.
    notifyPageState(true);
    refreshCards();
    if(callback != null) 
      callback.onPageSelected(model.total);
     
    if((model.labelTexts.size() > 0) && (callback != null)) 
      callback.onBookLoaded(model.labelTexts);
  }
}
