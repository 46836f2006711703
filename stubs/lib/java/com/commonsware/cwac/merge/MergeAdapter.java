// Stand-in for CWAC's MergeAdapter, which no registry serves: one ListAdapter over several pieces
// in order, each a ListAdapter or a single view, written from this app's callers. A single view
// is a row that is not enabled.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

	private final List<Object> pieces = new ArrayList<Object>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	/**
	 * Each view added here becomes a row that is not enabled, since isEnabled answers false for
	 * any piece that is not a ListAdapter; CWAC's MergeAdapter also offers addView(view, enabled),
	 * which can add an enabled one.
	 */
	public void addView(View view) {
		pieces.add(view);
	}

	private static int count(Object piece) {
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
	}

	/** The piece that holds position, with position made local to it in offset[0]. */
	private Object pieceAt(int position, int[] offset) {
		for (Object piece : pieces) {
			if (position < count(piece)) {
				offset[0] = position;
				return piece;
			}
			position -= count(piece);
		}
		throw new IndexOutOfBoundsException("No row " + position);
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Object piece : pieces)
			total += count(piece);
		return total;
	}

	@Override
	public Object getItem(int position) {
		int[] local = new int[1];
		Object piece = pieceAt(position, local);
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(local[0]) : piece;
	}

	@Override
	public long getItemId(int position) {
		int[] local = new int[1];
		Object piece = pieceAt(position, local);
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(local[0]) : position;
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (Object piece : pieces)
			total += piece instanceof ListAdapter ? ((ListAdapter) piece).getViewTypeCount() : 1;
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (Object piece : pieces) {
			int size = count(piece);
			if (position < size) {
				if (!(piece instanceof ListAdapter))
					return typeOffset;
				int type = ((ListAdapter) piece).getItemViewType(position);
				return type < 0 ? type : typeOffset + type;
			}
			position -= size;
			typeOffset += piece instanceof ListAdapter ? ((ListAdapter) piece).getViewTypeCount() : 1;
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] local = new int[1];
		Object piece = pieceAt(position, local);
		return piece instanceof ListAdapter && ((ListAdapter) piece).isEnabled(local[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] local = new int[1];
		Object piece = pieceAt(position, local);
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getView(local[0], convertView, parent) : (View) piece;
	}
}
