/*
 * Groups child animations, passing setters and frame updates to each child and combining what they
 * report. Pivots and scales are multiplied and translations are added. update drives all children
 * with one timestamp and turns their states into one start notification and end notifications for
 * the set's own listener. The set does not give its listener to its children.
 */
package jp.co.bellatix.gl;

import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimationSet2 extends GLAnimation {
	private ArrayList children;
	private PointF offset;
	/**
	 * Set once the start notification has gone out, and nothing in this class clears it, so
	 * onAnimationStart fires at most once per instance.
	 */
	private boolean finishNotified;
	/**
	 * Holds the last seen end state, so onAnimationEnd fires only when the started set becomes ended.
	 */
	private boolean endNotified;

	public AnimationSet2() {
		this.finishNotified = false;
		this.endNotified = false;
		this.children = new ArrayList();
		this.offset = new PointF(0.0f, 0.0f);
		this.type = AnimationType.GLAnimationSet;
	}

	/**
	 * Null is skipped, and insertion order sets each child's slot in applyTransform.
	 */
	public void addAnimation(GLAnimation animation) {
		if(animation != null) {
			this.children.add(animation);
		}
	}

	@Override
	public void applyTransform(IntSize intSize, ArrayList matrixList, int index) {
		// Child n writes slot n of matrixList and ignores the set's own index. The list needs at
		// least as many entries as there are children: three children fill slots 0, 1 and 2.
		if(children != null && children.size() != 0) {
			int childIndex = 0;
			for(Object obj : children) {
				((GLAnimation) obj).applyTransform(intSize, matrixList, childIndex);
				childIndex++;
			}
		}
	}

	@Override
	public PointF getPivot() {
		// Only scale children count, with their pivots multiplied starting from (1, 1). Pivots (2,
		// 3) and (0.5, 2) give (1, 6); with no scale child the result is (1, 1).
		PointF pivot = new PointF(1.0f, 1.0f);
		if(children != null) {
			for(Object obj : children) {
				GLAnimation anim = (GLAnimation) obj;
				if(anim.type == AnimationType.GLScaleAnimation) {
					PointF p = anim.getPivot();
					pivot.x *= p.x;
					pivot.y *= p.y;
				}
			}
		}
		return pivot;
	}

	@Override
	public float getScale() {
		// Scales of children that are scaled and not cancelled are multiplied, so 2 and 0.5 give
		// 1. With no such child the result is 1.
		float scale = 1.0f;
		if(children != null) {
			Iterator iterator = children.iterator();
			while(iterator.hasNext()) {
				GLAnimation anim = (GLAnimation) iterator.next();
				if(anim.isScaled() && anim.isNotCancelled()) {
					scale = anim.getScale() * scale;
				}
			}
		}
		return scale;
	}

	@Override
	public PointF getOffset(GLView occupyingView) {
		// Offsets of translate children are added: (10, 0) and (5, -3) give (15, -3).
		PointF translation = new PointF(0.0f, 0.0f);
		if(children != null) {
			Iterator iterator = children.iterator();
			while(iterator.hasNext()) {
				GLAnimation anim = (GLAnimation) iterator.next();
				if(anim.type == AnimationType.GLTranslateAnimation) {
					PointF t = anim.getOffset(occupyingView);
					translation.x += t.x;
					translation.y += t.y;
				}
			}
		}
		return translation;
	}

	@Override
	public void setFillAfter(boolean fillAfter) {
		if(children != null) {
			for(Object obj : children) {
				GLAnimation anim = (GLAnimation) obj;
				anim.setFillAfter(fillAfter);
			}
		}
	}

	public void setInterpolator(AccelerateInterpolator interpolator) {
		if(children != null) {
			Iterator iterator = children.iterator();
			while(iterator.hasNext()) {
				GLAnimation anim = (GLAnimation) iterator.next();
				anim.setInterpolator(interpolator);
			}
		}
	}

	public void setInterpolator(LinearInterpolator interpolator) {
		if(children != null) {
			Iterator iterator = children.iterator();
			while(iterator.hasNext()) {
				GLAnimation anim = (GLAnimation) iterator.next();
				anim.setInterpolator(interpolator);
			}
		}
	}

	@Override
	public boolean isRunningOrEnded() {
		// True as soon as any child reports isRunningOrEnded, and false with no children.
		if(children != null) {
			Iterator iterator = children.iterator();
			do {
				if(!iterator.hasNext()) {
					return false;
				}
			} while(!((GLAnimation) iterator.next()).isRunningOrEnded());
			return true;
		}
		return true;
	}

	@Override
	public boolean isNotCancelled() {
		// Uses the same any-child rule: true when at least one child is not cancelled.
		if(children != null) {
			Iterator iterator = children.iterator();
			do {
				if(!iterator.hasNext()) {
					return false;
				}
			} while(!((GLAnimation) iterator.next()).isNotCancelled());
			return true;
		}
		return true;
	}

	@Override
	public boolean isScaled() {
		// True when any child is scaled; an empty set is not scaled.
		if(children != null) {
			Iterator iterator = children.iterator();
			do {
				if(!iterator.hasNext()) {
					return false;
				}
			} while(!((GLAnimation) iterator.next()).isScaled());
			return true;
		}
		return false;
	}

	@Override
	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	@Override
	public void setRepeatMode(int mode) {
		if(children != null) {
			for(Object obj : children) {
				GLAnimation anim = (GLAnimation) obj;
				anim.setRepeatMode(mode);
			}
		}
	}

	@Override
	public void setStartOffset(long startOffset) {
		if(children != null) {
			for(Object obj : children) {
				GLAnimation anim = (GLAnimation) obj;
				anim.setStartOffset(startOffset);
			}
		}
	}

	@Override
	public void setDuration(long duration) {
		if(children != null) {
			for(Object obj : children) {
				GLAnimation anim = (GLAnimation) obj;
				anim.setDuration(duration);
			}
		}
	}

	@Override
	public void setStartTime(long startTime) {
		if(children != null) {
			for(Object obj : children) {
				GLAnimation anim = (GLAnimation) obj;
				anim.setStartTime(startTime);
			}
		}
	}

	@Override
	public void update(long timestamp) {
		if(children != null) {
			boolean ended = true;
			boolean notStarted = true;
			for(Object obj : children) {
				GLAnimation anim = (GLAnimation) obj;
				anim.update(timestamp);
				if(!anim.isNotRunning()) {
					notStarted = false;
				}
				if(anim.isRunningOrEnded()) {
					ended = false;
				}
			}
			if(!notStarted && !finishNotified) {
				if(listener != null) {
					listener.onAnimationStart(this);
				}
				finishNotified = true;
			}
			// Compares against the last seen state, so each end is sent once.
			if(ended != endNotified) {
				if(ended && listener != null) {
					listener.onAnimationEnd(this);
				}
				endNotified = ended;
			}
		}
	}
}
