/*
 * An autocomplete text field that shows a small close icon at its right edge and empties its text
 * when a tap is released over that icon. Each constructor loads the icon, then calls
 * setupClearIcon, which places the icon and installs the touch listener.
 */
package com.zenvolia.mp3player.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.zenvolia.mp3player.R;

public class MyAutoCompleteTextView extends AutoCompleteTextView
{
	private Drawable clearIcon;

	public MyAutoCompleteTextView(Context context)
	{
		super(context);
		clearIcon = getResources().getDrawable(R.drawable.ic_close_small);
		setupClearIcon();
	}

	public MyAutoCompleteTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		clearIcon = getResources().getDrawable(R.drawable.ic_close_small);
		setupClearIcon();
	}

	public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		clearIcon = getResources().getDrawable(R.drawable.ic_close_small);
		setupClearIcon();
	}

	void setupClearIcon()
	{
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// intrinsic size first; without this the icon would have no size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIcon, getCompoundDrawables()[3]);
		setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (getCompoundDrawables()[2] != null)
				{
					if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())
					{
						setText("");
					}
				}
				// Returning false leaves the touch unconsumed, so the field still handles it as
				// usual, such as moving the cursor.
				return false;
			}
			
		});
	}

}
