/*
 * A flow layout for tag views. onMeasure and onLayout walk the children in the same order with the
 * same row-breaking rule, one to size the group and one to place each child, so the two must
 * change together. Tags and rows are separated by spacing, a fixed 6dp. TagView, an inner class,
 * takes its colour and padding from the group when it is built.
 */
package com.zenvolia.mp3player.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lays its tags out left to right, starting a new row when the next tag does not fit.
 */
public class TagGroup extends ViewGroup {

    /**
     * Read only when a TagView is constructed, so changing it later leaves existing tags in their
     * old colour.
     */
    private int brightColor = Color.BLUE;
    private final int spacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6dp converted to pixels for this display, for example 12px at a density of 2.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    }

    /**
     * The colour new tags are drawn in.
     */
    public void setBrightColor(int color) {
        brightColor = color;
    }

    public void setCustomTag(TagView tag) {
        addView(tag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so all tags stay on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // x > 0 puts a tag that is wider than the row on a row of its own, with no empty row
            // before it. For example, with maxWidth 100, spacing 10 and three 40px tags, x goes 0,
            // 50, 100, and the third tag wraps because 100 + 40 > 100.
            if (bounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // x already includes the gap after the tag, so the measured width includes one
            // trailing spacing.
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // The height is the rows above plus the tallest child of the last row. resolveSize then
        // fits both sizes to the parent's specs.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually assigned and wraps in every measure mode, so the rows can differ
        // from onMeasure's when it measured with an UNSPECIFIED width.
        int maxWidth = r - l;
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    /**
     * One tag: its text in the group's colour, padded so it can be tapped.
     */
    public class TagView extends TextView {

        public TagView(Context context, int state, CharSequence text) {
            super(context);
            setText(text);
            setTextColor(brightColor);
            // The horizontal padding is twice the vertical padding, for example 24px and 12px at a
            // density of 2.
            setPadding(spacing * 2, spacing, spacing * 2, spacing);
            setClickable(true);
        }
    }
}
