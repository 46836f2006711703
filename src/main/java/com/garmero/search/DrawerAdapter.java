/*
 * Builds the drawer's MergeAdapter: a header row, then text rows reading "Myself", one "GROUP:
 * name" per group and "All Friends", then the contact rows from ContactAdapterDrawer. getAdapter
 * also records the total row count in length, so length is meaningful only after that call.
 */
package com.garmero.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.garmero.app.R;
import com.garmero.contacts.ContactAdapterDrawer;
import com.garmero.database.GroupAPI;
import com.garmero.database.GroupDetails;

import java.util.Vector;

public class DrawerAdapter {
	
	Context mContext;
	public DrawerAdapter(Context con)
	{
		mContext=con;
	}
	
	public int length;
	
	public MergeAdapter getAdapter(ListView lv){
		
		MergeAdapter myMergeAdapter = new MergeAdapter();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ContactAdapterDrawer adapter = new ContactAdapterDrawer(mContext, true, true, false);
		
		Vector<String> v = new Vector<String>();
		v.add("Myself");
		for (GroupDetails group : GroupAPI.get(mContext))
		{
			v.add("GROUP: "+group.name);
		}
		v.add("All Friends");
		
		ArrayAdapter<String> aa = new ArrayAdapter<String>(mContext,R.layout.drawer_list_item,v);
		
		View header1 = inflater.inflate(R.layout.drawer_header, null, false);
		((TextView)header1.findViewById(R.id.templistitem_text)).setText("View Card Offers of:");
		length = 0;
		
		myMergeAdapter.addView(header1);
		myMergeAdapter.addAdapter(aa);
		myMergeAdapter.addAdapter(adapter);
		
		// Counts the header, then the text rows, then the contacts. With 2 groups and 5 contacts,
		// length = 1 + 4 + 5 = 10.
		length++;
		length += aa.getCount();
		length += adapter.getCount();
		
		return myMergeAdapter;
	}
	
	private Context getApplicationContext() {
		return null;
	}
	
}
