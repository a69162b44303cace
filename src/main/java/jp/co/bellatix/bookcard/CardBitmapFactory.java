/*
 * Renders card bitmaps a few at a time from a queue. start flattens the page rows into
 * pendingCards and schedules a timer task at 100 ms intervals after a 500 ms delay. Each tick
 * posts a call to generateNext on handler, which renders one card per call at the size given by
 * setSize. Finished bitmaps collect by card id until takeBitmaps hands them off; both methods are
 * synchronized so the swap cannot interleave with a put.
 */
package jp.co.bellatix.bookcard;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;

import com.valvirio.card.ui.Card;

import java.util.ArrayList;
import java.util.Timer;

import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

final class CardBitmapFactory implements Updatable
{
	private int nextIndex = 0;
	private int cardWidth;
	private int cardHeight;
	private static final String TAG = CardBitmapFactory.class.getSimpleName();
	private ArrayList pendingCards = new ArrayList();
	private SparseArray bitmaps = new SparseArray();
	private Timer timer = new Timer();
	/**
	 * Created on the constructing thread, so posted generateNext calls run on that thread's
	 * Looper; release sets it to null, which stops the timer task from posting.
	 */
	Handler handler = new Handler();

	/**
	 * Must be called before start or generateNext; otherwise the render rect is 0 by 0.
	 */
	public void setSize(int width, int height)
	{
		this.cardWidth = width;
		this.cardHeight = height;
	}

	/** 本bitmap生成メソッド */
	public void start(ArrayList cardRows)
	{
		int row = 0;
		int rowCount = cardRows.size();
		while (row < rowCount)
		{
			int col = 0;

			int colCount = ((ArrayList)cardRows.get(row)).size();
			while (col < colCount)
			{
				if (((ArrayList)cardRows.get(row)).get(col) != null)
				{
					this.pendingCards.add((Card)((ArrayList)cardRows.get(row)).get(col));//カード1枚分のデータ
				}
				col++;
			}
			row++;
		}
		this.timer.schedule(new CardBitmapTimerTask(this), 500L, 100L);
	}

	public synchronized boolean generateNext()
	{
        boolean flag = false;
        if(this.pendingCards == null)
            return false;
        // Once every card has been rendered the queue is cleared, and because nextIndex stays past
        // the end, later calls keep returning false.
        if (this.pendingCards.size() <= this.nextIndex)
        {
            this.pendingCards.clear();
            return false;
        }
        int cardId = ((Card)this.pendingCards.get(this.nextIndex)).cardId;
        Card item = (Card)this.pendingCards.get(this.nextIndex);
        this.bitmaps.put(cardId, item.renderBitmap(new Rect(0, 0, this.cardWidth, this.cardHeight)));
        this.nextIndex++;

        GlUtils.logInfo(TAG, "card_id=" + cardId + "を" + "Bimap生成");
        flag = true;
		return flag;

    }

	public synchronized SparseArray takeBitmaps()
	{
		SparseArray array = this.bitmaps;
		// The caller owns the returned array; new bitmaps go into a fresh one.
		this.bitmaps = new SparseArray();
		return array;
	}

	@Override
	public void release()
	{
		GlUtils.logInfo(TAG,"CardBitmapFactory");
			timer.cancel();
			timer = null;

			handler = null;

			// Setting pendingCards to null makes any generateNext call that is still posted return
			// false at once.
			if (this.pendingCards != null)
			{
				this.pendingCards.clear();
				this.pendingCards = null;
			}
			if (this.bitmaps != null)
			{
				int key = 0;

				while (key < this.bitmaps.size())
				{
					if ((this.bitmaps.get(key) != null) && (! ((Bitmap)this.bitmaps.get(key)).isRecycled()))
					{
						((Bitmap)this.bitmaps.get(key)).recycle();
					}
					key++;
				}
				this.bitmaps.clear();
				this.bitmaps = null;
			}
	}

}
