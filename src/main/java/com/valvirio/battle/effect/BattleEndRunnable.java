package com.valvirio.battle.effect;

/**
 * Runs on the main thread after the result screen ends, and plays the closing sound effect.
 */
class BattleEndRunnable implements Runnable
{
    final BattleResultView2 resultView;
    private final boolean levelUp;

    BattleEndRunnable(BattleResultView2 resultView, boolean levelUp)
    {
        this.resultView = resultView;
        this.levelUp = levelUp;
    }

    @Override
    public void run()
    {
        // Sends "battle_lvup" when the flag is true, otherwise "battle_end". target is only checked for
        // null when the runnable is posted.
        if (levelUp)
        {
            resultView.target.onComplete("battle_lvup");
        } else
        {
            resultView.target.onComplete("battle_end");
        }
    }
}
