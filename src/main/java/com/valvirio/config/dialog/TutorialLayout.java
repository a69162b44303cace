/*
 * Reads a layout table from a CSV file, keeps one section of it chosen by the screen's aspect
 * ratio, and turns each keyed row into a ready-placed view, button, bitmap, GL object or Paint.
 * The constructor picks the section and, when that section has a design size, stores a
 * fit-to-screen zoom and a centred clip rectangle on RootViewController. It then fills rows with
 * one entry per key. Every factory looks a key up in rows, scales the design coordinates by
 * RootViewController.getScale() and branches on the type column. The constructor must run before
 * any lookup, and release leaves rows null, so lookups after release fail. The spec field holds
 * only the InfoEntry from the latest createButtonInfo or createButtonView call.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.a.a.hunt.ExtendedScrollView;
import com.valvirio.a.a.hunt.ExtendedScrollView2;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;
import jp.co.bellatix.gl.BitmapTextView;
import jp.co.bellatix.gl.GLNumberView;
import jp.co.bellatix.gl.GLTexture;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.hunt.CustomGLView;
import jp.co.bellatix.hunt.NumberView;

/**
 * Rows are String arrays indexed by column: 0 is the key, 2 the element type, 3 to 6 are x, y,
 * width and height in design units, and 7 holds the contents (an image name, a font size or the
 * literal "null"). Later columns carry colours, a second image or number-strip sizes, depending on
 * the type.
 */
public class TutorialLayout implements Updatable {

	public TutorialLayout(String inFilename) {

		// Both loops below start at index 1, so row 0 of the CSV is never stored. When the loader
		// returns null, rows stays null and every later lookup throws.
		ArrayList csvArray= CsvLoader.loadCsv(inFilename);
		Rect screenRect= RootViewController.getScreenRect();
		if(csvArray != null) {
			int size = csvArray.size();
			// Aspect is width over height, for example 1280x720 gives 1.778. If either side is not
			// positive it is 0, which is never at least a positive header ratio, so the scan then
			// keeps the last header it reaches.
			float deviceAspect = screenRect.width()>0 && screenRect.height() > 0 ? (float)screenRect.width()/screenRect.height(): 0;
			// If the file has no header rows, start 1 and end size keep every row after row 0, and
			// the global scale is left unchanged.
			int start = 1;
			int end = size;
			boolean is568range = false;
			float scaleW = 0;
			float scaleH = 0;
			// A header row opens a section and a row beginning with "</" closes it. The chosen
			// section is rows start to end-1, exclusive of both marker rows.
			for (int i = 1; i < csvArray.size(); i++) {
				final String[] strings = (String[]) csvArray.get(i);

				// A closing row only matters while a section is open. It fixes end at that row so
				// the next loop stops just before it.
				if(strings[0].indexOf("</") == 0) {

					if(is568range) {
						is568range = false;
						end = i;
					}

				} else if(strings[0].indexOf("<568") == 0 && !is568range) {
					// A header looks like "<568*320>". Width is the text between "<" and "*",
					// height is the text between "*" and ">", so this example gives w 568 and h
					// 320. A header missing either marker is skipped and does not open a section.
					int index = strings[0].indexOf("*");
					int endIndex = strings[0].indexOf(">");

					if(index >= 0 && endIndex >= 0) {
						float w = Float.parseFloat(strings[0].substring("<".length(), index));
						float h = Float.parseFloat(strings[0].substring(index + "*".length(), endIndex));
						// The first header is always taken, because scaleW is still 0. A later
						// header stops the scan, keeping the section already chosen, once the
						// device aspect reaches that header's ratio. Example on a 1.5 screen with
						// "<568*320>" then "<568*384>": 1.5 >= 1.479, so the first section stays.
						// On a 1.333 screen the second header replaces it.
						if((w > 0) && (h > 0) && scaleW > 0 && scaleH > 0 && deviceAspect >= (w / h)) {
							break;
						}
						start = i + 1;
						scaleW = w;
						is568range = true;
						scaleH = h;
					}
				}
			}
			// Uses the smaller of the two axis ratios so the whole design area fits on screen. The
			// other axis is letterboxed.
			if(scaleW > 0 && scaleH > 0) {
				float zoomW= screenRect.width() / scaleW;
				float zoomH= screenRect.height() / scaleH;

				// Example: a 1280x720 screen with a 568x320 design gives zoomW 2.2535 and zoomH
				// 2.25, so zoom is 2.25. The zoomed rect is 1278x720.
				float zoom= zoomW > zoomH ? zoomH : zoomW;
				Rect zoomedScreenRect= new Rect(0, 0, (int)(scaleW * zoom + 0.5f), (int)(scaleH * zoom + 0.5f));

				// Centres the zoomed area. The subtraction divides as int first, so for the
				// example offsetX is (1280-1278)/2 = 1 and offsetY is 0.
				int offsetX= (int)((screenRect.width() - zoomedScreenRect.width()) / 2 + 0.5f);
				int offsetY= (int)((screenRect.height() - zoomedScreenRect.height()) / 2 + 0.5f);

				// Global state shared with every other layout user. Here the clip for the example
				// becomes (1,0,1279,720).
				RootViewController.scale = zoom;
				RootViewController.clipRect = new Rect(offsetX, offsetY, zoomedScreenRect.width() + offsetX, zoomedScreenRect.height() + offsetY);
			}
			// A key repeated within the section keeps only its last row, because put overwrites.
			rows = new HashMap();
			for (int i = start; i < end; i++) {
				final String[] strings = (String[]) csvArray.get(i);
				rows.put(strings[0], strings);
			}
		}
	}

	/**
	 * Applies a style to a Paint and fakes whatever the resolved typeface cannot render, then
	 * returns the same Paint. With a style of 0 or less, the given typeface is set unchanged and
	 * both fakes are switched off.
	 */
	public static Paint applyTypeface(Paint outPaint, Typeface typeface, int style) {
		if (style > 0) {
			Typeface tf;
			if (typeface == null) {
				tf = Typeface.defaultFromStyle(style);
			} else {
				tf = Typeface.create(typeface, style);
			}
			outPaint.setTypeface(tf);
			// need holds the requested bits the typeface lacks. Example: style BOLD_ITALIC (3) on
			// a typeface whose getStyle() is BOLD (1) gives need 2, so there is no fake bold and
			// the text is skewed by -0.25 for italic. A null typeface counts as supplying no bits.
			int need = style & ~(tf != null ? tf.getStyle() : 0);
			outPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
			outPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
		} else {
			// Resets fake bold and skew so a Paint reused after a styled call does not keep them.
			outPaint.setFakeBoldText(false);
			outPaint.setTextSkewX(0);
			outPaint.setTypeface(typeface);
		}
		return outPaint;
	}

	/**
	 * Builds an Android view for the row, sized and placed with FrameLayout params. An unknown key
	 * makes rows.get return null and the array access throws. An unrecognised type returns null.
	 */
	public Object createView(String key){
		final String[] strings= (String[])rows.get(key);
		final String type= strings[2];
		final float scale= RootViewController.getScale();
		// Adding 0.5 before the int cast rounds non-negative values to nearest. Example at scale
		// 2.25: 33 gives 74.25 + 0.5 = 74.75, which becomes 74, while 100 gives exactly 225.
		final int x= (int)(Float.parseFloat(strings[3]) * scale + 0.5f);
		final int y= (int)(Float.parseFloat(strings[4]) * scale + 0.5f);
		final int width= (int)(Float.parseFloat(strings[5]) * scale + 0.5f);
		int height= (int)(Float.parseFloat(strings[6]) * scale + 0.5f);
		final String contents= strings[7];

		// 土台となるレイアウトの生成
		FrameLayout.LayoutParams rparams= new FrameLayout.LayoutParams(width, height);
		rparams.gravity= Gravity.LEFT;
		// Left and top margins position the view inside its FrameLayout parent. Right and bottom
		// are set to the far edges as well.
		rparams.setMargins(x, y, x + width, y + height);

		final Context context=RootViewController.getAppContext();
		float fontSize= 0;
		// For text types, contents is a font size in design units. The pixel size is size times
		// scale plus 3, so a non-numeric contents throws NumberFormatException.
		if(type.equals("TextField") || type.equals("TextView") || type.equals("Label")
				|| type.equals("BoldLabel") || type.equals("ItalicLabel")) {
			fontSize= Float.parseFloat(contents) * scale + 3;
			// レイアウトに合わせて縦のサイズを調整
			int fontHeight= Math.round(4 * scale - 0.5f);
			// Guarantees at least fontHeight pixels of slack between box height and font size.
			// Example at scale 2.25: fontHeight is round(8.5) = 9 and size 14 gives 34.5, cast to
			// 34. A design height of 16 becomes 36, and 36-34 = 2 is less than 9, so height grows
			// by 7 to 43.
			if(height - (int)fontSize < fontHeight) {
				height+= fontHeight - (height - (int)fontSize);
				rparams.height= height;
			}
		}
		// 中身の生成
		View rootView= null;
		if(type.equals("View")) {
			rootView= new FrameLayout(context);
		}
		else if(type.equals("Layer")) {
			ImageFrameView image= new ImageFrameView(context);
			// The literal string "null" in the contents column means no image, leaving the view
			// empty.
			if(!contents.equals("null")) {
				Bitmap bitmap= DownloadManager.loadScaledBitmap(contents, width, height);
				image.setImageBitmap(bitmap);
			}
			rootView= image;
		}
		else if(type.equals("Image")) {
			ImageSubView image= new ImageSubView(context);
			if(!contents.equals("null")) {
				// This path loads with loadSampledBitmap and an extra argument of 2, whereas
				// createLinearView loads the same type with loadScaledBitmap.
				Bitmap bitmap= DownloadManager.loadSampledBitmap(contents, width, height, 2);
				image.setImageBitmap(bitmap);
			}
			rootView= image;
		}
		else if(type.equals("Button")) {
			TouchButton button= null;
			// The "back" key gets a touch frame twice the row height. Every other key uses the
			// row's own height.
			int buttonHeight= (int)(height * 2.0f);
			if(key.equals("back")){
				button= new TouchButton(context).withFrame(new Rect(x, y, x + width, y + buttonHeight));
			}
			else {
				button= new TouchButton(context).withFrame(new Rect(x, y, x + width, y + height));
			}
			rootView= button;
			// Registration with the back-key handler depends only on the key; see attachButton.
			attachButton(key,button);
			button.setTutorialKey(key);
			if(!contents.equals("null")) {
				Bitmap bitmap= DownloadManager.loadScaledBitmap(contents, width, height);
				// 戻るボタンなら画像の位置を調整
				if(key.equals("back")) {
					// Copies the loaded image onto a transparent-backed bitmap of double height at
					// x 0, y 0, leaving the lower half empty. The original bitmap is recycled and
					// must not be used again.
					Bitmap temp= Bitmap.createBitmap(width, buttonHeight, bitmap.getConfig());
					Canvas temporary= new Canvas(temp);
					temporary.drawBitmap(bitmap, (width - width) / 2, 0, null);
					bitmap.recycle();
					bitmap= temp;
				}
				button.setOffImage(bitmap);
				// With an image set, the button is returned here, so rparams is not applied to it.
				// With contents "null" it falls through and receives rparams below.
				return button;
			}
		}
		else if(type.equals("Switch")) {
			// A switch takes its on-image name from the COLUMN_RED column and its off-image name
			// from contents, both scaled to the row size.
			Bitmap onBitmap= DownloadManager.loadScaledBitmap(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED], width, height);
			Bitmap offBitmap= DownloadManager.loadScaledBitmap(contents, width, height);
			SelectableGroupView image= new SelectableGroupView(context, offBitmap, onBitmap);
			image.setTutorialKey(key);
			rootView= image;
		}
		else if(type.equals("TextField")) {
			TextField field= new TextField(context);
			field.setText("");
			field.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			// Each channel is a 0..1 float scaled to 0..255 and masked to 8 bits. Example: 0.5
			// gives 127. The four channels are then packed into a single int as ARGB.
			int r= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * 255.0f) & 0xff;
			int g= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * 255.0f) & 0xff;
			int b= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * 255.0f) & 0xff;
			int a= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_ALPHA]) * 255.0f) & 0xff;
			field.setTextColor((a << 24) | (r << 16) | (g << 8) | b);
			field.setBackgroundColor(Color.TRANSPARENT);
			field.setInputType(InputType.TYPE_CLASS_TEXT);
			rootView= field;
		}
		else if(type.equals("TextView")) {
			TextView label= new TextView(context);
			label.setText("");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			label.setBackgroundColor(Color.TRANSPARENT);
			label.setGravity(APKExpansionFilesDownloaderActivitya.TEXT_GRAVITY);
			int r= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * 255.0f) & 0xff;
			int g= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * 255.0f) & 0xff;
			int b= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * 255.0f) & 0xff;
			int a= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_ALPHA]) * 255.0f) & 0xff;
			label.setTextColor((a << 24) | (r << 16) | (g << 8) | b);
			rootView= label;
		}
		else if(type.equals("Label")) {
			TextView label= new TextView(context);
			label.setText("");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			label.setBackgroundColor(Color.TRANSPARENT);
			label.setGravity(APKExpansionFilesDownloaderActivitya.TEXT_GRAVITY);
			int r= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * 255.0f) & 0xff;
			int g= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * 255.0f) & 0xff;
			int b= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * 255.0f) & 0xff;
			// Label, BoldLabel and ItalicLabel ignore the alpha column and force full opacity with
			// 0xFF000000.
			label.setTextColor(0xFF000000 | (r << 16) | (g << 8) | b);
			rparams.setMargins(x, y, x + width, y + height);
			rootView= label;
		}
		else if(type.equals("BoldLabel")) {
			TextView label= new TextView(context);
			label.setText("");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			label.setBackgroundColor(Color.TRANSPARENT);
			label.setGravity(APKExpansionFilesDownloaderActivitya.TEXT_GRAVITY);
			int r= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * 255.0f) & 0xff;
			int g= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * 255.0f) & 0xff;
			int b= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * 255.0f) & 0xff;
			label.setTextColor(0xFF000000 | (r << 16) | (g << 8) | b);
			rootView= label;
		}
		else if(type.equals("ItalicLabel")) {
			TextView label= new TextView(context);
			label.setText("");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			label.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
			// Unlike the other text types, ItalicLabel does not set a transparent background, so
			// the TextView's default background applies.
			label.setGravity(APKExpansionFilesDownloaderActivitya.TEXT_GRAVITY);
			int r= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * 255.0f) & 0xff;
			int g= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * 255.0f) & 0xff;
			int b= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * 255.0f) & 0xff;
			label.setTextColor(0xFF000000 | (r << 16) | (g << 8) | b);
			rootView= label;
		}
		else if(type.equals("Number")) {
			// For numbers, COLUMN_RED and COLUMN_GREEN give the size of one source glyph cell and
			// COLUMN_BLUE gives a spacing margin, all scaled. The cell size is truncated, not
			// rounded.
			float sourceWidth= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * scale;
			float sourceHeight= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * scale;
			Rect sourceFrame= new Rect(0, 0, (int)sourceWidth, (int)sourceHeight);
			float margin= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * scale;
			rootView= new NumberImageView(context, contents, sourceFrame, margin);
		}
		else if(type.equals("Scroll")) {
			rootView= new ScrollLayout(context);
		}

		// Only a non-null view gets rparams, so for unknown types the method returns null without
		// touching params.
		if(rootView != null) {
			rootView.setLayoutParams(rparams);
		}

		return rootView;
	}

	/**
	 * Returns a horizontal scroller for a "Scroll" row with its scrollbar and fading edge hidden.
	 * Any other type returns null.
	 */
	public ExtendedScrollView createHorizontalScroll(String key){
		final String[] strings= (String[])rows.get(key);
		final String type= strings[2];
		final float scale= RootViewController.getScale();
		final int x= (int)(Float.parseFloat(strings[3]) * scale + 0.5f);
		final int y= (int)(Float.parseFloat(strings[4]) * scale + 0.5f);
		final int width= (int)(Float.parseFloat(strings[5]) * scale + 0.5f);
		final int height= (int)(Float.parseFloat(strings[6]) * scale + 0.5f);

		// 土台となるレイアウトの生成
		FrameLayout.LayoutParams rparams= new FrameLayout.LayoutParams(width, height);
		rparams.gravity= Gravity.LEFT;
		rparams.setMargins(x, y, x + width, y + height);

		// 中身の生成
		ExtendedScrollView scrollView= null;
		if(type.equals("Scroll")) {
			scrollView= new ExtendedScrollView(RootViewController.getAppContext());
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setFadingEdgeLength(0);
		}

		if(scrollView != null) {
			scrollView.setLayoutParams(rparams);
		}

		return scrollView;
	}

	@Override
	public void release() {

		if(rows != null) {
			rows.clear();
			rows= null;
		}

		if(spec != null) {
			spec.release();
			spec= null;
		}
	}

	/**
	 * Vertical counterpart of createHorizontalScroll: it hides the vertical scrollbar and fading
	 * edge, and returns null for non-"Scroll" rows.
	 */
	public ExtendedScrollView2 createVerticalScroll(String key){
		final String[] strings= (String[])rows.get(key);
		final String type= strings[2];
		final float scale= RootViewController.getScale();
		final int x= (int)(Float.parseFloat(strings[3]) * scale + 0.5f);
		final int y= (int)(Float.parseFloat(strings[4]) * scale + 0.5f);
		final int width= (int)(Float.parseFloat(strings[5]) * scale + 0.5f);
		final int height= (int)(Float.parseFloat(strings[6]) * scale + 0.5f);

		// 土台となるレイアウトの生成
		FrameLayout.LayoutParams rparams= new FrameLayout.LayoutParams(width, height);
		rparams.gravity= Gravity.LEFT;
		rparams.setMargins(x, y, x + width, y + height);

		// 中身の生成
		ExtendedScrollView2 scrollView= null;
		if(type.equals("Scroll")) {
			scrollView= new ExtendedScrollView2(RootViewController.getAppContext());
			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.setFadingEdgeLength(0);
		}

		if(scrollView != null) {
			scrollView.setLayoutParams(rparams);
		}

		return scrollView;
	}

	/**
	 * Same element types as createView but with LinearLayout params, so the margins are measured
	 * against sibling views in a LinearLayout instead of absolute positions in a FrameLayout.
	 */
	public Object createLinearView(String key) {
		final String[] strings= (String[])rows.get(key);
		final String type= strings[2];
		final float scale= RootViewController.getScale();
		final int x= (int)(Float.parseFloat(strings[3]) * scale + 0.5f);
		final int y= (int)(Float.parseFloat(strings[4]) * scale + 0.5f);
		final int width= (int)(Float.parseFloat(strings[5]) * scale + 0.5f);
		int height= (int)(Float.parseFloat(strings[6]) * scale + 0.5f);
		final String contents= strings[7];

		// 土台となるレイアウトの生成
		LinearLayout.LayoutParams rparams= new LinearLayout.LayoutParams(width, height);
		rparams.gravity= Gravity.LEFT;
		rparams.setMargins(x, y, x + width, y + height);

		final Context context=RootViewController.getAppContext();
		float fontSize= 0;
		if(type.equals("TextField") || type.equals("TextView") || type.equals("Label")
				|| type.equals("BoldLabel") || type.equals("ItalicLabel")) {
			fontSize= Float.parseFloat(contents) * scale + 3;
			// レイアウトに合わせて縦のサイズを調整
			int fontHeight= Math.round(4 * scale - 0.5f);
			// fontArea is the space left after the font. It is raised to fontHeight with the same
			// arithmetic as in createView.
			int fontArea= height - (int)fontSize;
			if(fontArea < fontHeight) {
				height= height + (fontHeight - fontArea);
				rparams.height= height;
			}
		}
		// 中身の生成
		View rootView= null;
		if(type.equals("View")) {
			rootView= new FrameLayout(context);
		}
		else if(type.equals("Layer")) {
			ImageFrameView image= new ImageFrameView(context);
			if(!contents.equals("null")) {
				Bitmap bitmap= DownloadManager.loadScaledBitmap(contents, width, height);
				image.setImageBitmap(bitmap);
			}
			rootView= image;
		}
		else if(type.equals("Image")) {
			ImageSubView image= new ImageSubView(context);
			if(!contents.equals("null")) {
				// This method loads "Image" rows with loadScaledBitmap; createView uses
				// loadSampledBitmap for them.
				Bitmap bitmap= DownloadManager.loadScaledBitmap(contents, width, height);
				image.setImageBitmap(bitmap);
			}
			rootView= image;
		}
		else if(type.equals("Button")) {
			TouchButton button= null;
			int buttonHeight= (int)(height * 2.0f);
			if(key.equals("back")){
				button= new TouchButton(context).withFrame(new Rect(x, y, x + width, y + buttonHeight));
			}
			else {
				button= new TouchButton(context).withFrame(new Rect(x, y, x + width, y + height));
			}
			rootView= button;
			attachButton(key,button);
			button.setTutorialKey(key);
			if(!contents.equals("null")) {
				Bitmap bitmap= DownloadManager.loadScaledBitmap(contents, width, height);
				// 戻るボタンなら画像を作り直す
				if(key.equals("back")) {
					// Builds the double-height back image pixel by pixel. First the whole bitmap
					// is set to transparent black, then rows 0 to height-1 are copied from the
					// loaded image, so the lower half stays transparent.
					Bitmap temp= Bitmap.createBitmap(width, buttonHeight, bitmap.getConfig());
					for(int i= 0; i<buttonHeight; i++) {
						for(int j= 0; j<width; j++) {
							temp.setPixel(j, i, Color.argb(0, 0, 0, 0));
						}
					}
					// outerWidth is 0 here, so column j of the source maps to column j of the new
					// bitmap.
					int outerWidth= (width - width) / 2;
					for(int i= 0; i<height; i++) {
						for(int j= outerWidth; j<width; j++) {
							temp.setPixel(j, i, bitmap.getPixel(j - outerWidth, i));
						}
					}
					bitmap.recycle();
					bitmap= temp;
				}
				button.setOffImage(bitmap);
				return button;
			}
		}
		else if(type.equals("Switch")) {
			Bitmap onBitmap= DownloadManager.loadScaledBitmap(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED], width, height);
			Bitmap offBitmap= DownloadManager.loadScaledBitmap(contents, width, height);
			SelectableGroupView image= new SelectableGroupView(context, offBitmap, onBitmap);
			image.setTutorialKey(key);
			rootView= image;
		}
		else if(type.equals("TextField")) {
			TextField field= new TextField(context);
			field.setText("");
			field.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			int r= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * 255.0f) & 0xff;
			int g= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * 255.0f) & 0xff;
			int b= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * 255.0f) & 0xff;
			int a= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_ALPHA]) * 255.0f) & 0xff;
			field.setTextColor((a << 24) | (r << 16) | (g << 8) | b);
			field.setBackgroundColor(Color.TRANSPARENT);
			field.setInputType(InputType.TYPE_CLASS_TEXT);
			rootView= field;
		}
		else if(type.equals("TextView")) {
			TextView label= new TextView(context);
			label.setText("");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			label.setBackgroundColor(Color.TRANSPARENT);
			label.setGravity(APKExpansionFilesDownloaderActivitya.TEXT_GRAVITY);
			int r= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * 255.0f) & 0xff;
			int g= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * 255.0f) & 0xff;
			int b= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * 255.0f) & 0xff;
			int a= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_ALPHA]) * 255.0f) & 0xff;
			label.setTextColor((a << 24) | (r << 16) | (g << 8) | b);
			rootView= label;
		}
		else if(type.equals("Label")) {
			TextView label= new TextView(context);
			label.setText("");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			label.setBackgroundColor(Color.TRANSPARENT);
			label.setGravity(APKExpansionFilesDownloaderActivitya.TEXT_GRAVITY);
			int r= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * 255.0f) & 0xff;
			int g= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * 255.0f) & 0xff;
			int b= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * 255.0f) & 0xff;
			label.setTextColor(0xFF000000 | (r << 16) | (g << 8) | b);
			rparams.setMargins(x, y, x + width, y + height);
			rootView= label;
		}
		else if(type.equals("BoldLabel")) {
			TextView label= new TextView(context);
			label.setText("");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			label.setBackgroundColor(Color.TRANSPARENT);
			label.setGravity(APKExpansionFilesDownloaderActivitya.TEXT_GRAVITY);
			int r= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * 255.0f) & 0xff;
			int g= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * 255.0f) & 0xff;
			int b= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * 255.0f) & 0xff;
			label.setTextColor(0xFF000000 | (r << 16) | (g << 8) | b);
			rootView= label;
		}
		else if(type.equals("ItalicLabel")) {
			TextView label= new TextView(context);
			label.setText("");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			label.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
			label.setGravity(APKExpansionFilesDownloaderActivitya.TEXT_GRAVITY);
			int r= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * 255.0f) & 0xff;
			int g= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * 255.0f) & 0xff;
			int b= (int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * 255.0f) & 0xff;
			label.setTextColor(0xFF000000 | (r << 16) | (g << 8) | b);
			rootView= label;
		}
		else if(type.equals("Number")) {
			float sourceWidth= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * scale;
			float sourceHeight= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * scale;
			Rect sourceFrame= new Rect(0, 0, (int)sourceWidth, (int)sourceHeight);
			float margin= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * scale;
			rootView= new NumberImageView(context, contents, sourceFrame, margin);
		}
		else if(type.equals("Scroll")) {
			rootView= new ScrollLayout(context);
		}

		if(rootView != null) {
			rootView.setLayoutParams(rparams);
		}

		return rootView;
	}

	/**
	 * Returns the row's scaled geometry, type and contents as strings under fixed keys, with x, y,
	 * width and height rounded the same way as in createView.
	 */
	public HashMap describe(String key) {
		HashMap map= new HashMap();
		final String[] strings= (String[])rows.get(key);
		final String type= strings[2];
		final float scale= RootViewController.getScale();
		final int x= (int)(Float.parseFloat(strings[3]) * scale + 0.5f);
		final int y= (int)(Float.parseFloat(strings[4]) * scale + 0.5f);
		final int width= (int)(Float.parseFloat(strings[5]) * scale + 0.5f);
		final int height= (int)(Float.parseFloat(strings[6]) * scale + 0.5f);
		final String contents= strings[7];
		map.put("scale", Float.toString(scale));
		map.put("type", type);
		map.put("x", Integer.toString(x));
		map.put("y", Integer.toString(y));
		map.put("width", Integer.toString(width));
		map.put("height", Integer.toString(height));
		map.put("contents", contents);
		return map;
	}


	/**
	 * Scales and truncates, not rounds, and truncates the far edges after adding. Example at scale
	 * 2.25 with x 33 and width 10: left is 74.25, which becomes 74, and right is 96.75, which
	 * becomes 96.
	 */
	public Rect getBounds(String key){
		final String[] strings= (String[])rows.get(key);
		final float scale= RootViewController.getScale();
		final float x= Float.parseFloat(strings[3]) * scale;
		final float y= Float.parseFloat(strings[4]) * scale;
		final float w= Float.parseFloat(strings[5]) * scale;
		final float h= Float.parseFloat(strings[6]) * scale;
		return new Rect((int)x, (int)y, (int)(x + w), (int)(y + h));
	}

	/**
	 * Computes the same truncated rectangle as getBounds from the same columns.
	 */
	public Rect getClipRect(String key) {
		final String[] strings= (String[])rows.get(key);
		final float scale= RootViewController.getScale();
		final float x= Float.parseFloat(strings[3]) * scale;
		final float y= Float.parseFloat(strings[4]) * scale;
		final float w= Float.parseFloat(strings[5]) * scale;
		final float h= Float.parseFloat(strings[6]) * scale;
		return new Rect((int)x, (int)y, (int)(x + w), (int)(y + h));
	}

	/**
	 * Loads the contents image at its own size, without scaling to the row. It returns null when
	 * contents is "null".
	 */
	public Bitmap loadBitmap(String key){
		final String[] strings= (String[])rows.get(key);
		final String contents= strings[7];
		if(!contents.equals("null")) {
			return DownloadManager.loadBitmap(contents);
		}
		else {
			return null;
		}
	}

	/**
	 * Builds a GL texture placed at the row's rounded, scaled bounds. If construction throws, the
	 * exception is discarded and null is returned.
	 */
	public GLTexture createGlImage(String key) {
		final String[] strings= (String[])rows.get(key);
		final float scale= RootViewController.getScale();
		final int x= (int)(Float.parseFloat(strings[3]) * scale + 0.5f);
		final int y= (int)(Float.parseFloat(strings[4]) * scale + 0.5f);
		final int width= (int)(Float.parseFloat(strings[5]) * scale + 0.5f);
		final int height= (int)(Float.parseFloat(strings[6]) * scale + 0.5f);
		final String contents= strings[7];

		if(!contents.equals("null")) {
			try{
				GLTexture glTexture= new GLTexture(contents);
				glTexture.setBoundsRect(new Rect(x, y, x + width, y + height));
				return glTexture;
			}catch(Exception tr){}
		}
		else {
			// A "null" contents still yields a texture, built from an empty Rect, after logging a
			// verbose message.
			GlUtils.logVerboseWith("GLView", "'contents' is null! Created No image GLView.");
			try {
				GLTexture glTexture= new GLTexture(new Rect());
				glTexture.setBoundsRect(new Rect(x, y, x + width, y + height));
				return glTexture;
			}catch(Exception tr){}
		}
		return null;
	}

	/**
	 * Replaces spec with a new entry for this row. release later frees only the entry held
	 * last.
	 */
	public jp.co.bellatix.view.TouchButton createButtonInfo(String key){
		// spec is replaced even when the row is not a button.
		spec= new InfoEntry(this, (String[])rows.get(key));
		// Returns null unless the entry's hasName("Button") check passes.
		return spec.hasName("Button") ? new jp.co.bellatix.view.TouchButton(spec.toRect(), spec.label) : null;
	}

	/**
	 * Builds a bitmap text view only for TextView, Label, BoldLabel and ItalicLabel rows.
	 * TextField rows are not accepted here. Other types log and return null.
	 */
	public BitmapTextView createGlText(String key){

		final String[] strings= (String[])rows.get(key);
		final String type= strings[2];
		final float scale= RootViewController.getScale();
		final int x= (int)(Float.parseFloat(strings[3]) * scale + 0.5f);
		final int y= (int)(Float.parseFloat(strings[4]) * scale + 0.5f);
		final int width= (int)(Float.parseFloat(strings[5]) * scale + 0.5f);
		final int height= (int)(Float.parseFloat(strings[6]) * scale + 0.5f);
		final String contents= strings[7];

		final Context context= RootViewController.getAppContext();
		BitmapTextView textLabel= null;

		if(type.equals("TextView") || type.equals("Label")
				|| type.equals("BoldLabel") || type.equals("ItalicLabel")) {
			// The byte casts keep only the low 8 bits of the 0..1 channel times 255, the same
			// result as the int masks in createView. The & 0xff in setColor undoes sign extension
			// before packing.
			final byte r= (byte)((byte)(int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * 255.0f) & 0xff);
			final byte g= (byte)((byte)(int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * 255.0f) & 0xff);
			final byte b= (byte)((byte)(int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * 255.0f) & 0xff);
			final byte a= (byte)((byte)(int)(Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_ALPHA]) * 255.0f) & 0xff);
			final float fontSize= Float.parseFloat(contents) * scale + 3;
			Paint paint= new Paint();
			paint.setColor(((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff));
			textLabel= new BitmapTextView(context);
			textLabel.setGravity(APKExpansionFilesDownloaderActivitya.TEXT_GRAVITY);
			textLabel.setBoundsRect(new Rect(x, y, x + width, y + height));
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in pixels: contents times scale
			// plus 3.
			textLabel.setTextSize(0, fontSize);
			// Starts with the literal text "GLTextView" drawn with the row's colour; the real text
			// is set by callers.
			textLabel.setSingleText("GLTextView", paint);
		}
		else {
			GlUtils.logInfo("InterfaceLayout", "gltextForKey error. type is " + type);
			textLabel= null;
		}
		return textLabel;
	}

	/**
	 * Returns a NumberView for a "Number" row, placed with FrameLayout params, and null for any
	 * other type.
	 */
	public NumberView createNumberView(String key){

		final String[] strings= (String[])rows.get(key);
		final String type= strings[2];
		final float scale= RootViewController.getScale();
		final int x= (int)(Float.parseFloat(strings[3]) * scale + 0.5f);
		final int y= (int)(Float.parseFloat(strings[4]) * scale + 0.5f);
		final int width= (int)(Float.parseFloat(strings[5]) * scale + 0.5f);
		final int height= (int)(Float.parseFloat(strings[6]) * scale + 0.5f);
		final String contents= strings[7];

		float fontSize= 0;
		if(type.equals("TextField") || type.equals("TextView") || type.equals("Label") ||
				type.equals("BoldLabel") || type.equals("ItalicLabel")) {
			fontSize= Float.parseFloat(contents) * scale - 0.5f - 1;
		}

		// 土台となるレイアウトの生成
		FrameLayout.LayoutParams rparams= new FrameLayout.LayoutParams(width, height);
		rparams.gravity= Gravity.LEFT;
		rparams.setMargins(x, y, x + width, y + height);


		final Context context=RootViewController.getAppContext();
		// 中身の生成
		NumberView rootView= null;
		// Uses the same glyph cell and margin columns as the Number branch of createView.
		if(type.equals("Number")) {
			float sourceWidth= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * scale;
			float sourceHeight= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * scale;
			Rect sourceFrame= new Rect(0, 0, (int)sourceWidth, (int)sourceHeight);
			float margin= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * scale;
			rootView= new NumberView(context, contents, sourceFrame, margin);
		}

		if(rootView != null) {
			rootView.setLayoutParams(rparams);
		}

		return rootView;
	}

	/**
	 * GL variant of createNumberView: it has no Android context or layout params and returns null
	 * for non-"Number" rows.
	 */
	public GLNumberView createGlSprite(String key) {

		final String[] strings= (String[])rows.get(key);
		final String type= strings[2];
		final float scale= RootViewController.getScale();
		final int x= (int)(Float.parseFloat(strings[3]) * scale + 0.5f);
		final int y= (int)(Float.parseFloat(strings[4]) * scale + 0.5f);
		final int width= (int)(Float.parseFloat(strings[5]) * scale + 0.5f);
		final int height= (int)(Float.parseFloat(strings[6]) * scale + 0.5f);
		final String contents= strings[7];

		float fontSize= 0;
		if(type.equals("TextField") || type.equals("TextView") || type.equals("Label") ||
				type.equals("BoldLabel") || type.equals("ItalicLabel")) {
			fontSize= Float.parseFloat(contents) + scale - 0.5f + 1;
		}

		// 中身の生成
		GLNumberView rootView= null;
		if(type.equals("Number")) {
			float sourceWidth= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_RED]) * scale;
			float sourceHeight= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_GREEN]) * scale;
			Rect sourceFrame= new Rect(0, 0, (int)sourceWidth, (int)sourceHeight);
			float margin= Float.parseFloat(strings[APKExpansionFilesDownloaderActivitya.COLUMN_BLUE]) * scale;
			rootView= new GLNumberView(contents, sourceFrame, margin);
		}

		if(rootView != null) {
			// Passes width and height, not right and bottom, unlike the Rect-based bounds used
			// elsewhere.
			rootView.setViewRect((float)x, (float)y, (float)width, (float)height);
		}

		return rootView;
	}

	/**
	 * Builds a GL-backed button view from an InfoEntry for "Button" rows and returns null for
	 * other types.
	 */
	public Object createButtonView(String key) {
		final String[] strings= (String[])rows.get(key);
		// Overwrites spec, so a later release frees only this entry.
		spec = new InfoEntry(this, strings);
		FrameLayout.LayoutParams rparams= spec.toLayoutParams();

		final Context context= RootViewController.getAppContext();
		CustomGLView rootView= null;

		if(spec.hasName("Button")) {
			try{
				rootView= new CustomGLView(context, spec.label, spec.width, spec.height);
				rootView.setFrame(spec.toRect());
				rootView.setTutorialKey(key);
			}catch(Exception tr){
				GlUtils.logError(getClass().getSimpleName(),tr);
			}
			// When the label is the literal "null", the view is returned without the layout params
			// from spec.
			if(spec.label.equals("null")) {
				return rootView;
			}
		}

		if(rootView != null) {
			rootView.setLayoutParams(rparams);
		}

		return rootView;
	}

	/**
	 * Reads contents as a number and multiplies it by the current scale. Non-numeric contents
	 * throws NumberFormatException.
	 */
	public float getScaledValue(String key){
		final String[] strings= (String[])rows.get(key);
		return Float.parseFloat(strings[7]) * RootViewController.getScale();
	}

	/**
	 * Returns column 7 as stored, including the literal "null".
	 */
	public String getContents(String key){
		final String[] strings= (String[])rows.get(key);
		return strings[7];
	}

	/**
	 * Builds an anti-aliased Paint for text rows, or returns null for any other type, TextField
	 * included.
	 */
	public Paint createTextPaint(String key) {
		final Context context=RootViewController.getAppContext();
		final String[] strings= (String[])rows.get(key);
		final String type= strings[2];
		final float scale= RootViewController.getScale();
		final String contents= strings[7];
		// Falls back to system resources when no application context is available.
		Resources res = context == null ? Resources.getSystem() : context.getResources();

		Paint paint=null;
		if(type.equals("TextView") || type.equals("Label") ||
				type.equals("BoldLabel") || type.equals("ItalicLabel")) {
			float fontSize= Float.parseFloat(contents) * scale + 3;
			paint= new Paint();
			// Colour channels are read here from fixed columns 8 to 11, each a 0..1 float scaled
			// to 0..255.
			int r= (int)(Float.parseFloat(strings[8]) * 255.0f) & 0xff;
			int g= (int)(Float.parseFloat(strings[9]) * 255.0f) & 0xff;
			int b= (int)(Float.parseFloat(strings[10]) * 255.0f) & 0xff;
			// Only TextView takes alpha from column 11. The label types use 1.0, so they are fully
			// opaque.
			int a= (int)((type.equals("TextView") ? Float.parseFloat(strings[11]) : 1.0f) * 255.0f) & 0xff;
			// With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the text size
			// is the pixel size computed above.
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, fontSize, res.getDisplayMetrics()));
			paint.setColor(Color.argb(a, r, g, b));
			paint.setAntiAlias(true);
			// Label keeps the Paint's default typeface. BoldLabel and ItalicLabel go through
			// applyTypeface so missing styles are faked.
			if(!type.equals("Label")) {
				if(type.equals("BoldLabel")) {
					applyTypeface(paint, Typeface.SANS_SERIF, Typeface.BOLD);
				}
				else if(type.equals("ItalicLabel")) {
					applyTypeface(paint, Typeface.SANS_SERIF, Typeface.ITALIC);
				}
			}
		}

		return paint;
	}

	/**
	 * Returns only the row's image scaled to width by height, or null for "null" contents. As a
	 * side effect, it builds a button and registers it through attachButton.
	 */
	public Bitmap loadButtonBitmap(String key){
		final String[] strings= (String[])rows.get(key);
		final float scale= RootViewController.getScale();
		final int x= (int)(Float.parseFloat(strings[3]) * scale + 0.5f);
		final int y= (int)(Float.parseFloat(strings[4]) * scale + 0.5f);
		final int width= (int)(Float.parseFloat(strings[5]) * scale + 0.5f);
		final int height= (int)(Float.parseFloat(strings[6]) * scale + 0.5f);
		final String contents= strings[7];

		final FrameLayout.LayoutParams image= new FrameLayout.LayoutParams(width, height);
		image.gravity= Gravity.LEFT;
		image.setMargins(x, y, x + width, y + height);

		TouchButton button= null;

		Context ctx=RootViewController.getAppContext();
		// For "back", the button frame uses double the row height, matching createView.
		int doubledHeight= (int)(height * 2.0f);
		if(key.equals("back")) {
			button= new TouchButton(ctx).withFrame(new Rect(x, y, x + width, y + doubledHeight));
		}
		else {
			button= new TouchButton(ctx).withFrame(new Rect(x, y, x + width, y + height));
		}
		attachButton(key,button);
		button.setTutorialKey(key);

		Bitmap bitmap= null;
		if(!contents.equals("null")) {
			// The bitmap is not doubled for "back", unlike the padded image built in createView.
			bitmap= DownloadManager.loadScaledBitmap(contents, width, height);
		}

		return bitmap;
	}

	/**
	 * Loads the contents image scaled to the given rect's width and height, ignoring the row's own
	 * size. It returns null for "null" contents.
	 */
	public Bitmap loadImage(String key, Rect size){

		final String[] strings= (String[])rows.get(key);
		final String contents= strings[7];
		Bitmap bitmap= null;
		if(!contents.equals("null")) {
			bitmap= DownloadManager.loadScaledBitmap(contents, size.width(), size.height());
		}

		return bitmap;
	}

	/**
	 * Creates a button from the row's geometry and uses the caller's bitmap as its off image.
	 */
	public Object createButtonWithImage(String key,Bitmap offImage){
		final String[] strings= (String[])rows.get(key);
		final float scale= RootViewController.getScale();
		// 中身の生成
		final int x= (int)(Float.parseFloat(strings[3]) * scale + 0.5f);
		final int y= (int)(Float.parseFloat(strings[4]) * scale + 0.5f);
		final int width= (int)(Float.parseFloat(strings[5]) * scale + 0.5f);
		final int height= (int)(Float.parseFloat(strings[6]) * scale + 0.5f);
		final String contents= strings[7];

		FrameLayout.LayoutParams rparams= new FrameLayout.LayoutParams(width, height);
		rparams.gravity= Gravity.LEFT;
		rparams.setMargins(x, y, x + width, y + height);

		Context context= RootViewController.getAppContext();
		TouchButton button= null;
		if(key.equals("back")) {
			button= new TouchButton(context).withFrame(new Rect(x, y, x + width, y + (int)(height * 2.0f)));
		}
		else {
			button= new TouchButton(context).withFrame(new Rect(x, y, x + width, y + height));
		}
		attachButton(key,button);
		button.setTutorialKey(key);
		// The button is registered by attachButton before this check, so a row whose contents is
		// "null" still registers it even though null is returned.
		if(!contents.equals("null")) {
			button.setOffImage(offImage);
		}
		else {
			button= null;
		}
		return button;
	}

	/**
	 * Adds the button to the back-key handler only for the keys listed here. TextUtils.equals
	 * accepts a null key and simply does not match it.
	 */
	public void attachButton(String key,TouchButton button) {
		if(TextUtils.equals(key, "back") || TextUtils.equals(key, "close_button") || TextUtils.equals(key, "no")
				|| TextUtils.equals(key, "close") || TextUtils.equals(key, "rare_back") || TextUtils.equals(key, "cancel")) {
			RootViewController.getInstance().getBackKeyHandler().addButton(button);
		}
	}

	/**
	 * Holds the InfoEntry from the latest createButtonInfo or createButtonView call. It is
	 * released in release.
	 */
	private InfoEntry spec= null;
	/**
	 * Maps column 0 keys to full CSV rows. It is null when the CSV failed to load or after
	 * release.
	 */
	private HashMap rows;

}
