/*
 * Flip-book animation in which every added frame loads its own texture. updateAnimation adds the
 * frame time to elapsed, picks the frame whose cumulative duration window holds elapsed, and shows
 * that frame's texture. A zero startTime means stopped; start sets it and clears elapsed. At the
 * end of the last frame the animation either restarts (loop) or stops. onChanged remaps frame
 * textures after the texture manager changes, and release frees every frame texture.
 */
package jp.co.bellatix.gl;

import java.util.ArrayList;

import jp.co.bellatix.view.GlUtils;

public class GLFrameAnimation extends GLView
{
	private ArrayList<AnimationFrame> frames = new ArrayList<AnimationFrame>();
	private long startTime = 0;
	private boolean loop = true;
	private boolean paused = false;
	/**
	 * total duration of all frames in milliseconds
	 */
	private int totalDuration = 0;
	/**
	 * Milliseconds accumulated from dt since start or the last loop restart.
	 */
	private long elapsed;
	private int currentIndex;

	public GLFrameAnimation()
	{
		allocateBuffers();
		currentIndex = 0;
	}

	public void onFinished()
	{
		if ( frames != null)
		{
			for (AnimationFrame entry : frames)
				getRootView2().getTextureView().releaseTexture(entry.textureId);
			resetTextureId();

			frames.clear();
			// The list is dropped, so only a first call releases textures, and later calls skip
			// the whole body.
			frames = null;
			return;
		}
	}

	public void setFrameRate(float seconds, boolean reverse)
	{
		// Example: 2.0 seconds over 4 frames gives totalDuration 2000 and 500 ms per frame; the
		// cast truncates any remainder.
		totalDuration = (int) (seconds * 1000);
		if (frames != null && frames.size() > 0)
		{
			int secondsPerFrame = (int) ((seconds * 1000.0F) / frames.size());
			for (AnimationFrame frame : frames)
			{
				if (frame != null)
				{
					frame.duration = secondsPerFrame;
				}
			}
			// reverse only turns looping off here; the frame order is left unchanged.
			setLoop(!reverse);
			setPaused(true);
			start();
		}
	}

	public void addFrame(int duration, String path)
	{
		int textureId = this.getRootView2().getTextureView().loadFromFile(path, viewport);
		// Each new frame overwrites the view size, so the view takes the size of the most recently
		// added frame.
		getCurrentSize().setSize(viewport.getWidth(), viewport.getHeight());
		this.setUVRect(0, 0, viewport.getWidth(), viewport.getHeight());
		AnimationFrame frame = new AnimationFrame(this, textureId, duration, path);
		frames.add(frame);
		// The first frame becomes the shown texture when none is set yet.
		if (this.textureId == -1)
		{
			if (frames.size() > 0)
			{
				this.textureId = frames.get(0).textureId;
			}
		}
		totalDuration += duration;
		GlUtils.checkGlError("GLViewAnimationDrawable");
	}

	@Override
	protected void updateAnimation(long dt)
	{
		super.updateAnimation(dt);
		if (startTime != 0)
		{
			long nowTime = System.currentTimeMillis();
			elapsed += dt;
			int previousIndex = currentIndex;
			currentIndex = 0;

			int duration = 0;
			// Example: durations 100, 100, 100 and elapsed 150 end at index 1, because only the
			// first boundary (100) has been passed.
			for (int i = 0; i < frames.size(); i++)
			{
				duration += frames.get(i).duration;
				if (elapsed >= duration)
				{
					currentIndex = i + 1;
				}
			}
			currentIndex = Math.max(0, currentIndex);
			// Once elapsed passes every boundary the index would be frames.size(), so it is
			// clamped to the last frame.
			currentIndex = Math.min(frames.size() - 1, currentIndex);
			// After the loop, duration holds the sum of all frame durations.
			if (elapsed >= duration)
			{
				if (!loop)
				{
					if (!paused)
					{
						this.setIndex(4);
					}
					startTime = 0;
				}
				else
				{
					// Looping restarts the timer, so the next update begins again at frame 0.
					startTime = nowTime;
					elapsed = 0;
				}
			}
			this.textureId = frames.get(currentIndex).textureId;
			if (currentIndex != previousIndex)
			{
				// A frame change marks the matrix for recomputation.
				matrixDirty = true;
			}
		}
	}

	public void addFrameByName(String path)
	{
		// The frame gets zero duration, so its time comes from setFrameRate or it is passed over
		// at once.
		addFrame(0, path);
	}

	@Override
	public void onChanged(GLTextureManager thiz)
	{
		resetTextureId();
		if (thiz != null)
		{
			for (AnimationFrame frame : frames)
			{
				// Each stale id is turned into its key and looked up again, giving the id the
				// manager now holds for the same source.
				frame.textureId = thiz.findTextureId(thiz.getKey(frame.textureId, false));
			}
			this.textureId = frames.get(0).textureId;
		}
	}

	public void setLoop(boolean loop)
	{
		this.loop = loop;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	@Override
	public void release()
	{
		super.release();
		this.onFinished();
	}

	public void start()
	{
		startTime = System.currentTimeMillis();
		elapsed = 0;
	}

	public boolean isFinished()
	{
		// totalDuration is the sum given to addFrame, or the value set by setFrameRate.
		return elapsed >= totalDuration;
	}

	public void stop()
	{
		startTime = 0;
	}
}
