/*
 * Adapter that inflates a new row from _layout_id for each position and puts _items[position] into
 * its R.id.text1 TextView. getItem returns null and getItemId returns 0, so callers must read the
 * array directly.
 */
package com.garmero.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmero.app.R;

public class CustomArrayAdapter extends BaseAdapter{

	Context _c;
	int _layout_id;
	String [] _items;
	
	
	public CustomArrayAdapter(Context c,int layout_id,String[] items){
		_c=c;
		_layout_id=layout_id;
		_items=items;
	}
	
	@Override
	public int getCount() {
		// _items must be non-null, and each entry gives one row.
		return _items.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// convertView is ignored, so every call inflates a fresh row; the layout must contain a
		// text1 TextView, or setText fails on null.
		View rowView = inflater.inflate(_layout_id, parent, false);
		
		
		TextView t =  (TextView) rowView.findViewById(R.id.text1);
		t.setText(_items[position]);
	
		return rowView;
	}

}
