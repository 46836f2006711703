package com.garmero.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.garmero.app.R;
import com.garmero.database.GroupAPI;
import com.garmero.database.GroupDetails;

import java.util.Vector;

/**
 * The main drawer's rows, in the order of Drawer's intents: the header, one row per group in
 * GroupAPI order, then the app's screens.
 */
public class DrawerAdapterMain {

	Context mContext;

	public DrawerAdapterMain(Context con) {
		mContext = con;
	}

	public int length;

	public MergeAdapter getAdapter(ListView lv) {
		MergeAdapter myMergeAdapter = new MergeAdapter();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Vector<String> v = new Vector<String>();
		for (GroupDetails group : GroupAPI.get(mContext)) {
			v.add("GROUP: " + group.name);
		}
		v.add("Create Group");
		// Drawer gives this row no intent; it heads the rows below.
		v.add("More");
		v.add("Notifications");
		v.add("Settings");
		v.add("Friends");
		v.add("My Cards");
		v.add("Search Settings");

		ArrayAdapter<String> aa = new ArrayAdapter<String>(mContext, R.layout.drawer_list_item, v);

		View header = inflater.inflate(R.layout.drawer_header, null, false);
		((TextView) header.findViewById(R.id.templistitem_text)).setText("Menu");

		// The header is a row that is not enabled, so Drawer's position p is intent p-1.
		myMergeAdapter.addView(header);
		myMergeAdapter.addAdapter(aa);

		length = 1 + aa.getCount();

		return myMergeAdapter;
	}
}
