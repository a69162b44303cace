/*
 * Lists every tick method name that BattleEffectView can run, so that a name built by playEffect
 * can be resolved with valueOf. A new tick method also needs a constant spelled exactly like it
 * here. Kinds 7, 8 and 22, and levels past those listed, have no constant.
 */
package com.valvirio.battle.effect;

/**
 * BattleEffectView のティックメソッド名
 * 
 * TickEffectTask resolves its effect name with valueOf, so each constant carries the name of the
 * BattleEffectView method it runs.
 */
enum EffectType {
	tickEffect1Level1, tickEffect1Level2, tickEffect1Level3, tickEffect1Level4,
	tickEffect2Level1, tickEffect2Level2, tickEffect2Level3, tickEffect2Level4,
	tickEffect3Level1, tickEffect3Level2, tickEffect3Level3, tickEffect3Level4,
	tickEffect4Level1, tickEffect4Level2, tickEffect4Level3, tickEffect4Level4,
	tickEffect5Level1, tickEffect5Level2, tickEffect5Level3, tickEffect5Level4,
	tickEffect6Level1, tickEffect6Level2, tickEffect6Level3, tickEffect6Level4,
	/**
	 * These two shared stat ticks stand for kinds 13 to 20.
	 */
	tickEffectUp, tickEffectDown,
	tickEffect9Level1, tickEffect9Level2, tickEffect9Level3, tickEffect9Level4,
	tickEffect10Level1, tickEffect10Level2, tickEffect10Level3, tickEffect10Level4,
	tickEffect11Level0, tickEffect11Level1, tickEffect11Level2, tickEffect11Level3, tickEffect11Level4,
	tickEffect12Level0, tickEffect12Level1, tickEffect12Level2, tickEffect12Level3, tickEffect12Level4,
	tickEffect21Level1, tickEffect21Level2,
	tickEffect23Level1, tickEffect24Level1
}
