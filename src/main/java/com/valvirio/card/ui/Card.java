/*
 * Holds one card's table values, level-derived stats, battle state and links into the player's
 * save data, and offers the static operations the card screens and battles use. create and fromMap
 * both go through load, which reads the card.csv row, and then through applyLevel, which derives
 * the stats. fromMap then overrides those stats with saved values, and writeTo writes the same
 * tags back. Operations that change money, the collection or decks wrap their edits in
 * checkHashes(0) and updateHashes(0). Images come from a static cache shared by all cards until
 * releaseCache.
 */
package com.valvirio.card.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valvirio.battle.Ability;
import com.valvirio.battle.Material;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.TaggedDataCodec;
import com.valvirio.config.dialog.CsvLoader;
import com.valvirio.config.dialog.DownloadManager;
import com.valvirio.config.dialog.LocalizedStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * One card held as public fields: the card.csv row for its id, the values the server or the save
 * data sent for it (fromMap / writeTo), and its state during a battle. The static side works on
 * the player's collection and decks held by SaveDataManager, and on the battle.csv and
 * element.csv tables.
 */
public class Card {

	/** Number of slots of a deck (deck 0 field, deck 1 colosseum). */
	private static final int DECK_MAX = 10;
	/** Number of cards on one page of the card book. */
	private static final int CARDS_PER_PAGE = 10;
	/** An owned card keeps at most this many abilities; a fourth one must replace one of them. */
	private static final int ABILITY_MAX = 3;
	/** ability.csv row of the plain attack used when no attack ability fires. */
	private static final int NORMAL_ATTACK_ID = 0;
	/** Ability.category of the abilities that fire at the start, on an attack and on death. */
	private static final String CATEGORY_FIRST = "1";
	private static final String CATEGORY_ATTACK = "2";
	private static final String CATEGORY_DEATH = "3";
	/** Gold per level of the base card and per material card for combining. */
	private static final int COMBINE_GOLD_RATE = 100;

	/** Bitmaps by file name, shared by every card until releaseCache. */
	private static HashMap imageCache = new HashMap();

	public int cardId;
	public String name;
	public int level;
	public int maxLevel;
	public int exp;
	public int rarity;
	/**
	 * Returned by getType and used for the localized type name.
	 */
	public int attribute;
	/**
	 * Values 1-10; filter, element.csv rates and the element image all key on it.
	 */
	public int element;
	public String elementName;
	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	public int attack;
	public int defense;
	public int speed;
	public int magic;
	/**
	 * Battle buffs start at 100 and resetStatus sets them back to 100.
	 */
	public int attackBuff;
	public int defenseBuff;
	public int speedBuff;
	public int magicBuff;
	public ArrayList abilities;
	/**
	 * add gives a new card one more than the highest order in the collection.
	 */
	public int acquireOrder;
	public int summonable;
	public int placeNum;
	public int sellPrice;
	public boolean owned;
	public boolean isGoldCard;
	/**
	 * 1 while the card can fight and 0 once its hp reaches 0; targetFlag is the reverse.
	 */
	public int battleFlag;
	public int targetFlag;
	public int assignedGroupId;
	public int reservedGroupId;
	/**
	 * Tells copies of the same card id apart; it stays empty until normalizeLinks gives it a
	 * random UUID.
	 */
	public String linkKey;
	public String encount;
	public String profile;
	public String areaName;
	public int silhouetteIndex;

	/** Base values of the card.csv row; the stats of a level grow from them. */
	private int baseHp;
	private int baseMp;
	private int baseAttack;
	private int baseDefense;
	private int baseSpeed;
	private int baseMagic;
	/**
	 * Percent of each level 1 stat that is added per level.
	 */
	private int growth;
	private int expBase;
	private int combineExp;
	private int sellBase;
	private boolean touched;
	/**
	 * This card's hold on its picture; the bitmap itself lives in imageCache.
	 */
	private Bitmap image;

	public Card() {
		// Buffs default to 100 percent and battleFlag to 1, the same values resetStatus restores.
		abilities = new ArrayList();
		linkKey = "";
		attackBuff = 100;
		defenseBuff = 100;
		speedBuff = 100;
		magicBuff = 100;
		battleFlag = 1;
	}

	// ---------------------------------------------------------------- card.csv

	public static HashMap getCardTable() {
		// Called on every load and by getAllCards, which getPageCount calls in turn.
		return CsvLoader.loadCsvAsMap("card.csv");
	}

	/**
	 * Fills this card from the card.csv row of id at the given level. Columns: 0 id, 1 name,
	 * 2 rarity (1-4), 3 attribute, 4 element, 5 max level, 6-11 hp, mp, attack, defense, speed,
	 * magic at level 1, 12 growth per level in percent of the level 1 value, 13 experience per
	 * level, 14 sell price per level, 15 area name, 16 silhouette, 17 profile, 18 encounter text,
	 * 19 first ability id (0 for none), 20 experience given as a combine material per level,
	 * 21 summon cost. A missing row leaves the defaults.
	 */
	private Card load(int id, int lv) {
		cardId = id;
		level = lv;
		HashMap table = getCardTable();
		String[] row = null;
		if (table != null) {
			row = (String[]) table.get(String.valueOf(id));
		}
		// A row with 21 columns or fewer is ignored as a whole. That leaves name null and every
		// base value 0, so all derived stats come out 0.
		if (row != null && row.length > 21) {
			name = row[1];
			rarity = Integer.parseInt(row[2]);
			attribute = Integer.parseInt(row[3]);
			element = Integer.parseInt(row[4]);
			maxLevel = Integer.parseInt(row[5]);
			baseHp = Integer.parseInt(row[6]);
			baseMp = Integer.parseInt(row[7]);
			baseAttack = Integer.parseInt(row[8]);
			baseDefense = Integer.parseInt(row[9]);
			baseSpeed = Integer.parseInt(row[10]);
			baseMagic = Integer.parseInt(row[11]);
			growth = Integer.parseInt(row[12]);
			expBase = Integer.parseInt(row[13]);
			sellBase = Integer.parseInt(row[14]);
			areaName = row[15];
			silhouetteIndex = Integer.parseInt(row[16]);
			profile = row[17];
			encount = row[18];
			int abilityId = Integer.parseInt(row[19]);
			// This appends to abilities. On a new Card the list is empty, so the row's ability
			// becomes its only one.
			if (abilityId > 0) {
				abilities.add(new Ability().loadById(abilityId));
			}
			combineExp = Integer.parseInt(row[20]);
			summonable = Integer.parseInt(row[21]);
		}
		elementName = getElementLabel(element);
		// applyLevel needs both the level and the base values, so it runs after both are set.
		applyLevel();
		return this;
	}

	/** Sets the stats of the current level and fills hp and mp. */
	private void applyLevel() {
		// Each stat is computed straight from its level 1 value, so any level can be applied
		// without stepping through the levels below it.
		maxHp = grow(baseHp);
		maxMp = grow(baseMp);
		attack = grow(baseAttack);
		defense = grow(baseDefense);
		speed = grow(baseSpeed);
		magic = grow(baseMagic);
		sellPrice = sellBase * level;
		hp = maxHp;
		mp = maxMp;
	}

	/** One level more: every stat grows by its level 1 value times growth, on top of what it is. */
	private void levelUp() {
		level++;
		// Integer division truncates each step, so stats reached by levelUp can differ from grow
		// at the same level. For example, base 15 with growth 10 adds 1 per level (1.5 truncated),
		// giving 17 at level 3. grow(15) at level 3 gives 15 + 15*10*2/100 = 18.
		maxHp += baseHp * growth / 100;
		maxMp += baseMp * growth / 100;
		attack += baseAttack * growth / 100;
		defense += baseDefense * growth / 100;
		speed += baseSpeed * growth / 100;
		magic += baseMagic * growth / 100;
		sellPrice += sellBase;
		hp = maxHp;
		mp = maxMp;
	}

	private int grow(int base) {
		// Example: base 40, growth 10 and level 5 give 40 + 40*10*4/100 = 56; at level 1 the
		// result is always the base.
		return base + base * growth * (level - 1) / 100;
	}

	public static Card create(int id, int lv) {
		return new Card().load(id, lv);
	}

	// ---------------------------------------------------------------- server and save data

	/**
	 * Builds the card from a map written by writeTo: "id" and "lv" pick the card.csv row, the
	 * other tags, when present, replace the values of the row.
	 */
	public Card fromMap(HashMap map) {
		if (map == null) {
			return this;
		}
		// The id tag is required, because parseInt of a missing value throws. A missing level
		// defaults to 1.
		load(Integer.parseInt((String) map.get("id")), intOf(map, "lv", 1));
		exp = intOf(map, "exp", 0);
		// Saved stats override the table-derived ones, so combines and materials applied earlier
		// survive a reload.
		maxHp = intOf(map, "hp", maxHp);
		maxMp = intOf(map, "mp", maxMp);
		attack = intOf(map, "atk", attack);
		defense = intOf(map, "def", defense);
		speed = intOf(map, "spd", speed);
		magic = intOf(map, "int", magic);
		// hp and mp are refilled to the saved maximums; current battle values are not stored.
		hp = maxHp;
		mp = maxMp;
		acquireOrder = intOf(map, "order", 0);
		assignedGroupId = intOf(map, "group", 0);
		reservedGroupId = intOf(map, "reserve", 0);
		isGoldCard = intOf(map, "gold", 0) == 1;
		if (map.get("link") != null) {
			linkKey = (String) map.get("link");
		}
		// A present abilityArray replaces the row's ability entirely, while an absent one keeps
		// it. Entries for which loadFromMap gives null are skipped.
		ArrayList list = (ArrayList) map.get("abilityArray");
		if (list != null) {
			abilities.clear();
			for (Iterator it = list.iterator(); it.hasNext();) {
				Ability ability = new Ability().loadFromMap((HashMap) it.next());
				if (ability != null) {
					abilities.add(ability);
				}
			}
		}
		return this;
	}

	private static int intOf(HashMap map, String key, int def) {
		String s = (String) map.get(key);
		// An empty string counts as absent and gives the default; any other non-number throws
		// NumberFormatException.
		if (s == null || s.length() == 0) {
			return def;
		}
		return Integer.parseInt(s);
	}

	public void writeTo(TaggedDataCodec codec) {
		codec.writeInt(cardId, "id");
		codec.writeInt(level, "lv");
		codec.writeInt(exp, "exp");
		// The hp and mp tags carry the maximums, which fromMap reads back into maxHp and maxMp.
		codec.writeInt(maxHp, "hp");
		codec.writeInt(maxMp, "mp");
		codec.writeInt(attack, "atk");
		codec.writeInt(defense, "def");
		codec.writeInt(speed, "spd");
		codec.writeInt(magic, "int");
		codec.writeInt(acquireOrder, "order");
		codec.writeInt(assignedGroupId, "group");
		codec.writeInt(reservedGroupId, "reserve");
		codec.writeFlag(isGoldCard, "gold");
		codec.writeString(linkKey, "link");
		// The abilities are written between an opening and a closing abilityArray tag, the key
		// fromMap looks up.
		codec.openTag("abilityArray");
		for (Iterator it = abilities.iterator(); it.hasNext();) {
			codec.writeAbility((Ability) it.next());
		}
		codec.closeTag("abilityArray");
	}

	/**
	 * Copies every field except touched and image. The copy gets its own ability list of
	 * Ability.copy results, so changing that list leaves the source's list alone.
	 */
	public static Card copyOf(Card source) {
		if (source == null) {
			return null;
		}
		Card card = new Card();
		card.cardId = source.cardId;
		card.name = source.name;
		card.level = source.level;
		card.maxLevel = source.maxLevel;
		card.exp = source.exp;
		card.rarity = source.rarity;
		card.attribute = source.attribute;
		card.element = source.element;
		card.elementName = source.elementName;
		card.hp = source.hp;
		card.maxHp = source.maxHp;
		card.mp = source.mp;
		card.maxMp = source.maxMp;
		card.attack = source.attack;
		card.defense = source.defense;
		card.speed = source.speed;
		card.magic = source.magic;
		card.attackBuff = source.attackBuff;
		card.defenseBuff = source.defenseBuff;
		card.speedBuff = source.speedBuff;
		card.magicBuff = source.magicBuff;
		for (Iterator it = source.abilities.iterator(); it.hasNext();) {
			card.abilities.add(new Ability().copy((Ability) it.next()));
		}
		card.acquireOrder = source.acquireOrder;
		card.summonable = source.summonable;
		card.placeNum = source.placeNum;
		card.sellPrice = source.sellPrice;
		card.owned = source.owned;
		card.isGoldCard = source.isGoldCard;
		card.battleFlag = source.battleFlag;
		card.targetFlag = source.targetFlag;
		card.assignedGroupId = source.assignedGroupId;
		card.reservedGroupId = source.reservedGroupId;
		card.linkKey = source.linkKey;
		card.encount = source.encount;
		card.profile = source.profile;
		card.areaName = source.areaName;
		card.silhouetteIndex = source.silhouetteIndex;
		card.baseHp = source.baseHp;
		card.baseMp = source.baseMp;
		card.baseAttack = source.baseAttack;
		card.baseDefense = source.baseDefense;
		card.baseSpeed = source.baseSpeed;
		card.baseMagic = source.baseMagic;
		card.growth = source.growth;
		card.expBase = source.expBase;
		card.combineExp = source.combineExp;
		card.sellBase = source.sellBase;
		return card;
	}

	/**
	 * Gives every card of the list a position (placeNum, the index the server uses) and a link key,
	 * so that a card that came without one can be told apart from its copies.
	 */
	public static void normalizeLinks(ArrayList cards) {
		for (int i = 0; i < cards.size(); i++) {
			Card card = (Card) cards.get(i);
			// placeNum is rewritten for every card, so after a call it always matches the list
			// index.
			card.placeNum = i;
			if (card.linkKey == null || card.linkKey.length() == 0) {
				// Cards that already have a key keep it; only null or empty keys get a new random
				// UUID.
				card.linkKey = UUID.randomUUID().toString();
			}
		}
	}

	// ---------------------------------------------------------------- level and experience

	/** Experience needed for the next level, 0 at the maximum level. */
	public int getNextExp() {
		if (level >= maxLevel) {
			return 0;
		}
		// Example: expBase 30 at level 4 needs 120 more experience to reach level 5.
		return expBase * level;
	}

	/** The card's type: its attribute. */
	public int getType() {
		return attribute;
	}

	public String getTypeName() {
		return LocalizedStrings.get(String.format("card_type%d", attribute));
	}

	/** A card at its maximum level cannot be the base of a combine. */
	public boolean isLocked() {
		return level >= maxLevel;
	}

	public int getCombineCost(ArrayList materials) {
		if (materials == null) {
			return 0;
		}
		// Example: a level 5 base with 3 materials costs 5 * 100 * 3 = 1500 gold; the materials'
		// own levels do not count.
		return level * COMBINE_GOLD_RATE * materials.size();
	}

	/**
	 * Combines the material cards into this card: pays the gold, takes the materials out of the
	 * collection, adds their experience (levels up while it reaches the next level) and learns
	 * their abilities that this card lacks. More than ABILITY_MAX abilities may result; the combine
	 * screen then asks which one to drop.
	 */
	public void setCombineCards(ArrayList materials) {
		if (materials == null) {
			return;
		}
		SaveDataManager save = SaveDataManager.getInstance();
		// The money, collection and counter changes all sit between checkHashes and updateHashes,
		// so the save data hashes are refreshed after them.
		save.checkHashes(0);
		save.setIntVariable("GameMoney", save.getIntVariable("GameMoney") - getCombineCost(materials));
		int gained = 0;
		for (Iterator it = materials.iterator(); it.hasNext();) {
			Card material = (Card) it.next();
			// Each material gives its combineExp times its level, for example 20 * 3 = 60 for a
			// level 3 material with combineExp 20.
			gained += material.combineExp * material.level;
			for (Iterator ab = material.abilities.iterator(); ab.hasNext();) {
				Ability ability = (Ability) ab.next();
				// hasAbility also sees abilities added from earlier materials in this loop, so the
				// same ability offered by two materials is learned once.
				if (!hasAbility(ability.id)) {
					abilities.add(new Ability().copy(ability));
				}
			}
			removeFromCollection(material);
		}
		exp += gained;
		// getNextExp is read fresh on each pass because it rises with the level. At maxLevel it
		// returns 0, which ends the loop. Example: expBase 30, level 2 and exp 100: since 100 >=
		// 60 the card reaches level 3 with 40 left, and 40 < 90 stops the loop.
		while (getNextExp() > 0 && exp >= getNextExp()) {
			exp -= getNextExp();
			levelUp();
		}
		// Leftover experience is dropped once the card reaches its maximum level.
		if (getNextExp() == 0) {
			exp = 0;
		}
		// The removed materials leave gaps in placeNum, so the positions are renumbered.
		normalizeLinks(save.getUnlinkedCards());
		save.setIntVariable("CombineCount", save.getIntVariable("CombineCount") + 1);
		save.updateHashes(0);
	}

	private boolean hasAbility(int abilityId) {
		for (Iterator it = abilities.iterator(); it.hasNext();) {
			if (((Ability) it.next()).id == abilityId) {
				return true;
			}
		}
		return false;
	}

	/** A special material fits a card that lacks its ability; a consumable fits any card. */
	public boolean accepts(Material material) {
		if (material.isSpecial()) {
			Ability ability = material.createEffect();
			return ability != null && !hasAbility(ability.id);
		}
		return material.isConsumable();
	}

	/**
	 * A consumable material of category 1-6 raises hp, mp, attack, defense, speed or magic by its
	 * value (the material.csv column read as sellPrice); a special one teaches its ability.
	 */
	public void applyMaterial(Material material) {
		if (material.isSpecial()) {
			Ability ability = material.createEffect();
			if (ability != null) {
				// No duplicate check is made here; accepts is where a special material's ability
				// is compared with the card's.
				abilities.add(ability);
			}
			return;
		}
		// The material's sellPrice is the amount added. For example, category 3 with sellPrice 5
		// raises attack from 40 to 45. Other categories change nothing.
		switch (material.category) {
		case 1:
			maxHp += material.sellPrice;
			hp = maxHp;
			break;
		case 2:
			maxMp += material.sellPrice;
			mp = maxMp;
			break;
		case 3:
			attack += material.sellPrice;
			break;
		case 4:
			defense += material.sellPrice;
			break;
		case 5:
			speed += material.sellPrice;
			break;
		case 6:
			magic += material.sellPrice;
			break;
		default:
			break;
		}
	}

	// ---------------------------------------------------------------- battle

	public void resetStatus() {
		// Puts the card back to its pre-battle state: full hp and mp, 100 percent buffs, and able
		// to fight.
		hp = maxHp;
		mp = maxMp;
		attackBuff = 100;
		defenseBuff = 100;
		speedBuff = 100;
		magicBuff = 100;
		battleFlag = 1;
		targetFlag = 0;
	}

	/** Keeps hp within 0 and maxHp; at 0 the card is down (battleFlag 0, targetFlag 1). */
	public void setHp(int value) {
		// Example: with maxHp 80, a value of 95 gives 80, and a value of -10 gives 0 and marks the
		// card down.
		hp = Math.max(0, Math.min(maxHp, value));
		if (hp == 0) {
			battleFlag = 0;
			targetFlag = 1;
		}
		else {
			// Any hp above 0 marks the card as fighting again, so healing from 0 revives it.
			battleFlag = 1;
			targetFlag = 0;
		}
	}

	public void setMp(int value) {
		mp = Math.max(0, Math.min(maxMp, value));
	}

	/** Buffs are percentages of the stat; 100 is the stat as it is. */
	public void setAttackBuff(int value) {
		attackBuff = Math.max(0, value);
	}

	public void setDefenseBuff(int value) {
		defenseBuff = Math.max(0, value);
	}

	public void setSpeedBuff(int value) {
		speedBuff = Math.max(0, value);
	}

	public void setMagicBuff(int value) {
		magicBuff = Math.max(0, value);
	}

	/** True when a acts after b: its buffed speed is lower. */
	public static boolean isSlower(Card a, Card b) {
		// Example: speed 50 at buff 120 gives 60 and speed 70 at buff 80 gives 56, so the first
		// card is not slower. Equal buffed speeds return false.
		return a.speed * a.speedBuff / 100 < b.speed * b.speedBuff / 100;
	}

	/**
	 * The first ability of the given category whose rate (percent) is hit by the battle random
	 * number, or null.
	 */
	private Ability pickAbility(String category) {
		for (Iterator it = abilities.iterator(); it.hasNext();) {
			Ability ability = (Ability) it.next();
			if (category.equals(ability.category)
					&& Math.abs(SaveDataManager.getInstance().nextRandomInt() % 100) < ability.rate) {
				return ability;
			}
		}
		return null;
	}

	public Ability getFirstAbility() {
		return pickAbility(CATEGORY_FIRST);
	}

	/** Never null: without an attack ability that fires, the plain attack is used. */
	public Ability getAttackAbility(Card target) {
		Ability ability = pickAbility(CATEGORY_ATTACK);
		if (ability == null) {
			// The plain attack is loaded from ability.csv row 0 on every call where no attack
			// ability fires.
			ability = new Ability().loadById(NORMAL_ATTACK_ID);
		}
		return ability;
	}

	public Ability getDeathAbility() {
		return pickAbility(CATEGORY_DEATH);
	}

	/**
	 * element.csv: row key = the ability's action type (1-10, the attacking element), column n =
	 * the rate against defending element n. 1.0 when no value is given.
	 */
	public static float getElementRate(int actionType, int element) {
		HashMap table = CsvLoader.loadCsvAsMap("element.csv");
		String[] row = null;
		if (table != null) {
			row = (String[]) table.get(String.valueOf(actionType));
		}
		// Element 0 or below, a column past the row's end, or an unknown action type all give the
		// neutral rate 1.0. Example: if row 3 holds 1.5 in column 2, element 3 attacks get 1.5
		// against element 2.
		if (row == null || element <= 0 || element >= row.length) {
			return 1.0f;
		}
		return Float.parseFloat(row[element]);
	}

	// ---------------------------------------------------------------- battle.csv (map battles)

	/**
	 * battle.csv row of a map battle. Columns: 0 id, 1 name, 2 background image, 3 colosseum (1),
	 * 4 battle type id, 5 reward money, 6 reward normal tickets, 7 reward colosseum tickets,
	 * 8 onwards the enemies as pairs of card id and level.
	 */
	private static String[] getBattleRow(int battleId) {
		HashMap table = CsvLoader.loadCsvAsMap("battle.csv");
		if (table == null) {
			return null;
		}
		return (String[]) table.get(String.valueOf(battleId));
	}

	private static int getBattleInt(int battleId, int column) {
		String[] row = getBattleRow(battleId);
		// A missing battle or a short row gives 0, which isColosseum reads as false.
		if (row == null || row.length <= column) {
			return 0;
		}
		return Integer.parseInt(row[column]);
	}

	public static String getBattleName(int battleId) {
		String[] row = getBattleRow(battleId);
		return row != null ? row[1] : null;
	}

	public static String getBackgroundName(int battleId) {
		String[] row = getBattleRow(battleId);
		return row != null ? row[2] : null;
	}

	public static boolean isColosseum(int battleId) {
		return getBattleInt(battleId, 3) == 1;
	}

	public static int getBattleTypeId(int battleId) {
		return getBattleInt(battleId, 4);
	}

	public static int getBattleFlags(int battleId) {
		return getBattleInt(battleId, 5);
	}

	public static int getPlayerUnits(int battleId) {
		return getBattleInt(battleId, 6);
	}

	public static int getEnemyUnits(int battleId) {
		return getBattleInt(battleId, 7);
	}

	/** The enemies of the battle, at most max of them when max is above 0. */
	public static ArrayList getEnemyCards(int battleId, int max) {
		ArrayList list = new ArrayList();
		String[] row = getBattleRow(battleId);
		if (row == null) {
			return list;
		}
		// Enemies start at column 8 as pairs of id and level, and the i + 1 < row.length test
		// skips a lone trailing id. Example: columns 8-11 holding 101, 5, 102, 7 give card 101 at
		// level 5 and card 102 at level 7.
		for (int i = 8; i + 1 < row.length; i += 2) {
			if (max > 0 && list.size() >= max) {
				break;
			}
			// An empty id cell ends the list, so rows may pad unused enemy slots with blanks.
			if (row[i].length() == 0) {
				break;
			}
			list.add(create(Integer.parseInt(row[i]), Integer.parseInt(row[i + 1])));
		}
		return list;
	}

	// ---------------------------------------------------------------- collection and decks

	/** The player's deck: 0 field, 1 colosseum. The list is the saved one itself. */
	public static ArrayList getDeck(int deckType) {
		// A deckType outside the decks array throws ArrayIndexOutOfBoundsException. Callers that
		// change the list wrap the change in checkHashes and updateHashes, as setDeckCard and
		// applyAutoDeck do.
		return SaveDataManager.getInstance().decks[deckType];
	}

	public boolean isDeck() {
		return getDeck(0).contains(this) || getDeck(1).contains(this);
	}

	/** Slot number (from 1) of the card in the field deck, 0 when it is not in it. */
	public int getFNumber() {
		return getDeck(0).indexOf(this) + 1;
	}

	/** Slot number (from 1) of the card in the colosseum deck, 0 when it is not in it. */
	public int getCNumber() {
		return getDeck(1).indexOf(this) + 1;
	}

	public static String getSlotLabel(int slot) {
		// Slots count from 0 in code and from 1 on screen, so slot 0 shows as 1.
		return String.valueOf(slot + 1);
	}

	/**
	 * Puts the card in the slot of the deck, moving it there if it already was in the deck; a slot
	 * past the last card appends it. A null card empties the slot.
	 */
	public static void setDeckCard(int deckType, int slot, Card card) {
		ArrayList deck = getDeck(deckType);
		SaveDataManager.getInstance().checkHashes(0);
		if (card == null) {
			if (slot < deck.size()) {
				deck.remove(slot);
			}
		}
		else {
			// A card already in the deck is removed first, which shifts the cards after it left
			// before the slot is used. Example: with deck A B C, putting A into slot 2 removes A
			// to give B C. Slot 2 is then past the end, so A is appended, giving B C A.
			int old = deck.indexOf(card);
			if (old >= 0) {
				deck.remove(old);
			}
			if (slot < deck.size()) {
				deck.set(slot, card);
			}
			else if (deck.size() < DECK_MAX) {
				deck.add(card);
			}
		}
		SaveDataManager.getInstance().updateHashes(0);
	}

	/**
	 * The strongest cards of the collection (by the sum of their stats) that meet the colosseum
	 * condition in params ("condition": max, rarity_N, allow_id, deny_id, unique, gold_max), at
	 * most DECK_MAX. The decks themselves stay as they are.
	 */
	public static ArrayList buildAutoDeck(int deckType, HashMap params) {
		HashMap condition = params != null ? (HashMap) params.get("condition") : null;
		ArrayList candidates = SaveDataManager.getInstance().getUnlinkedCards();
		// Sorts the list getUnlinkedCards returned in place, highest getTotal first;
		// Collections.sort is stable, so ties keep their order.
		Collections.sort(candidates, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				return ((Card) b).getTotal() - ((Card) a).getTotal();
			}
		});
		int max = DECK_MAX;
		int goldMax = -1;
		if (condition != null) {
			if (condition.get("max") != null) {
				max = Math.min(max, Integer.parseInt((String) condition.get("max")));
			}
			if (condition.get("gold_max") != null) {
				goldMax = Integer.parseInt((String) condition.get("gold_max"));
			}
		}
		ArrayList deck = new ArrayList();
		int gold = 0;
		int[] rarityCount = new int[8];
		// Because the candidates are in descending total order, each limit keeps the strongest
		// cards that fit it.
		for (Iterator it = candidates.iterator(); it.hasNext() && deck.size() < max;) {
			Card card = (Card) it.next();
			if (condition != null) {
				// An absent allow_id list lets every id through, and an absent deny_id list blocks
				// none.
				if (!idListed(condition.get("allow_id"), card.cardId, true)
						|| idListed(condition.get("deny_id"), card.cardId, false)) {
					continue;
				}
				// unique only needs to be present; its value is never read.
				if (condition.get("unique") != null && containsId(deck, card.cardId)) {
					continue;
				}
				String rarityKey = String.format("rarity_%d", card.rarity);
				// Example: rarity_4 = 2 lets the first two rarity 4 cards in and skips the rest.
				// Rarities outside 0-7 are never limited or counted.
				if (condition.get(rarityKey) != null && card.rarity >= 0 && card.rarity < rarityCount.length
						&& rarityCount[card.rarity] >= Integer.parseInt((String) condition.get(rarityKey))) {
					continue;
				}
				// Gold cards beyond gold_max are skipped while normal cards still fill the deck.
				if (goldMax >= 0 && card.isGoldCard && gold >= goldMax) {
					continue;
				}
			}
			// Counts are raised only for cards that get in, so skipped cards do not use up a
			// limit.
			if (card.isGoldCard) {
				gold++;
			}
			if (card.rarity >= 0 && card.rarity < rarityCount.length) {
				rarityCount[card.rarity]++;
			}
			deck.add(card);
		}
		return deck;
	}

	/** Whether id is in a list of {"id"} maps; an absent list gives whenAbsent. */
	private static boolean idListed(Object list, int id, boolean whenAbsent) {
		if (list == null) {
			return whenAbsent;
		}
		for (Iterator it = ((ArrayList) list).iterator(); it.hasNext();) {
			// Each entry is a map whose id value is a numeric string.
			if (Integer.parseInt((String) ((HashMap) it.next()).get("id")) == id) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsId(ArrayList cards, int id) {
		for (Iterator it = cards.iterator(); it.hasNext();) {
			if (((Card) it.next()).cardId == id) {
				return true;
			}
		}
		return false;
	}

	private int getTotal() {
		// The sort key of buildAutoDeck: only these six stats count, not buffs or level.
		return maxHp + maxMp + attack + defense + speed + magic;
	}

	public static void applyAutoDeck(int deckType, HashMap params) {
		ArrayList cards = buildAutoDeck(deckType, params);
		SaveDataManager.getInstance().checkHashes(0);
		ArrayList deck = getDeck(deckType);
		// The saved list is emptied and refilled rather than replaced, so every holder of that
		// list sees the new deck.
		deck.clear();
		deck.addAll(cards);
		SaveDataManager.getInstance().updateHashes(0);
	}

	/**
	 * Sum over the cards of one value: 0 hp, 1 mp, 2 attack, 3 defense, 4 speed, 5 magic, 6 level,
	 * 7 sell price.
	 */
	public static int getStat(ArrayList cards, int stat) {
		int sum = 0;
		if (cards == null) {
			return sum;
		}
		for (Iterator it = cards.iterator(); it.hasNext();) {
			Card card = (Card) it.next();
			switch (stat) {
			case 0: sum += card.maxHp; break;
			case 1: sum += card.maxMp; break;
			case 2: sum += card.attack; break;
			case 3: sum += card.defense; break;
			case 4: sum += card.speed; break;
			case 5: sum += card.magic; break;
			case 6: sum += card.level; break;
			case 7: sum += card.sellPrice; break;
			default: break;
			}
		}
		return sum;
	}

	/** Mode 1-10 keeps the cards of that element; any other mode keeps all of them. */
	public static ArrayList filter(ArrayList cards, int mode) {
		ArrayList list = new ArrayList();
		for (Iterator it = cards.iterator(); it.hasNext();) {
			Card card = (Card) it.next();
			// Example: mode 3 keeps element 3 cards, while mode 0 or 11 returns a new list with
			// every card.
			if (mode < 1 || mode > 10 || card.element == mode) {
				list.add(card);
			}
		}
		return list;
	}

	/** Sorts in place by a CardSortComparator mode; the sort is stable. */
	public static void sort(ArrayList cards, int mode) {
		Collections.sort(cards, new CardSortComparator(mode));
	}

	public static String getSortLabel(int mode) {
		return LocalizedStrings.get(String.format("card_sort%d", mode));
	}

	public static String getElementLabel(int element) {
		return LocalizedStrings.get(String.format("card_element%d", element));
	}

	/**
	 * Gives a card back to the player's collection (a trade or present that did not go through,
	 * or a card received).
	 */
	public static void add(Card card) {
		SaveDataManager save = SaveDataManager.getInstance();
		// A card already in the collection is left alone, so calling add twice neither duplicates
		// it nor changes its order.
		if (!save.getUnlinkedCards().contains(card)) {
			// The order is taken before the card joins the list, so nextAcquireOrder does not
			// count the card itself.
			card.acquireOrder = nextAcquireOrder();
			save.addCard(card);
			normalizeLinks(save.getUnlinkedCards());
		}
	}

	/** A card captured in a hunt joins the collection; a tutorial capture is not kept. */
	public static void register(Card card, boolean tutorial) {
		if (!tutorial) {
			SaveDataManager.getInstance().checkHashes(0);
			add(card);
			SaveDataManager.getInstance().updateHashes(0);
		}
	}

	private static int nextAcquireOrder() {
		int order = 0;
		for (Iterator it = SaveDataManager.getInstance().getUnlinkedCards().iterator(); it.hasNext();) {
			order = Math.max(order, ((Card) it.next()).acquireOrder);
		}
		return order + 1;
	}

	/** Takes a card out of the collection and the decks while it is attached to a trade. */
	public static void markUsed(Card card) {
		removeFromCollection(card);
	}

	private static void removeFromCollection(Card card) {
		SaveDataManager save = SaveDataManager.getInstance();
		save.removeCard(card);
		// The card is removed from every deck in the decks array, so no deck keeps a card that has
		// left the collection.
		for (int i = 0; i < save.decks.length; i++) {
			save.decks[i].remove(card);
		}
	}

	/**
	 * Applies a sale locally before it is sent: the cards leave the collection and the decks and
	 * their sell price is added to GameMoney.
	 */
	public static void prepareSale(ArrayList cards) {
		SaveDataManager save = SaveDataManager.getInstance();
		save.checkHashes(0);
		for (Iterator it = cards.iterator(); it.hasNext();) {
			removeFromCollection((Card) it.next());
		}
		// The total is the sum of sellPrice (getStat 7) over the list passed in, which still holds
		// the cards after they left the collection.
		save.setIntVariable("GameMoney", save.getIntVariable("GameMoney") + getStat(cards, 7));
		normalizeLinks(save.getUnlinkedCards());
		save.updateHashes(0);
	}

	/** Clears the card selection and scene states of the card screens. */
	public static void reset() {
		CardSceneManager.getInstance().reset();
	}

	// ---------------------------------------------------------------- card book

	/** Every card of card.csv at level 1, in id order. */
	public static ArrayList getAllCards() {
		ArrayList ids = new ArrayList();
		HashMap table = getCardTable();
		if (table != null) {
			for (Iterator it = table.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				try {
					ids.add(Integer.valueOf(key));
				}
				catch (NumberFormatException e) {
				}
			}
		}
		// Ids are sorted as numbers, so 10 comes after 9 rather than after 1.
		Collections.sort(ids);
		ArrayList list = new ArrayList();
		for (Iterator it = ids.iterator(); it.hasNext();) {
			list.add(create(((Integer) it.next()).intValue(), 1));
		}
		return list;
	}

	public static int getPageCount() {
		// Ceiling division, so 23 cards make 3 pages; every card is built just to count them.
		return (getAllCards().size() + CARDS_PER_PAGE - 1) / CARDS_PER_PAGE;
	}

	/** The cards of a page of the book; pages count from 1. */
	public static ArrayList getCardsForPage(int page, ArrayList cards) {
		ArrayList list = new ArrayList();
		// Example: page 2 covers indexes 10-19. Page 0 or below gives only negative indexes, which
		// are skipped, so the result is empty.
		int start = (page - 1) * CARDS_PER_PAGE;
		for (int i = start; i < start + CARDS_PER_PAGE && i < cards.size(); i++) {
			if (i >= 0) {
				list.add(cards.get(i));
			}
		}
		return list;
	}

	/** How many cards of this id the player owns. */
	public int getCount() {
		int count = 0;
		for (Iterator it = SaveDataManager.getInstance().getUnlinkedCards().iterator(); it.hasNext();) {
			if (((Card) it.next()).cardId == cardId) {
				count++;
			}
		}
		return count;
	}

	public void markTouched() {
		touched = true;
	}

	/** -1 once an owned card has been touched in the book (the book then shows its details), else 0. */
	public int getState() {
		return touched && getCount() > 0 ? -1 : 0;
	}

	// ---------------------------------------------------------------- images

	public String getImageName() {
		// The id is zero-padded to five digits, so id 42 gives card_thumb_00042.png.
		return String.format("card_thumb_%05d.png", cardId);
	}

	private static Bitmap loadCached(String fileName) {
		synchronized (imageCache) {
			Bitmap bitmap = (Bitmap) imageCache.get(fileName);
			// A recycled bitmap in the cache is reloaded. A failed load is not cached and returns
			// null, so the next call tries again.
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = DownloadManager.loadBitmap(fileName);
				if (bitmap != null) {
					imageCache.put(fileName, bitmap);
				}
			}
			return bitmap;
		}
	}

	private static Bitmap scale(Bitmap bitmap, Rect rect) {
		if (bitmap == null || rect == null || rect.width() <= 0 || rect.height() <= 0) {
			return bitmap;
		}
		// Scales to exactly the rect's size, ignoring the picture's proportions; fitRect gives a
		// rect that keeps them. A null or empty rect returns the bitmap unscaled.
		return Bitmap.createScaledBitmap(bitmap, rect.width(), rect.height(), true);
	}

	/** The card picture, loaded once and kept in the cache until releaseCache. */
	public Bitmap getImage() {
		if (image == null || image.isRecycled()) {
			// Goes through the shared cache, so all cards with the same id hold one bitmap.
			image = loadCached(String.format("card_%05d.png", cardId));
		}
		return image;
	}

	/** The card picture scaled to the size of rect. */
	public Bitmap renderBitmap(Rect rect) {
		return scale(getImage(), rect);
	}

	public Bitmap getThumbnail() {
		return loadCached(getImageName());
	}

	public Bitmap getThumbnail(Rect rect) {
		return scale(getThumbnail(), rect);
	}

	public Bitmap getElementImage() {
		return loadCached(String.format("card_element%d.png", element));
	}

	public Bitmap getElementImage(Rect rect) {
		return scale(getElementImage(), rect);
	}

	/** The largest rect of the picture's proportions centred in target. */
	public Rect fitRect(Rect target) {
		Bitmap bitmap = getImage();
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return new Rect(target);
		}
		int w = target.width();
		// Example: a 200x100 target with a 100x100 picture first gives h = 200, which is too tall.
		// So h = 100 and w = 100, and the rect is placed at target.left + 50.
		int h = w * bitmap.getHeight() / bitmap.getWidth();
		if (h > target.height()) {
			h = target.height();
			w = h * bitmap.getWidth() / bitmap.getHeight();
		}
		int left = target.left + (target.width() - w) / 2;
		int top = target.top + (target.height() - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	/** Drops this card's hold on its picture; the picture stays in the shared cache. */
	public void release() {
		image = null;
	}

	/** Recycles every cached card picture (RootViewController.releaseData and screens that end). */
	public static void releaseCache() {
		synchronized (imageCache) {
			// Recycling affects every card holding one of these bitmaps, which is why getImage
			// reloads when it finds its bitmap recycled.
			for (Iterator it = imageCache.values().iterator(); it.hasNext();) {
				Bitmap bitmap = (Bitmap) it.next();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			imageCache.clear();
		}
	}
}
