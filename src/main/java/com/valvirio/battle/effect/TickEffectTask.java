/*
 * Runs one named battle-effect tick on a Timer thread. It turns the stored name into an EffectType
 * constant and calls the matching tick method on the owning BattleEffectView. The name is fixed
 * when the task is built, so every run of a scheduled task drives the same effect. Any Exception,
 * including one from a name that matches no constant, is logged instead of thrown.
 */
package com.valvirio.battle.effect;

import java.util.TimerTask;

import jp.co.bellatix.view.GlUtils;

/**
 * エフェクトの時間経過による変化を担うタスク
 * 
 */
class TickEffectTask extends TimerTask {
	/**
	 * The name must match an EffectType constant exactly, case included, because Enum.valueOf does
	 * no other matching; for example, "tickEffectUp" calls tickEffectUp, while "TickEffectUp"
	 * fails.
	 */
	private final String effectName;

	/**
	 * The effect view whose tick methods are called; the task keeps no other state.
	 */
	final BattleEffectView owner;

	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 *            オーナ
	 * @param effectName
	 *            エフェクト名
	 */
	TickEffectTask(final BattleEffectView owner, final String effectName) {
		super();
		this.owner = owner;
		this.effectName = effectName;
	}

	@Override
	public void run() {
		try {
			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// for null, so both cases go to the catch below, not to the default branch.
			switch (EffectType.valueOf(this.effectName)) {
			// Each case calls the owner's tick method that has the same name as the constant.
			case tickEffect1Level1:
				this.owner.tickEffect1Level1();
				break;
			case tickEffect1Level2:
				this.owner.tickEffect1Level2();
				break;
			case tickEffect1Level3:
				this.owner.tickEffect1Level3();
				break;
			case tickEffect1Level4:
				this.owner.tickEffect1Level4();
				break;
			case tickEffect2Level1:
				this.owner.tickEffect2Level1();
				break;
			case tickEffect2Level2:
				this.owner.tickEffect2Level2();
				break;
			case tickEffect2Level3:
				this.owner.tickEffect2Level3();
				break;
			case tickEffect2Level4:
				this.owner.tickEffect2Level4();
				break;
			case tickEffect3Level1:
				this.owner.tickEffect3Level1();
				break;
			case tickEffect3Level2:
				this.owner.tickEffect3Level2();
				break;
			case tickEffect3Level3:
				this.owner.tickEffect3Level3();
				break;
			case tickEffect3Level4:
				this.owner.tickEffect3Level4();
				break;
			case tickEffect4Level1:
				this.owner.tickEffect4Level1();
				break;
			case tickEffect4Level2:
				this.owner.tickEffect4Level2();
				break;
			case tickEffect4Level3:
				this.owner.tickEffect4Level3();
				break;
			case tickEffect4Level4:
				this.owner.tickEffect4Level4();
				break;
			case tickEffect5Level1:
				this.owner.tickEffect5Level1();
				break;
			case tickEffect5Level2:
				this.owner.tickEffect5Level2();
				break;
			case tickEffect5Level3:
				this.owner.tickEffect5Level3();
				break;
			case tickEffect5Level4:
				this.owner.tickEffect5Level4();
				break;
			case tickEffect6Level1:
				this.owner.tickEffect6Level1();
				break;
			case tickEffect6Level2:
				this.owner.tickEffect6Level2();
				break;
			case tickEffect6Level3:
				this.owner.tickEffect6Level3();
				break;
			case tickEffect6Level4:
				this.owner.tickEffect6Level4();
				break;
			case tickEffectUp:
				this.owner.tickEffectUp();
				break;
			case tickEffectDown:
				this.owner.tickEffectDown();
				break;
			case tickEffect10Level1:
				this.owner.tickEffect10Level1();
				break;
			case tickEffect10Level2:
				this.owner.tickEffect10Level2();
				break;
			case tickEffect10Level3:
				this.owner.tickEffect10Level3();
				break;
			case tickEffect10Level4:
				this.owner.tickEffect10Level4();
				break;
			case tickEffect11Level1:
				this.owner.tickEffect11Level1();
				break;
			case tickEffect11Level2:
				this.owner.tickEffect11Level2();
				break;
			case tickEffect11Level3:
				this.owner.tickEffect11Level3();
				break;
			case tickEffect11Level4:
				this.owner.tickEffect11Level4();
				break;
			case tickEffect12Level0:
				this.owner.tickEffect12Level0();
				break;
			case tickEffect12Level1:
				this.owner.tickEffect12Level1();
				break;
			case tickEffect12Level2:
				this.owner.tickEffect12Level2();
				break;
			case tickEffect12Level3:
				this.owner.tickEffect12Level3();
				break;
			case tickEffect12Level4:
				this.owner.tickEffect12Level4();
				break;
			case tickEffect23Level1:
				this.owner.tickEffect23Level1();
				break;
			case tickEffect24Level1:
				this.owner.tickEffect24Level1();
				break;
			case tickEffect11Level0:
				this.owner.tickEffect11Level0();
				break;
			case tickEffect9Level1:
				this.owner.tickEffect9Level1();
				break;
			case tickEffect9Level2:
				this.owner.tickEffect9Level2();
				break;
			case tickEffect9Level3:
				this.owner.tickEffect9Level3();
				break;
			case tickEffect9Level4:
				this.owner.tickEffect9Level4();
				break;
			case tickEffect21Level1:
				this.owner.tickEffect21Level1();
				break;
			case tickEffect21Level2:
				this.owner.tickEffect21Level2();
				break;
			// Reached only by an EffectType constant that has no case here.
			default:
				throw new IllegalArgumentException(this.effectName + " is not exists.");
			}
		} catch (Exception e) {
			// Catching here keeps an exception from escaping run, which would end the Timer's
			// thread and cancel its later tasks.
			GlUtils.logError("tickBattleEffect", e);
		}
	}

}
