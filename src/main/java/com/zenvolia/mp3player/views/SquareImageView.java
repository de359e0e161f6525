/*
 * An image view whose measured height is forced to match its measured width, so it always lays out
 * as a square.
 */
package com.zenvolia.mp3player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView
{
	private Context	context;

	public SquareImageView(Context context)
	{
		super(context);
		this.context = context;
	}

	public SquareImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent measurement runs first so the width honours the layout's constraints; a view
		// measured at 300 px wide then becomes 300 by 300.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); // setting
		// square
		// height
		// to the
		// mesaured
		// width
	}
}
