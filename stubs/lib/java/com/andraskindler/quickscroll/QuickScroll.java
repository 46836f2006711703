// Stand-in for the QuickScroll library's view, which no registry serves: a fast-scroll strip
// beside a ListView, written from this app's callers. Dragging along it scrolls the list to the
// matching row and shows that row's indicator text.
package com.andraskindler.quickscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class QuickScroll extends View {

	private ListView listView;
	private Scrollable scrollable;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String indicator;

	public QuickScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** type and style choose the library's look; this stand-in has one look. */
	public void init(int type, ListView list, Scrollable scrollable, int style) {
		this.listView = list;
		this.scrollable = scrollable;
	}

	public void setFixedSize(int size) {
	}

	public void setTextSize(int unit, float size) {
		paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = listView == null ? 0 : listView.getAdapter().getCount();
		if (count == 0 || getHeight() == 0)
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			indicator = null;
		} else {
			int row = Math.max(0, Math.min(count - 1, (int) (event.getY() * count / getHeight())));
			indicator = scrollable.getIndicatorForPosition(row, 0);
			listView.setSelection(scrollable.getScrollPosition(row, 0));
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (indicator != null)
			canvas.drawText(indicator, getWidth() / 2f, getHeight() / 2f, paint);
	}
}
