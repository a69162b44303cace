/*
 * A lazily created shared dispatcher passes each motion event to registered GestureListeners,
 * newest first, until one returns true. release empties the list and clears the shared instance,
 * so the next getInstance call builds a new one.
 */
package com.valvirio.a.a.touch;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.bellatix.gesture.GestureListener;
import jp.co.bellatix.gl.Updatable;

public class TouchDispatcher implements Updatable
{
	private static TouchDispatcher instance = null;

	private ArrayList listeners = new ArrayList();
	private boolean enabled = true;

	public static TouchDispatcher getInstance()
	{
		TouchDispatcher.instance = TouchDispatcher.instance == null ? new TouchDispatcher() : TouchDispatcher.instance;
		return TouchDispatcher.instance;
	}

	public void dispatchTouchEvent(MotionEvent e)
	{
		//後から登録されたものから順に渡し、処理されたら以降には渡さない
		int i = this.listeners.size() - 1;
		boolean result = false;
		// With A then B added, B is asked first; if it returns true, A is never called. When
		// enabled is false, no listener is called.
		for(; i >= 0; i--)
		{
			if(this.enabled && !result)
				result = ((GestureListener)this.listeners.get(i)).onTouch(e);
		}
	}

	public void addListener(GestureListener listener)
	{
		this.listeners.add(listener);
	}

	public void removeListener(GestureListener listener)
	{
		// Null is ignored; every identical entry is removed, including duplicates.
		if(listener != null)
		{
			Iterator it = this.listeners.iterator();
			while(it.hasNext())
			{
				if(((GestureListener)it.next()) == listener)
					it.remove();
			}
		}
	}

	@Override
	public void release()
	{
		this.listeners.clear();

		this.listeners = null;
		TouchDispatcher.instance = null;

		this.enabled = false;
	}
}
