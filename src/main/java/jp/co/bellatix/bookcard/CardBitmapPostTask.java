/*
 * Handler-side step posted by CardBitmapTimerTask: each run renders one pending card through the
 * factory's generateNext, with IOException caught and logged.
 */
package jp.co.bellatix.bookcard;

import java.io.IOException;

import jp.co.bellatix.view.GlUtils;

class CardBitmapPostTask implements Runnable
{
    final CardBitmapTimerTask timerTask;
    CardBitmapPostTask(CardBitmapTimerTask timerTask) {
        this.timerTask = timerTask;
    }
    
    @Override
    public void run() {
        try
        {
            // never taken; keeps the IOException handler valid for the compiler
            if (false)
            {
                throw (IOException) null;
            }
            // The boolean result is ignored; an empty or released queue just returns false.
            this.timerTask.factory.generateNext();
        }
        catch (IOException localIOException)
        {
            GlUtils.logError(getClass().getSimpleName(), localIOException);
        }
    }

}
