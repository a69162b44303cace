/*
 * Loads the card book's layout and textures, groups all cards into one list per page, and serves
 * these shared resources to BookCardItem through package-private fields and getCard/getBitmap.
 * loadLayout must run first. It fills the rectangles, paints, and base and silhouette textures,
 * tallies owned cards, starts the CardBitmapFactory and renders an initial batch. loadBitmaps is
 * then called repeatedly to turn the bitmaps the factory has finished into GL textures keyed by
 * card id. release frees the factory and every texture.
 */
package jp.co.bellatix.bookcard;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import com.valvirio.card.ui.Card;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.TutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

final class BookCardRenderer implements Updatable
{
	private GLRenderer host = null;
	private CardBitmapFactory bitmapFactory = new CardBitmapFactory();

	/**
	 * Number of cards, across all pages, whose count is non-zero; summed in loadLayout.
	 */
	public int total = 0;

	Rect areaLabelRect;
	Rect numberLabelRect;
	Paint numberPaint;
	Paint areaPaint;
	GLTexture cardBase;
	Rect silhouetteRect;
	Rect cardRect;

	/**
	 * One card list per page, in page order, as returned by Card.getCardsForPage.
	 */
	ArrayList cardRows = new ArrayList();
	/**
	 * For each page, how many of its cards have a count of zero.
	 */
	ArrayList rowCounts = new ArrayList();
	ArrayList cardBaseImages = new ArrayList();
	ArrayList silhouettes = new ArrayList();
	/**
	 * Maps a card id to its uploaded GLTexture; filled by loadBitmaps.
	 */
	SparseArray bitmaps = new SparseArray();
	/**
	 * Page numbers, as strings, of the pages where every card has a non-zero count.
	 */
	ArrayList labelTexts = new ArrayList();
	Card getCard(int row, int col)
	{
		// An out-of-range row or column yields null, e.g. row -1 or a col equal to the page size,
		// and BookCardItem treats null as an empty slot.
		if (row < 0 || this.cardRows.size() <= row || col < 0 || ((ArrayList)this.cardRows.get(row)).size() <= col)
		{
			return null;
		}
		return (Card)((ArrayList)this.cardRows.get(row)).get(col);
	}

	GLTexture getBitmap(int cardId)
	{
		return (GLTexture)this.bitmaps.get(cardId);
	}

	public BookCardRenderer(GLRenderer host)
	{
		super();
		this.host = host;
	}

	public void loadBitmaps(long currentTime)
	{
          this.host.getTextureView().beginOpacityMode();

          // takeBitmaps swaps out the factory's map, so each rendered bitmap is handed over once
          // and this loop owns what it receives.
          SparseArray localSparseArray = this.bitmapFactory.takeBitmaps();
          for (int k = 0; k < localSparseArray.size(); k++)
          {
            int n = localSparseArray.keyAt(k);
            GlUtils.logInfo("BOOK_THREAD", "key = ".concat(String.valueOf(n)));

            Bitmap localBitmap = (Bitmap)localSparseArray.get(n);
            try
            {
              // If texture creation fails, the card id is logged and that card gets no texture, so
              // its slot shows only the base.
              this.bitmaps.put(n, new GLTexture(localBitmap));
            }
            catch (Exception localException)
            {
              GlUtils.logInfo("BOOK_THREAD_Exception", "key=".concat(String.valueOf(n)));
              GlUtils.logError(getClass().getSimpleName(), localException);
            }
          }

          this.host.getTextureView().endOpacityMode();
      }


    /** 本読み込み */
    public void loadLayout(TutorialLayout paramDocument) {
        int cardBaseCount = APKExpansionFilesDownloaderActivitya.cardBaseCount;
        this.host.getTextureView().beginOpacityMode();
        int k = 0;
        while (k < cardBaseCount)
        {
            // Layout names are 1-based while list indices are 0-based: with three bases,
            // book_card_base1 to book_card_base3 land at indices 0 to 2.
            this.cardBaseImages.add(paramDocument.getBounds("book_card_base"+String.format("%d", Integer.valueOf(1 + k))));
            k++;
        }
        try
        {
          this.cardBase = new GLTexture("book_card_base.png");
        }
        catch (Exception localException)
        {
            GlUtils.logError(getClass().getSimpleName(), localException);
        }
        this.silhouetteRect = new Rect(((ImageSubView)paramDocument.createView("book_silhouette1")).getRect());
        this.cardRect = new Rect(paramDocument.getBounds("book_card1"));

        this.bitmapFactory.setSize(this.cardRect.width(), this.cardRect.height());
        ArrayList localArrayList1 = new ArrayList();
        localArrayList1.add(Integer.valueOf(0));
        localArrayList1.add(Integer.valueOf(5));
        // Silhouette numbers 0, 5 and excludedSilhouetteIndex have no image; a null placeholder
        // keeps each silhouette at the list index equal to its number, which BookCardItem reads
        // through silhouetteIndex.
        localArrayList1.add(Integer.valueOf(APKExpansionFilesDownloaderActivitya.excludedSilhouetteIndex));
        k = 0;
        while (k < cardBaseCount)
        {
          if (localArrayList1.indexOf(Integer.valueOf(k)) != -1){
                this.silhouettes.add(null);
                k++;
                continue;
          }
          GLTexture localGLTexture = null;
          try
          {
            localGLTexture = new GLTexture("book_silhouette"+String.format("%d", Integer.valueOf(k))+".png");
            localGLTexture.setViewRect(this.silhouetteRect.left, this.silhouetteRect.top, localGLTexture.getBoundsRect().width(), localGLTexture.getBoundsRect().height());
          }
          catch (Exception localException2)
          {
            localGLTexture = null;
            GlUtils.logError(getClass().getSimpleName(), localException2);
          }
          finally
          {
            // Adding in finally keeps the indices aligned even when loading throws, because a
            // failure adds null.
            this.silhouettes.add(localGLTexture);
          }
          k++;
        }

        HashMap localHashMap = paramDocument.describe("book_number_label1");
        Integer localInteger1 = Integer.valueOf((String)localHashMap.get("x"));
        Integer localInteger2 = Integer.valueOf((String)localHashMap.get("y"));
        Integer localInteger3 = Integer.valueOf((String)localHashMap.get("x"));
        Integer localInteger4 = Integer.valueOf((String)localHashMap.get("width"));
        k = localInteger3.intValue() + localInteger4.intValue();
        localInteger3 = Integer.valueOf((String)localHashMap.get("y"));
        localInteger4 = Integer.valueOf((String)localHashMap.get("height"));
        // describe returns x, y, width and height as strings, which are turned into right and
        // bottom edges, e.g. x=10, y=20, width=100, height=30 gives Rect(10, 20, 110, 50). k is
        // only a scratch value here.
        this.numberLabelRect = new Rect(localInteger1.intValue(), localInteger2.intValue(), k, localInteger4.intValue() + localInteger3.intValue());

        this.numberPaint = paramDocument.createTextPaint("book_number_label1");
        localHashMap = paramDocument.describe("book_area_label1");
        localInteger1 = Integer.valueOf((String)localHashMap.get("x"));
        localInteger2 = Integer.valueOf((String)localHashMap.get("y"));
        localInteger3 = Integer.valueOf((String)localHashMap.get("x"));
        localInteger4 = Integer.valueOf((String)localHashMap.get("width"));
        k = localInteger3.intValue() + localInteger4.intValue();
        localInteger3 = Integer.valueOf((String)localHashMap.get("y"));
        localInteger4 = Integer.valueOf((String)localHashMap.get("height"));
        this.areaLabelRect = new Rect(localInteger1.intValue(), localInteger2.intValue(), k, localInteger4.intValue() + localInteger3.intValue());

        this.areaPaint = paramDocument.createTextPaint("book_area_label1");
        // k and localArrayList1 are reused here: they now hold the page count and the full card
        // list that is passed to every getCardsForPage call, with pages numbered from 1 through
        // the count inclusive.
        k = Card.getPageCount();
        localArrayList1 = Card.getAllCards();
        int l = 1;
        while (l <= k)
        {
          ArrayList localArrayList2 = Card.getCardsForPage(l, localArrayList1);
          this.cardRows.add(localArrayList2);

          int i1 = localArrayList2.size();
          int i2 = 0;
          int i3 = 0;
          while (i3 < i1)
          {
            if (((Card)localArrayList2.get(i3)).getCount() != 0)
            {
              i2++;
              this.total++;
            }
            i3++;
          }
          if (i1 == i2)
            this.labelTexts.add(String.format("%d", Integer.valueOf(l)));

          // For example, a page of 9 cards with 7 owned adds 7 to total, records 2 here and adds
          // no page label.
          this.rowCounts.add(Integer.valueOf(i1 - i2));
          l++;
        }
          // The factory starts only after every page is in cardRows, because start copies their
          // cards into its queue.
          this.bitmapFactory.start(this.cardRows);
          // These cards are rendered synchronously on this thread; the timer-driven posts render
          // the rest, starting 500 ms after start.
          for (int j = 0; j < APKExpansionFilesDownloaderActivitya.initialBitmapCount; j++)
          {
            this.bitmapFactory.generateNext();
          }

           this.host.getTextureView().endOpacityMode();
	}

	@Override
	public void release()
	{
		GlUtils.disposeIfNotNull(this.bitmapFactory);
		GlUtils.disposeIfNotNull(this.cardBase);
		this.cardBase = null;
		for (int i = 0; i < this.silhouettes.size(); i++)
		{
			GlUtils.disposeIfNotNull((GLTexture)this.silhouettes.get(i));
		}
		this.silhouettes.clear();
		for (int i = 0; i < this.bitmaps.size(); i++)
		{
			GlUtils.disposeIfNotNull((GLTexture)this.bitmaps.valueAt(i));
		}
		this.bitmaps.clear();
		this.host = null;
	}
}
