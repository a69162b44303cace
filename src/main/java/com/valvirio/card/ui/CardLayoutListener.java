/*
 * Keeps the sort and element pickers of a CardArrayView in the right parent and applies their
 * choices. When a picker opens, it and the filter overlay move into the CardArrayView's parent, so
 * the open list draws above the cards. When it closes, the overlay is removed and the picker
 * returns inside the CardArrayView. A chosen value updates the sort or element mode, reloads the
 * cards and refreshes the GL card view with the current selection.
 */
package com.valvirio.card.ui;

import android.view.ViewGroup;

import com.valvirio.config.dialog.SelectListView;
import com.valvirio.config.dialog.SelectViewDelegate;

class CardLayoutListener implements SelectViewDelegate {
	
	final CardArrayView cardView;

	CardLayoutListener(CardArrayView view) {
		this.cardView = view;
	}

	@Override
	public void onOpened(SelectListView view) {
		ViewGroup parent = (ViewGroup)this.cardView.getParent();

		if (parent != null) {
			if (this.cardView.filterView != null && (ViewGroup)this.cardView.filterView.getParent() == null) {
				parent.addView(this.cardView.filterView);
			}

			if (view != null) {
				ViewGroup viewParent = (ViewGroup)view.getParent();

				// A picker already in another parent is detached first, since a view can have only
				// one parent.
				if (viewParent == null) {
					parent.addView(view);
				} else if (viewParent != null && viewParent != parent) {
					viewParent.removeView(view);
					parent.addView(view);
				}

				view.bringToFront();
			}
		}
	}

	@Override
	public void onSelected(SelectListView view, int value) {
		if (this.cardView.sortView == view) {
			// The previous sort mode is kept in orderMode before the new one is stored.
			this.cardView.orderMode = this.cardView.sortMode;
			this.cardView.sortMode = value;
			this.cardView.reloadCards();

			if (this.cardView.glCardView != null) {
				this.cardView.glCardView.updateCards(this.cardView.selectArray);
			}
		} else if (this.cardView.elementView == view) {
			this.cardView.elementMode = value;
			this.cardView.reloadCards();

			if (this.cardView.glCardView != null) {
				this.cardView.glCardView.updateCards(this.cardView.selectArray);
			}
		}
	}

	@Override
	public String getLabel(SelectListView view, int index) {
		// Labels come from Card by index; any view other than the two pickers gets null.
		if (this.cardView.sortView == view) {
			return Card.getSortLabel(index);
		} else if (this.cardView.elementView == view) {
			return Card.getElementLabel(index);
		}
		
		return null;
	}

	@Override
	public void onClosed(SelectListView view) {
		if (this.cardView.filterView != null) {
			ViewGroup parent = (ViewGroup)this.cardView.filterView.getParent();

			if (parent != null) {
				parent.removeView(this.cardView.filterView);
			}
		}

		if (view != null) {
			ViewGroup parent = (ViewGroup)view.getParent();

			if (parent == null) {
				this.cardView.addView(view);
			} else if (parent != null && parent != this.cardView) {
				parent.removeView(view);
				this.cardView.addView(view);
			}

			view.bringToFront();
		}
	}

}
