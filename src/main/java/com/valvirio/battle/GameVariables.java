/*
 * Holds the player's game counters in GuardedInt objects addressed by fixed key strings, plus one
 * floating value stored as the UTF-8 bytes of its decimal text, one GuardedInt per byte.
 * getCounter maps eight keys to their counters. hasKey also accepts "BattleTime", which getString
 * and setValue route to the floating value through getDouble and setDouble. getBattleTime and
 * setBattleTime reach the separate battleTime counter instead. release clears and nulls the
 * fields, so it has to be the last call on an instance.
 */
package com.valvirio.battle;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import java.io.UnsupportedEncodingException;

import jp.co.bellatix.Accel.GuardedInt;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

final class GameVariables implements Updatable {

GameVariables()
{
    normalTicket = new GuardedInt();
    premiumTicket = new GuardedInt();
    colosseumTicket = new GuardedInt();
    gameMoney = new GuardedInt();
    friendPoint = new GuardedInt();
    battleTicket = new GuardedInt();
    battlePotion = new GuardedInt();
    playerExp = new GuardedInt();
    battleTime = new GuardedInt();
    // Digit entries are created lazily by setDouble; only the first digitCount of them form the
    // current value.
    digits = new GuardedInt[APKExpansionFilesDownloaderActivitya.THIRTY_TWO];
    digitCount = 0;
}

@Override
public void release()
{
    // The nine counters are cleared only while normalTicket is still set, so a second release
    // skips them instead of dereferencing nulls; the digit loop checks each entry itself.
    if (normalTicket != null) {
        normalTicket.clear();
        normalTicket = null;
        premiumTicket.clear();
        premiumTicket = null;
        colosseumTicket.clear();
        colosseumTicket = null;
        gameMoney.clear();
        gameMoney = null;
        friendPoint.clear();
        friendPoint = null;
        battleTicket.clear();
        battleTicket = null;
        battlePotion.clear();
        battlePotion = null;
        playerExp.clear();
        playerExp = null;
        battleTime.clear();
        battleTime = null;
    }
    for (int i = 0; i < digits.length; i++) {
        if (digits[i] != null) {
            digits[i].clear();
            digits[i] = null;
        }
    }
}

/**
 * Compares the key with each counter name in turn and returns the first match; for example,
 * "GameMoney" fails three checks and returns gameMoney. Unknown keys and "BattleTime" yield null,
 * and a null key throws NullPointerException.
 */
GuardedInt getCounter(String s)
{
    GuardedInt guardedinteger = normalTicket;
    if (!s.equals("NormalTicket"))
    {
        guardedinteger = premiumTicket;
        if (!s.equals("PremiumTicket"))
        {
            guardedinteger = colosseumTicket;
            if (!s.equals("ColosseumTicket"))
            {
                guardedinteger = gameMoney;
                if (!s.equals("GameMoney"))
                {
                    guardedinteger = friendPoint;
                    if (!s.equals("FriendPoint"))
                    {
                        guardedinteger = battleTicket;
                        if (!s.equals("BattleTicket"))
                        {
                            guardedinteger = battlePotion;
                            if (!s.equals("BattlePotion"))
                            {
                                guardedinteger = playerExp;
                                if (!s.equals("PlayerExp"))
                                    return null;
                            }
                        }
                    }
                }
            }
        }
    }
    return guardedinteger;
}

/**
 * True for the eight counter keys and for "BattleTime", which has no counter in getCounter.
 */
boolean hasKey(String s)
{
    if (!s.equals("BattleTime")) {
        if (getCounter(s) == null)
            return false;
    }
    return true;
}

/**
 * The key list in a fixed order. Index 8, "BattleTime", is the only key that getString and
 * setValue handle as the floating value.
 */
String[] getKeys()
{
    String[] as = new String[APKExpansionFilesDownloaderActivitya.NINE];
    as[0] = "NormalTicket";
    as[1] = "PremiumTicket";
    as[2] = "ColosseumTicket";
    as[3] = "GameMoney";
    as[4] = "FriendPoint";
    as[5] = "BattleTicket";
    as[6] = "BattlePotion";
    as[7] = "PlayerExp";
    as[APKExpansionFilesDownloaderActivitya.EIGHT] = "BattleTime";
    return as;
}

/**
 * Rebuilds the decimal text from the low byte of each digit entry and parses it. With digitCount 0
 * the text is empty and 0.0 is returned; after setDouble(12.5) the four entries hold the bytes of
 * "12.5" and 12.5 comes back.
 */
double getDouble()
{
    double d = 0.0D;
    int i = 0;
    try {
        byte abyte0[] = new byte[digitCount];
        for (int j = 0; j < abyte0.length; j++)
            abyte0[j] = 0;
        for (; i < digitCount; i++)
            abyte0[i] = (byte)digits[i].get();
        String s = new String(abyte0, "UTF-8");
        if (s.length() == 0) {
            return d;
        }
        d = Double.valueOf(s).doubleValue();
        return d;
    } catch (UnsupportedEncodingException unsupportedencodingexception) {
        GlUtils.logError(getClass().getSimpleName(), unsupportedencodingexception);
    }
    return d;
}

// Keeps the decimal text of the value as one guarded entry per byte
void setDouble(double d)
{
    try {
        // Large or small values come out in scientific form, such as "1.0E10", which
        // Double.valueOf in getDouble parses back.
        String s = String.valueOf(d);
        byte abyte0[] = s.getBytes("UTF-8");
        for (int i = 0; i < abyte0.length; i++) {
            if (digits[i] == null)
                digits[i] = new GuardedInt();
            digits[i].set(abyte0[i]);
        }
        // getDouble reads only the first digitCount entries, so stale bytes left beyond a shorter
        // new value are ignored.
        digitCount = abyte0.length;
        return;
    } catch (UnsupportedEncodingException unsupportedencodingexception) {
        GlUtils.logError(getClass().getSimpleName(), unsupportedencodingexception);
    }
}

int getInt(String s)
{
    // Unknown keys throw. "BattleTime" passes hasKey but has no counter, so it returns 0 rather
    // than the floating value or the battleTime counter.
    if (!hasKey(s)) {
        throw new RuntimeException((new StringBuilder()).append("invalid variable key.").append(s).toString());
    }
    if (getCounter(s) != null) {
        return getCounter(s).get();
    }
    else {
        return 0;
    }
}

/**
 * Reads the battleTime counter directly; this int is separate from the floating value that the
 * "BattleTime" key reaches.
 */
int getBattleTime()
{
    return battleTime.get();
}

/**
 * "BattleTime" reports the floating value with two decimals, so 3.14159 becomes "3.14";
 * String.format uses the default locale, so the separator may be a comma. Other keys report their
 * counter.
 */
String getString(String s)
{
    if (!hasKey(s))
        throw new RuntimeException((new StringBuilder()).append("invalid variable key.").append(s).toString());
    if (s.equals("BattleTime"))
        return String.format("%.2f", new Object[] {
            Double.valueOf(getDouble())
        });
    else
        return String.valueOf(getCounter(s).get());
}

void setInt(String s, int i)
{
    // Unknown keys and "BattleTime" are ignored silently, since neither has a counter.
    if (hasKey(s) && getCounter(s) != null)
        getCounter(s).set(i);
}

void setBattleTime(int i)
{
    battleTime.set(i);
}

/**
 * Parses the text as a double for "BattleTime" and as an int for every other key. Non-numeric
 * text throws NumberFormatException.
 */
void setValue(String s, String s1)
{
    if (hasKey(s))
        if (s.equals("BattleTime")) {
            double d = Double.parseDouble(s1);
            setDouble(d);
        }
        else {
            // Integer.valueOf also rejects text with a fraction, such as "1.5", with
            // NumberFormatException.
            setInt(s, Integer.valueOf(s1).intValue());
        }
}

private GuardedInt normalTicket;
private GuardedInt premiumTicket;
private GuardedInt colosseumTicket;
private GuardedInt gameMoney;
private GuardedInt friendPoint;
private GuardedInt battleTicket;
private GuardedInt battlePotion;
private GuardedInt playerExp;
private GuardedInt battleTime;
private GuardedInt digits[];
private int digitCount;

}
