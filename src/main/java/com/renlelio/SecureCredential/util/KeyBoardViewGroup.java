/*
 * Places keypad children in a fixed three-column grid. onMeasure adds up the row heights to size
 * the group, and onLayout walks the children in the same order to stack those rows.
 */
package com.renlelio.SecureCredential.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The PIN keypad: its child buttons (digits, "退格", "完成", as the layout lists them) laid out
 * three to a row, each row as tall as its tallest button.
 */
public class KeyBoardViewGroup extends ViewGroup {

	private static final int COLUMNS = 3;

	public KeyBoardViewGroup(Context context) {
		super(context);
	}

	public KeyBoardViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each cell is exactly a third of the width, with no limit on height; a width of 300 px
		// gives 100 px cells, and any leftover pixels stay unused.
		int cellSpec = MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.EXACTLY);
		int height = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(cellSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			// A row ends after every third child or at the last child, so a partly filled last row
			// still adds its height.
			if (i % COLUMNS == COLUMNS - 1 || i == getChildCount() - 1) {
				height += rowHeight;
				rowHeight = 0;
			}
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l) / COLUMNS;
		int top = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = (i % COLUMNS) * cellWidth;
			// Each child keeps its own measured height; top moves down only after a full row, so a
			// short last row needs no move.
			child.layout(left, top, left + cellWidth, top + child.getMeasuredHeight());
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (i % COLUMNS == COLUMNS - 1) {
				top += rowHeight;
				rowHeight = 0;
			}
		}
	}
}
