package com.valvirio.card.ui;

/**
 * Updates the display contents of the view after the card list is obtained.
 */
class CardListLoadCallback implements CardCombineSelectDelegate {
    /**
     * The instance to process the logic
     */
    final CardCombineView owner;

    /**
     * Instantiates the instance.
     * 
     * @param owner
     */
    CardListLoadCallback(CardCombineView owner) {
        this.owner = owner;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvirio.card.ui.CombineSelectDelegate#onCombineDismissed()
     */
    @Override
    public void onCombineDismissed() {
        // Selected cards are read from the scene manager each time the combine screen is
        // dismissed.
        owner.selectedCards = CardSceneManager.getInstance().getCards();

        // A null or empty selection goes back to mode 0; any selected card shows the list (mode 2).
        if (owner.selectedCards == null || owner.selectedCards.size() <= 0) {
            owner.setMode(0);
        }
        else {
            owner.setMode(2);
        }
    }
}
