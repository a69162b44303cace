/*
 * Shows a numeric string as a row of per-digit image textures. setValue first grows the digit
 * list, adding each new digit as a child of an internal container view. setText then loads, for
 * each character, the image whose name is the format string filled with that digit. It places
 * digits left to right with fixed spacing, shrinks unused digits to zero size and sets the
 * container's bounds to cover the row.
 */
package jp.co.bellatix.gl;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class GLNumberView extends GLTexture
{
	static private int ONE = 1;
	static private int TWO = 2;
	private int mode = TWO;
	private String format;
	private String text;
	private GLTexture digitTemplate = new GLTexture(new Rect());
	private ArrayList<GLTexture> digits = new ArrayList<GLTexture>();
	private Rect digitSize;
	private Point origin;
	private float spacing;

	public GLNumberView(Rect rect)
	{
		super(rect);
		digitTemplate = new GLTexture(new Rect());
		this.origin = new Point(0, 0);
		addView2(digitTemplate);
	}

	public GLNumberView(String fileFormat, Rect imageSize, float spacing2)
	{
		this(new Rect());
		setFormat(fileFormat);
		digitSize = new Rect(imageSize);
		spacing = spacing2;
	}

	private void setDigit(int idx, int number, Rect size)
	{
		String name = String.format(format, number);
		// A digit whose image path already matches is only resized, so an unchanged digit is not
		// reloaded.
		if (!name.equals(digits.get(idx).path))
		{
			digits.get(idx).loadFile(name, size);

		}
		else
		{
			digits.get(idx).setSize(new IntSize(size.width(), size.height()));
		}
	}

	private void setText(String text)
	{
		if (text != null && !text.equals(this.text))
		{
			// pos starts with zero width at the origin, and its right edge becomes each digit's x.
			// Example: width 20 and spacing 2 put digits at 0, 22 and 44.
			Rect pos = new Rect(origin.x, origin.y, origin.x, origin.y + digitSize.height());
			for (int i = 0; i < text.length(); i++)
			{
				// Each character is parsed on its own, so a non-digit such as '-' throws
				// NumberFormatException.
				setDigit(i, Integer.parseInt(text.substring(i, i + 1)), digitSize);
				digits.get(i).setPositionXY(pos.right, pos.top);
				pos.right += digitSize.width() + spacing;
			}
			// Digits left over from a longer earlier value are hidden by giving them zero size.
			for (int i = text.length(); i < digits.size(); i++)
			{
				digits.get(i).setSize(new IntSize(0, 0));
			}
			digitTemplate.setBoundsRect(pos);
			this.text = text;
		}
	}

	@Override
	protected void updateAnimation(long dt)
	{
		super.updateAnimation(dt);
	}

	public void setFormat(String fileFormat)
	{
		format = fileFormat;
	}

	public void setValue(String value)
	{
		if (value != null && !value.equals(text))
		{
			// Digit views are only ever added, never removed, so the list keeps the length of the
			// longest value shown.
			int len = value.length() - digits.size();
			if (len > 0)
			{
				for (int i = 0; i < len; i++)
				{
					GLTexture digit = new GLTexture(new Rect());
					digitTemplate.addView2(digit);
					digits.add(digit);
				}
			}
			setText(value);
		}
	}
}
