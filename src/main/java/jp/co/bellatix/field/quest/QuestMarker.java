/*
 * Builds one quest marker sprite from a row of string fields, sizes and places it using parallax
 * factors, and shows its saved progress with overlay icons and an animation. create parses the row
 * and constructs the view, then calls setState with the value SaveDataManager holds under the
 * quest id. setState picks the visibility, rebuilds the child icons and calls openDialog to start
 * the matching animation. layer must be assigned before setState, because the icon images come
 * from it.
 */
package jp.co.bellatix.field.quest;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderSupport;
import com.valvirio.config.dialog.PatchManager;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.battle.SaveDataManager;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.gl.GLAnimation;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.hunt.CustomGLView;
import jp.co.bellatix.hunt.HuntClickListener;

final class QuestMarker extends CustomGLView {

	private int index;
	private int stepCount;
	public String imageFile;
	/**
	 * Saved progress value: 0, 1 and 3 show the marker, and 2 uses the shared hidden visibility.
	 */
	private int state2;
	private Rect bounds;
	/**
	 * Read from field 9; a value of 1 enables the bounce animation and 2 suppresses the check
	 * icon.
	 */
	private int kind;
	/**
	 * When true, setState skips the weak icon.
	 */
	private boolean locked;
	public String questId;
	private TutorialLayout layer;

	static {
		// Runs once, when the class is first loaded.
		APKExpansionFilesDownloaderSupport.initialize();
	}

	private QuestMarker(Context ctx, String file, int width, int height) {
		super(ctx, file, width, height);

		index = 0;
		stepCount = 0;
		state2 = 0;
		kind = 0;
		bounds = new Rect();
		locked = false;
	}

	public static QuestMarker create(TutorialLayout layer,
			String[] rawDatas, int level, int ofs, float scale,
			HuntClickListener clickListener, boolean locked) {

		QuestMarker quest = null;

		// Fields 5 to 8 are parsed outside the try block, so a malformed number there throws to
		// the caller.
		float parallaxX = Float.parseFloat(rawDatas[5]);
		float parallaxY = Float.parseFloat(rawDatas[6]);
		// Adding 0.5 before scaling and truncating: a field of 64 at scale 1.5 gives 64.5 × 1.5 =
		// 96.75, so the frame is 96 pixels.
		float textureOffsetX = Integer.parseInt(rawDatas[7]) + 0.5f;
		float textureOffsetY = Integer.parseInt(rawDatas[8]) + 0.5f;

		// The X margin is level times the X factor, and the Y margin is ofs times the Y factor.
		float marginX = level * parallaxX;
		float marginY = ofs * parallaxY;

		float width = textureOffsetX * scale;
		float height = textureOffsetY * scale;

		// Failures in here are swallowed: before construction the method returns null, and after
		// it returns the marker partly set up.
		try {
			quest = new QuestMarker(RootViewController.getAppContext(),
					new PatchManager().resolvePatchPath(rawDatas[4] + ".png"),
					(int) width, (int) height);

			quest.layer = layer;
			String questId = rawDatas[1];
			quest.stepCount = Integer.parseInt(rawDatas[3]);
			// The quest id without its first two characters must parse as an int to become the
			// index.
			quest.index = Integer.parseInt(questId.substring(2));
			quest.kind = Integer.parseInt(rawDatas[9]);

			// bounds starts at the origin with the scaled size; positionAt then moves it.
			quest.bounds.set(0, 0, (int) width, (int) height);
			quest.setFrame(quest.bounds);
			quest.positionAt(marginX, marginY);
			quest.delegate = clickListener;
			quest.locked = locked;

			int state = SaveDataManager.getInstance().getIntVariable(questId);
			quest.setState(state);
			quest.imageFile = rawDatas[4] + ".png";
			quest.questId = questId;
		} catch (Exception e) {
		}
		return quest;
	}

	private void positionAt(float x, float y) {
		// Adds half of getRect()'s width and height to the given point, truncates to int, and
		// moves bounds there without changing its size.
		int nx = (int) (x + getRect().width() / 2);
		int ny = (int) (y + getRect().height() / 2);
		bounds.offsetTo(nx, ny);
		setFrame(bounds);
	}

	public void openDialog() {
		// State 0 gets a plain GLAnimation; other states bounce only when kind is 1, and otherwise
		// start nothing new.
		if (state2 == 0) {
			sprite.startAnimation(new GLAnimation());
		} else if (kind == 1) {
			sprite.startAnimation(new BounceAnimation(bounds));
		}
	}

	public void setState(int state) {
		state2 = state;

		if (state2 == 0) {
			setVisibility(View.VISIBLE);
		} else if (state2 == 1) {
			setVisibility(View.VISIBLE);
		} else if (state2 == 2) {
			setVisibility(APKExpansionFilesDownloaderSupport.hiddenVisibility);
		} else if (state2 == 3) {
			setVisibility(View.VISIBLE);
		}

		// Children are cleared first so repeated calls do not stack icons; showWeakIcon clears
		// again before adding its own.
		sprite.removeAllViews();

		if (!locked) {
			showWeakIcon(layer);
		}

		// The check or sub-quest icon is added after the weak icon, so both can show together.
		if (state2 == 0) {
			if (kind != 2) {
				GLTexture image = layer.createGlImage("check");
				// Icons are centred horizontally and raised by half their own height from the
				// marker's vertical middle.
				image.setPositionInt(bounds.width() / 2, bounds.height() / 2
						- image.getBoundsRect().height() / 2);
				sprite.addNamedView(image, "check");
			}
		} else if (state2 == 3) {
			GLTexture image2 = layer.createGlImage("sub_quest");
			int tx = bounds.width() / 2;
			int ty = bounds.height() / 2;
			int offy = image2.getBoundsRect().height() / 2;
			image2.setPositionInt(tx, ty - offy);
			sprite.addNamedView(image2, "sub_quest");
		}

		openDialog();
	}

	public void showMainQuestIcon(TutorialLayout layer2) {
		// Replaces every child icon, including the weak and check icons set by setState.
		sprite.removeAllViews();

		GLTexture image = layer2.createGlImage("main_quest");
		int tx = bounds.width() / 2;
		int ty = bounds.height() / 2;
		int offy = image.getBoundsRect().height() / 2;
		image.setPositionInt(tx, ty - offy);
		sprite.addNamedView(image, "main_quest");
	}

	@Override
	public void drawSprite(TextureShader shader, float[] mtx) {
		super.drawSprite(shader, mtx);
	}

	public void showWeakIcon(TutorialLayout layer2) {
		sprite.removeAllViews();

		GLTexture image = layer2.createGlImage("weak");
		image.setPositionInt(bounds.width() / 2, bounds.height() / 2
				- image.getBoundsRect().height() / 2);
		sprite.addNamedView(image, "weak");
	}

	/**
	 * True when the stored index is not the given one.
	 */
	public boolean differsFrom(int index) {
		return this.index != index;
	}

	@Override
	public void release() {
		super.release();
	}

	public int getIndex() {
		return index;
	}

	public int getStepCount() {
		return stepCount;
	}
}
