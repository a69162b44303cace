/*
 * Base container for the GL scene tree. It keeps an ordered child list, a map from name to child
 * for named children, and a list rebuilt on demand of the children that report ready. Adding a
 * child gives it the root renderer (the group itself when it is a GLRenderer) and sets this group
 * as its parent; removing a child releases it. setRegistered adds or removes the group on the
 * shared TouchDispatcher, and the touch callbacks here do nothing, with onTouch reporting every
 * event unhandled. Subclasses supply draw.
 */
package jp.co.bellatix.gl;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import com.valvirio.a.a.touch.TouchDispatcher;
import jp.co.bellatix.gesture.GestureListener;
import jp.co.bellatix.view.GlUtils;

public abstract class GLViewGroup implements GLViewParent, Updatable, GestureListener
{
	private ArrayList<BaseGLComponent> children = new ArrayList<BaseGLComponent>();
	private ArrayList<BaseGLComponent> visibleChildren = new ArrayList<BaseGLComponent>();
	private HashMap<String, BaseGLComponent> childMap = new HashMap<String, BaseGLComponent>();

	private GLViewParent parent;
	private GLRenderer rootView = null;
	private boolean visible = true;

	public GLRenderer getRootView2()
	{
		return rootView;
	};

	/**
	 * Runs the onInit hook once the root is known, so subclasses can load GL resources there.
	 */
	protected void setRootView(GLRenderer glrendere)
	{
		rootView = glrendere;
		onInit();
	}

	public void setRegistered(boolean flag)
	{
		if (flag)
		{
			TouchDispatcher.getInstance().addListener(this);
		}
		else
		{
			TouchDispatcher.getInstance().removeListener(this);
		}
	}

	public void onInit()
	{
	}

	public BaseGLComponent addView2(BaseGLComponent view)
	{
		return addNamedView(view, "");
	}

	public BaseGLComponent addNamedView(BaseGLComponent view, String name)
	{
		children.add(view);
		// A child added before this group has a root gets none here, unless the group is itself
		// the renderer.
		if (this instanceof GLRenderer)
			view.setRootView((GLRenderer) this);
		else if (rootView != null)
		{
			view.setRootView(rootView);
		}
		// An empty name is not mapped, but the child still has its name set.
		if (name.length() > 0)
		{
			// A duplicate name replaces the earlier map entry; that child stays in the list but
			// can no longer be found by name.
			childMap.put(name, view);
		}
		view.setName(name);
		view.setParent(this);
		return view;
	}

	public final boolean removeNamedView(String name)
	{
		// For an unknown name the lookup yields null, so nothing is released and the result comes
		// from removing null from the list.
		return removeView(childMap.get(name));
	}

	public final BaseGLComponent getNamedView(String name)
	{
		return childMap.get(name);
	}

	public final boolean removeView(BaseGLComponent glView)
	{
		// Every key that maps to this view is removed, so a view mapped under several names loses
		// all of them.
		Iterator<String> iter = childMap.keySet().iterator();
		while (iter.hasNext())
		{
			if (childMap.get(iter.next()) == glView)
			{
				iter.remove();
			}
		}
		if (glView != null)
		{
			// The child is released before it is taken out of the list.
			glView.release();
		}

		return children.remove(glView);
	}

	public final BaseGLComponent getViewAt(int idx)
	{
		// An index outside the list throws IndexOutOfBoundsException.
		return children.get(idx);
	}

	public final void removeAllViews()
	{
		// After release these lists are null, so a later call only logs.
		if (children != null && childMap != null && visibleChildren != null)
		{
			for (BaseGLComponent view : children)
			{
				if (view != null)
				{
					view.release();
				}
			}
			childMap.clear();
			children.clear();
			visibleChildren.clear();
		}
		else
		{
			GlUtils.logInfo("GLViewGroup", "removeAllView : glViews are already null.");
		}
	}

	public final ArrayList<BaseGLComponent> getViews()
	{
		// Returns the live list, not a copy; changes through it affect the group.
		return children;
	}

	protected void updateVisibleViews()
	{
		try
		{
			// Rebuilt from scratch on each call from the children whose isReady is true.
			if (visibleChildren.size() > 0)
			{
				visibleChildren.clear();
			}
			ArrayList<BaseGLComponent> views = getViews();
			for (int i = 0; i < views.size(); i++)
			{
				BaseGLComponent view = views.get(i);
				if (view.isReady())
				{
					visibleChildren.add(view);
				}
			}
		}
		catch (Exception e)
		{
			GlUtils.throwRuntime("GLViewGroup", e.getMessage());
		}
	}

	public GLViewParent getParent()
	{
		return parent;
	}

	public abstract void draw(AbstractGLShader shaderContext, float[] parentMatrix, float parentAlpha);

	public void setParent(GLViewParent parent2)
	{
		// A null parent is rejected only when none is set yet; an existing parent may be cleared
		// with null.
		if (this.parent == null && parent2 == null)
		{
			GlUtils.throwRuntime("GLViewGroup", "setParent error. ");
		}
		else
		{
			parent = parent2;
		}
	}

	@Override
	public void release()
	{
		// Children are released first; after the references are dropped this group cannot be
		// reused.
		removeAllViews();
		children = null;
		visibleChildren = null;
		childMap = null;
		parent = null;
		rootView = null;
	}

	@Override
	public boolean onTouch(MotionEvent event)
	{
		return false;
	}

	@Override
	public void onTouchStart(MotionEvent event)
	{
	}

	@Override
	public void onTouchMove(MotionEvent event)
	{

	}

	@Override
	public void onTouchUp(MotionEvent event)
	{
	}

	@Override
	public void onTouchCancel(MotionEvent event)
	{

	}

	public boolean isVisible()
	{
		return visible;
	}
}
