/*
 * Process-wide singleton holding an ordered list of effect ids; duplicates are kept, and getIds
 * returns the live list itself, not a copy.
 */
package com.valvirio.battle.effect;

import java.util.ArrayList;

public class EffectIdRegistry {

	private static EffectIdRegistry instance = new EffectIdRegistry();
	
	private ArrayList ids = null;
	
	private EffectIdRegistry()
	{
		ids = new ArrayList();
	}
	
	public static EffectIdRegistry getInstance()
	{
		return instance;
	}
	
	public void addId(int id)
	{
		ids.add(Integer.valueOf(id));
	}
	
	public void clear()
	{
		ids.clear();
	}
	
	public ArrayList getIds()
	{
		return ids;
	}
}
