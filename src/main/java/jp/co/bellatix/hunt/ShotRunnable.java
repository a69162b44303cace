/*
 * Calls Card.register for one card with the owning scene's tutorial flag; resolveHits runs it on a
 * new thread after a kill.
 */
package jp.co.bellatix.hunt;

import com.valvirio.card.ui.Card;

class ShotRunnable implements Runnable
  {
    final HuntScopeController controller;
    private final Card shot;
    
    ShotRunnable(final HuntScopeController controller, final Card shot) {
        this.controller = controller;
        this.shot = shot;
    }
    
    @Override
    public void run() {
    	Card.register(this.shot, this.controller.owner.isTutorial());
    }
}
