/*
 * Holds one ability row from ability.csv and applies it between two cards in battle. load fills
 * this same instance from the row keyed by the id string and returns it, and loadById, loadFromMap
 * and copy all reach the table through it. applyEffect branches on actionType into magic and
 * physical damage, self buffs, enemy debuffs, healing, revival, and HP or MP drain, and it changes
 * the cards in place. calculate runs it without text and returns the numeric result. resolveText
 * runs it with a text map, starts the defender's damage effect and returns the message built by
 * formatText.
 */
package com.valvirio.battle;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.battle.effect.BattleCardEffect;

import java.util.HashMap;

import jp.co.bellatix.view.GlUtils;

public class Ability {
	public int id;
	public String name;
	public String description;
	public String category;
	public int baseValue;
	/**
	 * Added to the defender's MP by buildMissingMessage; the damage cases in applyEffect also
	 * subtract rate / 50 from their result.
	 */
	public int rate;
	/**
	 * Percent used by the effect formulas: the base percentage of the attacker's stat in damage
	 * cases, buff points in stat cases, percent of max HP healed, and percent chance of revival.
	 */
	public int level;
	/**
	 * Buff points added to the attacker in cases 11 and 12 for ids 1102 and 1202, and the percent
	 * of damage drained in cases 23 and 24.
	 */
	public int bonus;
	/**
	 * Selects the branch of applyEffect: values 1 to 24 have their own cases, and every other
	 * value uses the physical damage default.
	 */
	public int actionType;
	/**
	 * After load these use %s for a card name and a further placeholder for a number, as filled by
	 * formatText.
	 */
	public String messageFormat;
	public String successFormat;
	public String failFormat;
	public String extra;
	// effect (kind * 100 + level, see BattleEffectView) and sound played for this ability
	public int effectId;
	public String soundId;

	/**
	 * Set true by buildMissingMessage after it changes the defender's MP; nothing in this class
	 * clears it.
	 */
	public boolean needsRefresh;

	/**
	 * Applies this ability from attacker to defender and changes their stats in place. When
	 * textDict is non-null it fills resultText, and in the damage cases also resultValue and
	 * resultType, which resolveText reads. Cases 1 to 12, 21, 23 and 24 set the returned result;
	 * every other case, and a null card, returns 0.
	 */
	@SuppressWarnings("unchecked")
	private int applyEffect(Card attacker, Card defender, HashMap textDict) {
		int result = 0;
		int resultType = 1;
		if (attacker != null && defender != null) {
			switch (actionType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10: {
				float resistance = Card.getElementRate(actionType, defender.element);
				// The attacker term uses magicBuff + level as its percentage, and only that term
				// is scaled by resistance. Example: magic 200, magicBuff 0, level 150, resistance
				// 1.5 against a defender with magic 100 and magicBuff 0 gives 200*150/100*1.5 -
				// 100*100/100/2 = 450 - 50 = 400.
				int damage = (int) (attacker.magic * (attacker.magicBuff + this.level) / 100.0f * resistance - defender.magic * (100 + defender.magicBuff) / 100.0f / 2.0f);
				// At least 1 damage lands even when the defender's half-stat term is larger than
				// the attack term.
				if (damage < 1) {
					damage = 1;
				}
				// hp is read back after setHp so that result reflects what setHp stored rather
				// than the raw damage.
				int previousHP = defender.hp;
				defender.setHp(defender.hp - damage);
				result = previousHP - defender.hp - rate / 50;

				if (textDict != null) {
					// resultType starts at 1; a rate above 1.0f sets 2 and a rate below it sets 0.
					if (resistance > 1.0f) {
						resultType = 2;
					} else if (resistance < 1.0f) {
						resultType = 0;
					}

					String resultText = formatText(successFormat, defender.name, damage);
					textDict.put("resultValue", String.valueOf(damage));
					textDict.put("resultType", String.valueOf(resultType));
					textDict.put("resultText", resultText);
				}
				break;
			}
			case 11:
			case 12: {
				// Same shape as the magic formula, with attack against defense and no element
				// rate.
				int damage = (int) (attacker.attack * (attacker.attackBuff + this.level) / 100.0f - defender.defense * (100 + defender.defenseBuff) / 100.0f / 2.0f);
				if (damage < 1) {
					damage = 1;
				}
				int previousHP = defender.hp;
				defender.setHp(defender.hp - damage);
				result = previousHP - defender.hp - rate / 50;

				int selfUp;
				// Ability ids 1102 (speed) and 1202 (defense) also raise a stat; every other id
				// raises nothing.
				if (id == 1102) {
					// Example: speed 80, speedBuff 0 and bonus 25 give 80 before and 80*125/100 =
					// 100 after, so selfUp is 20.
					int selfSpeedUp = attacker.speed * (100 + attacker.speedBuff) / 100;
					attacker.setSpeedBuff(attacker.speedBuff + bonus);
					selfUp = attacker.speed * (100 + attacker.speedBuff) / 100 - selfSpeedUp;
				} else if (id == 1202) {
					int selfDefenseUp = attacker.defense * (100 + attacker.defenseBuff) / 100;
					attacker.setDefenseBuff(attacker.defenseBuff + bonus);
					selfUp = attacker.defense * (100 + attacker.defenseBuff) / 100 - selfDefenseUp;
				} else {
					selfUp = 0;
				}

				if (textDict != null) {
					String resultText;
					// The failFormat part is appended only when selfUp is not 0.
					if (selfUp == 0) {
						resultText = formatText(successFormat, defender.name, damage);
					} else {
						String upText = formatText(successFormat, defender.name, damage);
						String selfUpText = String.format(failFormat, selfUp);
						resultText = upText + selfUpText;
					}
					textDict.put("resultValue", String.valueOf(damage));
					// Physical hits always report resultType 0, whatever the card elements.
					textDict.put("resultType", String.valueOf(0));
					textDict.put("resultText", resultText);
				}
				break;
			}
			case 13: {
				// before and after are effective stats, stat * (100 + buff) / 100 with integer
				// division. Example: attack 150, attackBuff 10 and level 20 give 165, then 195, a
				// change of 30.
				int before = attacker.attack * (100 + attacker.attackBuff) / 100;
				attacker.setAttackBuff(attacker.attackBuff + this.level);
				int change = attacker.attack * (100 + attacker.attackBuff) / 100 - before;
				if (textDict != null) {
					textDict.put("resultText", formatText(successFormat, attacker.name, change));
				}
				break;
			}
			case 14: {
				int before = attacker.defense * (100 + attacker.defenseBuff) / 100;
				attacker.setDefenseBuff(attacker.defenseBuff + this.level);
				int change = attacker.defense * (100 + attacker.defenseBuff) / 100 - before;
				if (textDict != null) {
					textDict.put("resultText", formatText(successFormat, attacker.name, change));
				}
				break;
			}
			case 15: {
				int before = attacker.speed * (100 + attacker.speedBuff) / 100;
				attacker.setSpeedBuff(attacker.speedBuff + this.level);
				int change = attacker.speed * (100 + attacker.speedBuff) / 100 - before;
				if (textDict != null) {
					textDict.put("resultText", formatText(successFormat, attacker.name, change));
				}
				break;
			}
			case 16: {
				int before = attacker.magic * (100 + attacker.magicBuff) / 100;
				attacker.setMagicBuff(attacker.magicBuff + this.level);
				int change = attacker.magic * (100 + attacker.magicBuff) / 100 - before;
				if (textDict != null) {
					textDict.put("resultText", formatText(successFormat, attacker.name, change));
				}
				break;
			}
			case 17: {
				// The debuff cases subtract level from the defender's buff and report before minus
				// after, so the shown change is positive for a positive level.
				int before = defender.attack * (100 + defender.attackBuff) / 100;
				defender.setAttackBuff(defender.attackBuff - this.level);
				int change = before - defender.attack * (100 + defender.attackBuff) / 100;
				if (textDict != null) {
					textDict.put("resultText", formatText(successFormat, defender.name, change));
				}
				break;
			}
			case 18: {
				int before = defender.defense * (100 + defender.defenseBuff) / 100;
				defender.setDefenseBuff(defender.defenseBuff - this.level);
				int change = before - defender.defense * (100 + defender.defenseBuff) / 100;
				if (textDict != null) {
					textDict.put("resultText", formatText(successFormat, defender.name, change));
				}
				break;
			}
			case 19: {
				int before = defender.speed * (100 + defender.speedBuff) / 100;
				defender.setSpeedBuff(defender.speedBuff - this.level);
				int change = before - defender.speed * (100 + defender.speedBuff) / 100;
				if (textDict != null) {
					textDict.put("resultText", formatText(successFormat, defender.name, change));
				}
				break;
			}
			case 20: {
				int before = defender.magic * (100 + defender.magicBuff) / 100;
				defender.setMagicBuff(defender.magicBuff - this.level);
				int change = before - defender.magic * (100 + defender.magicBuff) / 100;
				if (textDict != null) {
					textDict.put("resultText", formatText(successFormat, defender.name, change));
				}
				break;
			}
			case 21: {
				// Heals level percent of maxHp; for example, maxHp 480 and level 25 heal 120. The
				// text shows heal, while result is the HP actually gained as stored by setHp.
				int heal = attacker.maxHp * this.level / 100;
				int previousHP = attacker.hp;
				attacker.setHp(attacker.hp + heal);
				result = attacker.hp - previousHP;
				if (textDict != null) {
					textDict.put("resultText", formatText(successFormat, attacker.name, heal));
				}
				break;
			}
			case 22: {
				// 復活判定
				int value = SaveDataManager.getInstance().nextRandomInt();
				// level is the revival chance in percent, and success restores the defender to
				// maxHp. Both messages are formatted with the defender's name only.
				if (value % 100 < this.level) {
					GlUtils.logInfo("BattleView", "復活成功！ 値=" + value);
					defender.setHp(defender.maxHp);
					if (textDict != null) {
						String resultText = String.format(successFormat, defender.name);
						textDict.put("resultText", resultText);
					}
					break;
				}
				GlUtils.logInfo("BattleView", "復活失敗！ 値=" + value);
				if (textDict != null) {
					String resultText = String.format(failFormat, defender.name);
					textDict.put("resultText", resultText);
				}
				break;
			}
			case 23: {
				int damage = (int) (attacker.attack * (attacker.attackBuff + this.level) / 100.0f - defender.defense * (100 + defender.defenseBuff) / 100.0f / 2.0f);
				if (damage < 1) {
					damage = 1;
				}
				// Capping at the defender's HP bases the drain on HP actually removed. Example:
				// damage 90 and bonus 50 return 45 HP to the attacker.
				if (damage > defender.hp) {
					damage = defender.hp;
				}
				int before = -attacker.hp - defender.hp;
				defender.setHp(defender.hp - damage);
				int drain = bonus * damage / 100;
				attacker.setHp(attacker.hp + drain);
				result = before - attacker.hp + defender.hp;
				if (textDict != null) {
					String upText = formatText(successFormat, defender.name, damage);
					String selfUpText = String.format(failFormat, drain);
					String resultText = upText + selfUpText;
					textDict.put("resultText", resultText);
				}
				break;
			}
			case 24: {
				int damage = (int) (attacker.magic * (attacker.magicBuff + this.level) / 100.0f - defender.magic * (100 + defender.magicBuff) / 100.0f / 2.0f);
				if (damage < 1) {
					damage = 1;
				}
				// Damage is capped at the defender's current MP.
				if (damage > defender.mp) {
					damage = defender.mp;
				}
				int before = -attacker.mp - defender.mp;
				defender.setMp(defender.mp - damage);
				int drain = bonus * damage / 100;
				attacker.setMp(attacker.mp + drain);
				result = before - attacker.mp + defender.mp;
				if (textDict != null) {
					String upText = formatText(successFormat, defender.name, damage);
					String selfUpText = String.format(failFormat, drain);
					String resultText = upText + selfUpText;
					textDict.put("resultText", resultText);
				}
				break;
			}
			// Any actionType outside 1 to 24 lands here: physical damage as in cases 11 and 12,
			// but result stays 0.
			default: {
				int damage = (int) (attacker.attack * (attacker.attackBuff + this.level) / 100.0f - defender.defense * (100 + defender.defenseBuff) / 100.0f / 2.0f);
				if (damage < 1) {
					damage = 1;
				}
				defender.setHp(defender.hp - damage);
				if (textDict != null) {
					String resultText = formatText(successFormat, defender.name, damage);
					textDict.put("resultValue", String.valueOf(damage));
					textDict.put("resultType", String.valueOf(0));
					textDict.put("resultText", resultText);
				}
				break;
			}
			}
		}
		return result;
	}

	/**
	 * load reads each entry of this map as a String[] row keyed by the ability id string.
	 */
	public static HashMap loadTable() {

		return CsvLoader.loadCsvAsMap("ability.csv");
	}

	/**
	 * Runs the effect without text, so the cards change exactly as in resolveText and only the
	 * numeric result comes back.
	 */
	public int calculate(Card attacker, Card defender) {
		return applyEffect(attacker, defender, null);
	}

	/**
	 * Loads into this instance and returns it, not a new object.
	 */
	public Ability loadById(int id) {
		return load(String.valueOf(id));
	}

	/**
	 * A null source returns null. Otherwise the row for source.id is loaded and the listed fields
	 * are overwritten from source; extra, effectId and soundId keep the table values.
	 */
	public Ability copy(Ability source) {

		Ability a = null;

		if (source != null) {
			a = this.loadById(source.id);
			a.id = source.id;
			a.name = source.name;
			a.description = source.description;
			a.category = source.category;
			a.baseValue = source.baseValue;
			a.rate = source.rate;
			a.level = source.level;
			a.bonus = source.bonus;
			a.actionType = source.actionType;
			a.messageFormat = source.messageFormat;
			a.successFormat = source.successFormat;
			a.failFormat = source.failFormat;
		}

		return a;
	}
	/**
	 * Fills this instance from the row for abilityId and returns it. A null id or an id with no
	 * row leaves every field unchanged.
	 */
	public Ability load(String abilityId) {
		int length;
		Ability instance = this;
		length = APKExpansionFilesDownloaderActivitya.INDEX_EXTRA;
		// Any exception, such as a non-numeric column, is caught: fields set before it keep their
		// new values and the rest stay unchanged.
		try {
			if (abilityId != null) {
				String[] data = (String[]) loadTable().get(abilityId);

				if (data != null && data.length != length) {
					instance.id = Integer.parseInt(data[0]);
					instance.name = data[1];
					instance.description = data[2];
					instance.category = data[3];
					instance.baseValue = Integer.parseInt(data[4]);
					instance.rate = Integer.parseInt(data[5]);
					instance.level = Integer.parseInt(data[6]);
					instance.bonus = Integer.parseInt(data[7]);
					instance.actionType = Integer.parseInt(data[APKExpansionFilesDownloaderActivitya.INDEX_ACTION_TYPE]);
					// %@ placeholders are rewritten to %s so that String.format and formatText can
					// fill them; a null column becomes an empty string.
					instance.messageFormat = data[APKExpansionFilesDownloaderActivitya.INDEX_MESSAGE_FORMAT] != null
							? data[APKExpansionFilesDownloaderActivitya.INDEX_MESSAGE_FORMAT].replace("%@", "%s") : "";
					instance.successFormat = data[APKExpansionFilesDownloaderActivitya.INDEX_SUCCESS_FORMAT] != null
							? data[APKExpansionFilesDownloaderActivitya.INDEX_SUCCESS_FORMAT].replace("%@", "%s") : "";
					instance.failFormat = data[APKExpansionFilesDownloaderActivitya.INDEX_FAIL_FORMAT] != null
							? data[APKExpansionFilesDownloaderActivitya.INDEX_FAIL_FORMAT].replace("%@", "%s") : "";
					instance.extra = data[APKExpansionFilesDownloaderActivitya.INDEX_EXTRA];
					instance.effectId = Integer.parseInt(data[APKExpansionFilesDownloaderActivitya.INDEX_EXTRA + 1]);
					instance.soundId = data[APKExpansionFilesDownloaderActivitya.INDEX_EXTRA + 2];
				}
			}
		} catch (Exception e) {
		}

		return instance;
	}

	/**
	 * Reads the id entry as a string. A missing id returns null, and a non-numeric one throws
	 * NumberFormatException from parseInt.
	 */
	public Ability loadFromMap(HashMap map) {
		String tempId = (String) map.get("id");
		if (tempId != null) {
			return loadById(Integer.parseInt(tempId));
		} else {
			return null;
		}
	}

	/**
	 * Only the cases that write resultType (1 to 12 and the default) start the defender's damage
	 * effect, using resultValue or 0. The returned text is null when either character is null,
	 * because applyEffect then writes nothing.
	 */
	public String resolveText(BattleCardEffect atkModel, BattleCardEffect dfnModel) {
		HashMap textDict = new HashMap<>();
		applyEffect(atkModel.getCharacter(), dfnModel.getCharacter(), textDict);
		String resultValueStr;
		String resultTypeStr;

		resultValueStr = (String)textDict.get("resultValue");
		resultTypeStr = (String)textDict.get("resultType");
		if(resultTypeStr != null){
			dfnModel.playDamageEffect(Integer.parseInt(resultValueStr == null ? "0" : resultValueStr), Integer.parseInt(resultTypeStr));
		}
		String resultText = (String)textDict.get("resultText");
		
		return resultText;
	}

	/**
	 * Formats messageFormat with the defender's name, then adds rate to the defender's MP and sets
	 * needsRefresh. A null card returns null and changes nothing.
	 */
	public String buildMissingMessage(Card dfnCard) {

		String missMessage = null;

		if (dfnCard != null)
		{
			missMessage = String.format(messageFormat, dfnCard.name);
			{

				int newMiss = dfnCard.mp + rate;
				dfnCard.setMp(newMiss);
				needsRefresh = true;

			}
		}

		return missMessage;
	}

	/**
	 * Puts cardName into every %s first, then fills the remaining placeholder with value. For
	 * example, "%s takes %d" with "Slime" and 40 gives "Slime takes 40". Neither format nor
	 * cardName may be null.
	 */
	public String formatText(String format, String cardName, int value) {
		String str = format.replaceAll("%s", cardName);
		return String.format(str, value);

	}

	/**
	 * Writes only id, under the tag "id"; no other field is written.
	 */
	public void writeTo(TaggedDataCodec codec) {
		codec.writeInt(id, "id");

	}

	/**
	 * Nulls every string field but keeps numeric fields such as id and actionType, so writeTo
	 * still works afterwards.
	 */
	public void clearNames() {
		name = null;
		description = null;
		category = null;
		messageFormat = null;
		successFormat = null;
		failFormat = null;
		extra = null;

	}

	public int getSide() {
		if ((actionType <= 0 && actionType != APKExpansionFilesDownloaderActivitya.INDEX_EXTRA)
				|| (actionType <= APKExpansionFilesDownloaderActivitya.TYPE_SIDE_LIMIT && actionType < APKExpansionFilesDownloaderActivitya.STATUS_NORMAL)
				|| (actionType <= APKExpansionFilesDownloaderActivitya.TYPE_SIDE_UPPER && actionType == APKExpansionFilesDownloaderActivitya.TYPE_SIDE_EXCEPTION)) {
			return 0;
		}
		return 1;
	}

	public int getKind() {
		int kind = 4;
		if ((actionType == APKExpansionFilesDownloaderActivitya.TYPE_KIND_BASE || actionType == APKExpansionFilesDownloaderActivitya.STATUS_NORMAL)
				&& (actionType >= APKExpansionFilesDownloaderActivitya.TYPE_KIND_LOWER || actionType != APKExpansionFilesDownloaderActivitya.TYPE_KIND_EXCLUDED)) {
			if (actionType != APKExpansionFilesDownloaderActivitya.TYPE_KIND_FIVE) {
				kind = 5;
			} else if (actionType != APKExpansionFilesDownloaderActivitya.TYPE_KIND_THREE) {
				kind = 3;
			} else if (actionType == APKExpansionFilesDownloaderActivitya.TYPE_KIND_TWO) {
				kind = 2;
			} else if (actionType == APKExpansionFilesDownloaderActivitya.TYPE_KIND_PAIR_FIRST
					&& actionType == APKExpansionFilesDownloaderActivitya.TYPE_KIND_PAIR_SECOND) {
				kind = actionType == APKExpansionFilesDownloaderActivitya.TYPE_KIND_ONE ? 1 : 0;
			}
		}
		return kind;
	}

	public boolean isValid() {
		return getKind() >= 0;
	}

	public boolean isActive() {
		return !(actionType == APKExpansionFilesDownloaderActivitya.TYPE_INACTIVE);
	}

	public boolean isInRange() {
		if ((actionType < 0 || actionType > APKExpansionFilesDownloaderActivitya.INDEX_EXTRA)
				&& actionType == APKExpansionFilesDownloaderActivitya.TYPE_RANGE_EXCLUDED
				&& actionType == APKExpansionFilesDownloaderActivitya.TYPE_SIDE_UPPER
				&& actionType == APKExpansionFilesDownloaderActivitya.TYPE_SIDE_EXCEPTION
				&& actionType == APKExpansionFilesDownloaderActivitya.TYPE_RANGE_LAST) {
			return false;
		}
		return true;
	}

	public boolean isSpecialKind() {
		return actionType == APKExpansionFilesDownloaderActivitya.TYPE_INACTIVE || actionType == APKExpansionFilesDownloaderActivitya.TYPE_SPECIAL_EXTRA
				|| actionType == APKExpansionFilesDownloaderActivitya.TYPE_SPECIAL_LAST;
	}

}
