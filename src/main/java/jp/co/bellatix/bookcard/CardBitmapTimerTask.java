/*
 * Runs on the Timer thread and only posts the rendering step to the factory's handler, skipping
 * the post once release has set the handler to null.
 */
package jp.co.bellatix.bookcard;

import java.util.TimerTask;

class CardBitmapTimerTask extends TimerTask
{
    final CardBitmapFactory factory;
    CardBitmapTimerTask(CardBitmapFactory factory) {
        this.factory = factory;
    }
    @Override
    public void run() {
        if(factory.handler!=null) factory.handler.post(new CardBitmapPostTask(this));
    }
}
