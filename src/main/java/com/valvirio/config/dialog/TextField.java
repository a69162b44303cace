/*
 * A single-line EditText that passes done actions, text edits and touches to a TextFieldDelegate.
 * It does this through three helper listeners, each built with this field, which read the
 * package-visible delegate when an event arrives, so setTextFieldDelegate takes effect at once.
 * Numeric keyboard and border style codes are mapped to Android input types and backgrounds.
 * release clears the delegate and removes the listeners so that no further events reach the owner.
 */
package com.valvirio.config.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirio.android_googleplay.guardiancrossE.AppConstants;
import jp.co.fentevan.payment.DrawableIds;
import jp.co.bellatix.gl.Updatable;

public class TextField extends EditText implements Updatable
{
	/**
	 * AppConstants.init runs once when the class loads, before any constructor calls
	 * setKeyboardType, which reads AppConstants input types.
	 */
	static
	{
		AppConstants.init();
	}

	public int borderStyle = 0;
	public int keyboardType = 0;
	private boolean backKeyDisabled = false;
	
	private TextWatcher textWatcher = new TextFieldWatcher(this);
	private TextView.OnEditorActionListener editorActionListener = new TextFieldEditorListener(this);
	private View.OnFocusChangeListener focusChangeListener = new TextFieldFocusListener(this);
	
	TextFieldDelegate delegate;

	public TextField(Context context)
	{
		super(context);
		setOnEditorActionListener(this.editorActionListener);
		addTextChangedListener(this.textWatcher);
		setMaxLines(1);
		setImeOptions(268435462);
		setKeyboardType(0);
		setOnFocusChangeListener(this.focusChangeListener);
		setPadding(0, 0, 0, 0);
	}

	public void hideKeyboard(boolean implicitOnly)
	{
		InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService("input_method");
		IBinder windowToken = getWindowToken();
		int flags;
		// In the Android InputMethodManager, flag 1 is HIDE_IMPLICIT_ONLY and flag 2 is
		// HIDE_NOT_ALWAYS.
		if (!implicitOnly)
			flags = 2;
		else
		    flags = 1;
		inputMethodManager.hideSoftInputFromWindow(windowToken, flags);
	}

	/**
	 * Drops the delegate and the listeners set in the constructor, so no event reaches the owner
	 * after it has been released.
	 */
	@Override
	public void release()
	{
		this.delegate = null;
		removeTextChangedListener(this.textWatcher);
		setOnEditorActionListener(null);
		setOnFocusChangeListener(null);
	}

	public Rect getFrame()
	{
		// Rebuilds the rectangle that setFrame stored: setFrame(10,20,110,60) gives margins 10,20
		// and size 100x40, so this returns (10,20,110,60). With no layout params it returns an
		// empty rect at 0,0.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
		int left = 0;
		int top = 0;
		int width = 0;
		int height = 0;
		if (layoutParams != null)
		{
			left = layoutParams.leftMargin;
			top = layoutParams.topMargin;
			width = layoutParams.width;
			height = layoutParams.height;
		}
		return new Rect(left, top, left + width, top + height);
	}

	public String getTextString()
	{
		if (getText() != null)
			return getText().toString();
		return "";
	}

	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// 4 is KEYCODE_BACK; when back is disabled, returning true consumes it before the input
		// method sees it, and every other key goes to the default handling.
		if ((!this.backKeyDisabled) || (keyCode != 4))
			return super.onKeyPreIme(keyCode, event);
		return true;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// The delegate hears the touch before the EditText handles it, and the result of the
		// default handling is still returned.
		if (this.delegate != null)
			this.delegate.onTouched(this);
		return super.onTouchEvent(event);
	}

	public void setBackKeyDisabled(boolean disabled)
	{
		this.backKeyDisabled = disabled;
	}

	public void setBorderStyle(int style)
	{
		this.borderStyle = style;
		// Styles 1 to 3 leave the current background as it is; 0 and any other value set the
		// select_shape drawable. The constructor never calls this method, so the default
		// background stays until it is called.
		switch (style)
		{
		case 1:
		case 2:
		case 3:
			break;
		default:
			setBackgroundResource(DrawableIds.select_shape);
			return;
		}
	}

	public void setFrame(Rect rect)
	{
		if (rect != null)
		{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
			layoutParams.setMargins(rect.left, rect.top, rect.right, rect.bottom);
			// Gravity 3 is Gravity.LEFT.
			layoutParams.gravity = 3;
			setLayoutParams(layoutParams);
		}
	}

	public void setKeyboardType(int type)
	{
		this.keyboardType = type;
		int inputType = 1;
		// Codes 0 and 1, and any value not listed, fall back to input type 1. Codes 3 and 4 read
		// their input types from AppConstants.
		switch (type)
		{
		case 1:
		default:
			inputType = 1;
			break;
		case 2:
			inputType = 4096;
			break;
		case 3:
			inputType = AppConstants.keyboard3InputType;
			break;
		case 4:
			inputType = AppConstants.keyboard4InputType;
			break;
		case 5:
			inputType = 8192;
			break;
		case 6:
			inputType = 3;
		}
		setInputType(inputType);
	}

	public void setPlaceholder(String placeholder)
	{
		setHint(placeholder);
	}

	public void setTextFieldDelegate(TextFieldDelegate delegate)
	{
		this.delegate = delegate;
	}
}
