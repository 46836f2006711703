// Stand-in for the QuickScroll library's Scrollable interface, which no registry serves: the
// adapter side of a fast scroller, written from this app's callers.
package com.andraskindler.quickscroll;

public interface Scrollable {

	/** The text the scroller shows while it points at this row. */
	String getIndicatorForPosition(int childposition, int groupposition);

	/** The list position to scroll to for this row. */
	int getScrollPosition(int childposition, int groupposition);
}
