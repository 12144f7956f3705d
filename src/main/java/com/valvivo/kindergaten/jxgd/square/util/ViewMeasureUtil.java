/*
 * Sets the GridView's height to fit every row, so the grid shows all its cells at once; the cell
 * size comes from the screen width, the column count and the dp spacing.
 */
package com.valvivo.kindergaten.jxgd.square.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valvivo.kindergaten.jxgd.util.ScreenSizeHolder;

/**
 * 按内容设置控件高度
 */
public class ViewMeasureUtil {

	/** GridView 按列数与间距（dp）撑开到能显示全部格子的高度 */
	public static void setGridViewHeight(GridView gridView, int numColumns, int spacing, Context context) {
		if (gridView.getAdapter() == null) {
			return;
		}
		int space = (int) (spacing * context.getResources().getDisplayMetrics().density);
		int width = ScreenSizeHolder.screenWidth > 0 ? ScreenSizeHolder.screenWidth : context.getResources().getDisplayMetrics().widthPixels;
		// Square cell side; numColumns must be positive. Example: width 1080, spacing 10 dp at
		// density 3 gives space 30, and 3 columns give (1080 - 120) / 3 = 320.
		int cell = (width - space * (numColumns + 1)) / numColumns;
		// Ceiling division, so 7 items in 3 columns give (7 + 2) / 3 = 3 rows, and the height is
		// 3*320 + 4*30 = 1080.
		int rows = (gridView.getAdapter().getCount() + numColumns - 1) / numColumns;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = rows * cell + (rows + 1) * space;
		gridView.setLayoutParams(params);
	}
}
