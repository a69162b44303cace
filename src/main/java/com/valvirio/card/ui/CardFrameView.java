/*
 * One card slot in a CardArrayView, drawn as a touch button. It draws the card image scaled to the
 * slot, then a selection marker, an F-number badge, a C-number badge and an overlay frame, in that
 * order. bindSlots hands in those layers and needs a non-null overlay. updateBadges binds a card
 * and picks the badges for a select type. refreshSelection shows the marker when the card is in a
 * selection list. reset blanks the slot, and recycle frees the layers and releases the card.
 */
package com.valvirio.card.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityHelper;
import com.valvirio.config.dialog.BitmapLayer;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.TouchButton;

import java.util.ArrayList;

class CardFrameView extends TouchButton {
    /**
     * Card shown in this slot; null after reset, and released by recycle.
     */
    Card card;
    BitmapLayer overlayFrame;
    final CardArrayView cardView;
    private BitmapLayer cNumberBadge;
    private BitmapLayer fNumberBadge;
    private BitmapLayer selectMarker;
    /**
     * Copies of the badge bounds taken when the slots are bound.
     */
    private Rect fNumberBounds = new Rect();
    private Rect cNumberBounds = new Rect();

    static {
        APKExpansionFilesDownloaderActivityHelper.initialize();
    }

    public CardFrameView(CardArrayView view, Context context) {
        super(context);
        this.cardView = view;
        this.setClipChildren(false);
        this.pressedScale = 1.0f;
    }

    /**
     * A new card swaps the image, while null or the same card keeps the current one; with no card
     * bound, nothing changes. Select type 0 shows the F badge and type 1 the C badge, each only
     * for a number of 0 or more. Type -1 shows a badge only for a negative number, keeping its
     * current image.
     */
    void updateBadges(Card card, int selectType) {
        if (card != null && this.card != card) {
            this.card = card;
            this.setOffImage(this.card.getImage());
        } else if (this.card == null) {
            return;
        }

        if (this.fNumberBadge != null) {
            int fNumber = this.card.getFNumber();
            if (selectType == -1 && fNumber < 0) {
                this.fNumberBadge.setVisibility(0);
            } else if (selectType == 0 && fNumber >= 0) {
                // An F-number of 2 loads "organize_f_number2.png".
                this.fNumberBadge.setImage(DownloadManager.loadBitmap("organize_f_number" + fNumber + ".png"));
                this.fNumberBadge.setVisibility(0);
            } else {
                // 4 is View.INVISIBLE and 0 is View.VISIBLE.
                this.fNumberBadge.setVisibility(4);
            }
        }

        if (this.cNumberBadge != null) {
            int cNumber = this.card.getCNumber();
            if (selectType == -1 && cNumber < 0) {
                this.cNumberBadge.setVisibility(0);
            } else if (selectType == 1 && cNumber >= 0) {
                this.cNumberBadge.setImage(DownloadManager.loadBitmap("organize_c_number" + cNumber + ".png"));
                this.cNumberBadge.setVisibility(0);
            } else {
                this.cNumberBadge.setVisibility(4);
            }
        }

    }

    /**
     * Leaves the slot empty and invisible, but the layers stay bound so updateBadges can reuse the
     * slot.
     */
    public void reset() {
        this.card = null;
        if (this.selectMarker != null) {
            this.selectMarker.setVisibility(4);
        }
        this.setOffImage(null);

        if (this.fNumberBadge != null) {
            this.fNumberBadge.setVisibility(4);
        }

        if (this.cNumberBadge != null) {
            this.cNumberBadge.setVisibility(4);
        }

        if (this.selectMarker != null) {
            this.selectMarker.setVisibility(4);
        }

        if (this.overlayFrame != null) {
            this.overlayFrame.setVisibility(4);
        }

        this.setVisibility(4);
    }

    /**
     * Badge bounds are copied field by field into this view's own rects. The overlay is hidden
     * without a null check, so overlaySlot must be non-null.
     */
    public void bindSlots(BitmapLayer fSlot, BitmapLayer cSlot, BitmapLayer markerSlot, BitmapLayer overlaySlot) {
        this.fNumberBadge = fSlot;
        Rect fNumberRect;
       
        if (this.fNumberBadge != null) {
          fNumberRect = this.fNumberBadge.getBounds();
          this.fNumberBounds.left = fNumberRect.left;
          this.fNumberBounds.top = fNumberRect.top;
          this.fNumberBounds.right = fNumberRect.right;
          this.fNumberBounds.bottom = fNumberRect.bottom;
        }
        
        this.cNumberBadge = cSlot;
        if (this.cNumberBadge != null) {
            Rect cNumberRect = this.cNumberBadge.getBounds();
            this.cNumberBounds.left = cNumberRect.left;
            this.cNumberBounds.top = cNumberRect.top;
            this.cNumberBounds.right = cNumberRect.right;
            this.cNumberBounds.bottom = cNumberRect.bottom;
        }

        this.selectMarker = markerSlot;
        this.overlayFrame = overlaySlot;
        this.overlayFrame.setVisibility(4);
    }

    /**
     * Matches by identity. The marker is shown if this slot's card is in the list and hidden
     * otherwise; a null list or missing marker leaves it as it is.
     */
    public void refreshSelection(ArrayList selection) {
        if (selection != null && this.selectMarker != null) {
            int i = 0;

            while (i < selection.size()) {
                if (this.card == (Card) selection.get(i)) {
                    this.selectMarker.setVisibility(0);
                    return;
                }

                i++;
            }

            this.selectMarker.setVisibility(4);
        }
    }

    @Override
    public void recycle() {
        if (this.fNumberBadge != null) {
            this.fNumberBadge.recycle();
            this.fNumberBadge = null;
        }

        if (this.cNumberBadge != null) {
            this.cNumberBadge.recycle();
            this.cNumberBadge = null;
        }

        if (this.selectMarker != null) {
            this.selectMarker.recycle();
            this.selectMarker = null;
        }

        if (this.overlayFrame != null) {
            this.overlayFrame.recycle();
            this.overlayFrame = null;
        }

        // A card bound here is released with the frame, so the frame acts as its owner.
        if (this.card != null) {
            this.card.release();
            this.card = null;
        }
    }

	@Override
	protected void onDraw(Canvas canvas) {
		if (getVisibility() == 0) {
			Bitmap offImage = getOffImage();
			Rect frameRect = getBaseFrame();
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();

			// The image is stretched to the layout size, not the bitmap's own size; a recycled
			// bitmap is skipped.
			if (offImage != null && layoutParams != null && !offImage.isRecycled()) {
				frameRect.left = 0;
				frameRect.top = 0;
				frameRect.right = layoutParams.width;
				frameRect.bottom = layoutParams.height;

				canvas.drawBitmap(offImage, null, frameRect, null);
			}

			if (this.selectMarker != null) {
				this.selectMarker.draw(canvas, null);
			}

			if (this.fNumberBadge != null) {
				this.fNumberBadge.draw(canvas, null);
			}

			if (this.cNumberBadge != null) {
				this.cNumberBadge.draw(canvas, null);
			}

			if (this.overlayFrame != null) {
				this.overlayFrame.draw(canvas, null);
			}
		}
	}

    @Override
    public void setFrame(Rect frame) {
        if (frame != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
            if (params != null) {
                // Gravity 3 is Gravity.LEFT; the slot's position comes from the margins.
                params.gravity = 3;
                params.width = frame.width();
                params.height = frame.height();
                params.setMargins(frame.left, frame.top, frame.right, frame.bottom);
                this.setLayoutParamsSuper(params);
            }

            if (this.selectMarker != null) {
                // The marker is nearly as wide as the slot, a little taller than wide, and
                // centred. For a 100 by 140 slot, a width of 99.3 and a height of 99.8 give bounds
                // from (0, 20) to (99, 119) after truncation.
                float markerWidth = frame.width() - 0.7F;
                float markerOffset = 0.5F + markerWidth;
                float borderOffset = (frame.width() - markerWidth) / 2.0F;
                float originOffset = (frame.height() - markerOffset) / 2.0F;
                Rect markerBounds = this.selectMarker.getBounds();
                if (params != null) {
                    markerBounds.left = (int) borderOffset;
                    markerBounds.top = (int) originOffset;
                    markerBounds.right = (int) (borderOffset + markerWidth);
                    markerBounds.bottom = (int) (originOffset + markerOffset);
                    if (this.overlayFrame != null) {
                        // The overlay gets its own copy of the marker bounds, so the two rects
                        // stay independent.
                        this.overlayFrame.setBounds(new Rect(markerBounds));
                    }
                }
            }

            this.invalidate();
        }
    }

}
