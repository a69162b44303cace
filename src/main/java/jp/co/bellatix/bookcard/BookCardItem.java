/*
 * Draws one slot of a card book page in GL and answers touches on it. The owning BookCardRenderer
 * supplies everything shared: slot rectangles, label paints, the base texture, silhouettes and
 * per-card textures. setCard looks up a card by row and column and only marks the labels stale;
 * the next updateAnimation pass rewrites them. For a non-null card, drawWithState paints the base
 * and then either the silhouette (count of zero or less) or the card texture once it has been
 * uploaded.
 */
package jp.co.bellatix.bookcard;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.LocalizedStrings;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.StoreInfo;
import jp.co.bellatix.gl.AbstractGLShader;
import jp.co.bellatix.gl.BitmapTextView;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.GLView;
import jp.co.bellatix.gl.TextureShader;

final class BookCardItem extends GLView
{
	private Card card;
	private RectF hitRect; //タッチ領域用
	private PointF touchPoint = new PointF();
    private BookCardRenderer owner;
    /**
     * Set by setCard and cleared by updateAnimation, so the labels are rebuilt once per card
     * change rather than on every frame.
     */
    private boolean needsUpdate = false; //描画毎の値保持用

    public BookCardItem(BookCardRenderer localBookCardRenderer, int index)
    {
      this.hitRect = new RectF();
      this.owner = localBookCardRenderer;

      // index picks this slot's base rectangle from the list that loadLayout fills, so loadLayout
      // must run first and index must be below that list's size.
      Rect localRect1 = (Rect)localBookCardRenderer.cardBaseImages.get(index);
      this.setViewRect((float)localRect1.left, (float)localRect1.top, (float)localRect1.width(), (float)localRect1.height());

      BitmapTextView localBitmapTextView1 = new BitmapTextView(RootViewController.getAppContext());
      localBitmapTextView1.setPaint(localBookCardRenderer.numberPaint);
      localBitmapTextView1.setGravity(17);
      localBitmapTextView1.setBoundsRect(localBookCardRenderer.numberLabelRect);
      // updateAnimation finds both labels by these names, so the strings must match.
      this.addNamedView(localBitmapTextView1, "number_label");

      BitmapTextView localBitmapTextView2 = new BitmapTextView(RootViewController.getAppContext());
      localBitmapTextView2.setPaint(localBookCardRenderer.areaPaint);
      localBitmapTextView2.setGravity(17);
      localBitmapTextView2.setBoundsRect(localBookCardRenderer.areaLabelRect);
      this.addNamedView(localBitmapTextView2, "area_label");
    }

	private boolean hasCard()
	{
		return (this.card != null) && (this.card.getCount() > 0);
	}

	public Card onFinished()
	{
		return this.card;
	}

	@Override
	protected void updateAnimation(long animationTime)
	{
		super.updateAnimation(animationTime);
		if (this.needsUpdate)
		{
			this.needsUpdate = false;
			// Labels are filled only for a card whose count is above zero; a missing card or one
			// with a zero count clears both labels.
			if ((this.card != null) && hasCard())
			{
 	            // The number label is the localized prefix followed by the card id padded to six
 	            // digits, e.g. id 42 becomes the prefix plus 000042.
 	            if (getNamedView("number_label") != null && this.card != null)
	            {
					((BitmapTextView)getNamedView("number_label")).setSingleText(String.format("%s%06d", LocalizedStrings.get("book_cardNumber"), this.card.cardId), null);
					// For the GPEN store the first space becomes a line break, e.g. "Japan Tokyo"
					// shows as "Japan" over "Tokyo"; otherwise the name is passed unchanged.
					if(StoreInfo.getStoreName() == "GPEN")
					{
						//国/地域とエリア名を別々に改行表示
						((BitmapTextView)getNamedView("area_label")).setText(this.card.areaName.replaceFirst(" ", "\n"), null, -1);
					}
					else
					{
						((BitmapTextView)getNamedView("area_label")).setText(this.card.areaName, null, 6);
					}
 	            }
			}
			else
			{
				((BitmapTextView)getNamedView("number_label")).setSingleText("", null);
				((BitmapTextView)getNamedView("area_label")).setSingleText("", null);
			}
		}
	}

	@Override
	public void drawWithState(TextureShader shader, float[] parentTransform, float parentAlpha)
	{
		super.drawWithState(shader, parentTransform, parentAlpha);

		Rect bounds = getBoundsRect();

		// Without a card nothing is drawn beyond what super.drawWithState drew; a card with a zero
		// count shows the base plus its silhouette instead of the card image.
		if (this.card == null);
        else if (!hasCard()){
            this.owner.cardBase.setScreenSize(bounds.width(), bounds.height());
            this.owner.cardBase.draw((AbstractGLShader) shader, this.getTransformMatrix(), parentAlpha);

            GLTexture silhouette = (GLTexture)this.owner.silhouettes.get(this.card.silhouetteIndex);

            silhouette.setScreenSize(this.owner.silhouetteRect.width(), this.owner.silhouetteRect.height());
            silhouette.draw((AbstractGLShader) shader, this.getTransformMatrix(), parentAlpha); //silhouetteの配置
		}

		else
		{
            this.owner.cardBase.setScreenSize(bounds.width(), bounds.height());
            this.owner.cardBase.draw((AbstractGLShader) shader, this.getTransformMatrix(), parentAlpha);

        	// getBitmap returns null until the factory has rendered this card and loadBitmaps has
        	// uploaded it, so until then the slot shows only the base.
        	GLTexture localGLTexture4 = this.owner.getBitmap(this.card.cardId); //cardの配置
        	if (localGLTexture4 != null)
            {
                Rect localRect3 = this.owner.cardRect;
                localGLTexture4.setViewRect((float)localRect3.left, (float)localRect3.top, (float)localRect3.width(), (float)localRect3.height());
                localGLTexture4.draw((AbstractGLShader) shader, this.getTransformMatrix(), parentAlpha);
            }
		}
	}

	@Override
	public void release()
	{
		this.owner = null;
		this.card = null;
		super.release();
	}

	public void setCard(int row, int col)
	{
		this.card = this.owner.getCard(row, col);
		this.needsUpdate = true;
	}

	public boolean isCardHit(int x, int y)
	{
		if (!hasCard())
		{
			return false;
		}
		// touchPoint and hitRect are reused, so no objects are allocated per touch; e.g. an
		// absolute origin of (100, 200) with 150x210 bounds gives the hit rect
		// (100,200)-(250,410), so a touch at (120, 300) hits.
		getAbsolutePosition(this.touchPoint);
		this.hitRect.set(
            this.touchPoint.x,
            this.touchPoint.y,
            this.touchPoint.x + getBoundsRect().width(),
            this.touchPoint.y + getBoundsRect().height());
		return this.hitRect.contains(x, y);
	}

	/**
	 * Uses the same rectangle as isCardHit, but it answers true even when the slot holds no card.
	 */
	public boolean isLabelHit(int x, int y)
	{
    	getAbsolutePosition(this.touchPoint);
    	this.hitRect.set(this.touchPoint.x,
            this.touchPoint.y,
            this.touchPoint.x + getBoundsRect().width(),
            this.touchPoint.y + getBoundsRect().height());

    	return this.hitRect.contains(x, y);
	}
}
