/*
 * An editable text field with the same clear-on-tap close icon at its right edge. Each constructor
 * loads the icon, then setupClearIcon bounds it, keeps the left, top and bottom drawables, puts it
 * on the right and listens for touches.
 */
package com.zenvolia.mp3player.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenvolia.mp3player.R;

public class MyEditText extends EditText
{
	private Drawable clearIcon;

	public MyEditText(Context context)
	{
		super(context);
		clearIcon = getResources().getDrawable(R.drawable.ic_close_small);
		setupClearIcon();
	}

	public MyEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		clearIcon = getResources().getDrawable(R.drawable.ic_close_small);
		setupClearIcon();
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		clearIcon = getResources().getDrawable(R.drawable.ic_close_small);
		setupClearIcon();
	}

	void setupClearIcon()
	{
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIcon, getCompoundDrawables()[3]);
		setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (getCompoundDrawables()[2] != null)
				{
					// The hit zone is the icon's width inside the right padding: for a 400 px wide
					// view with 16 px padding and a 48 px icon, a release at any x greater than
					// 336 clears the text.
					if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())
					{
						setText("");
					}
				}
				return false;
			}
			
		});
	}

}
