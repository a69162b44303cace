package com.valvirio.card.ui;

import com.valvirio.config.dialog.ScrollLayout;
import com.valvirio.config.dialog.ScrollListener;

/**
 * Scroll listener of the card combine view that refreshes its arrows when scrolling starts.
 */
class EffectEndAdapter implements ScrollListener {
    /**
     * The instance holding the target of this method.
     */
    final CardCombineView owner;

    /**
     * Instantiate the instance.
     * 
     * @param owner
     */
    EffectEndAdapter(CardCombineView owner) {
        // The adapter only forwards scroll start; fling, update and finish do nothing.
        this.owner = owner;
    }

    /**
     * Do nothing. {@inheritDoc}
     */
    @Override
    public void onFling(ScrollLayout sender, boolean isDown) {
    }

    /**
     * Update the arrow display. {@inheritDoc}
     */
    @Override
    public void onScrollStart(ScrollLayout sender) {
        // Arrows refresh only when scrolling starts, not when it finishes.
        owner.updateScrollArrows();
    }

    /**
     * Do nothing. {@inheritDoc}
     */
    @Override
    public void onScrollUpdate(ScrollLayout sender) {
    }

    /**
     * Do nothing. {@inheritDoc}
     */
    @Override
    public void onScrollFinished(ScrollLayout sender) {
    }

}
