/*
 * Makes a RelativeLayout square: the width the parent offers becomes the exact size of both sides
 * before the normal relative layout pass measures the children.
 */
package org.peldelia.momona.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a minimum of 0, getDefaultSize takes the spec's size for AT_MOST and EXACTLY, and 0
		// for UNSPECIFIED.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);

		int widthSize = getMeasuredWidth();
		int heightSize = getMeasuredHeight();
		// 以宽度作为边长，保持正方形
		int newSpec = MeasureSpec.makeMeasureSpec(widthSize,
				MeasureSpec.EXACTLY);

		// Both specs are EXACTLY the width, so an offered 300×500 is measured as 300×300 and the
		// height spec is ignored.
		super.onMeasure(newSpec, newSpec);
	}
}
