/*
 * Sets up a navigation ListView: it installs DrawerAdapterMain's adapter and maps click positions
 * to Intents. The Intent list starts with one ViewGroupActivity entry per group, in GroupAPI's
 * iteration order, carrying "group_number" as the index; it then has the fixed screens, with one
 * null slot.
 */
package com.garmero.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garmero.app.SettingsPageActivity;
import com.garmero.cards.MyCardsActivity;
import com.garmero.database.GroupAPI;
import com.garmero.database.GroupDetails;
import com.garmero.friend.InviteFriendActivityNew;
import com.garmero.friend.NotificationActivity;
import com.garmero.friend.ViewFriendsActivity;
import com.garmero.friend.ViewGroupActivity;

import java.util.Vector;

public class Drawer {
	
	public Drawer(ListView listView,final Context context) {
		listView.setBackgroundColor(Color.BLACK);
		DrawerAdapterMain drawerAdapter = new DrawerAdapterMain(context);
		
		listView.setAdapter(drawerAdapter.getAdapter(listView));
		int length = drawerAdapter.length;
		
		final Vector<Intent> intentVector = new Vector<Intent>();
		int i = 0;
		// Indices must line up with the adapter's rows, which is why both follow GroupAPI's order.
		for (GroupDetails details : GroupAPI.get(context)) {
			Intent intent = new Intent(context, ViewGroupActivity.class);
			intent.putExtra("group_number", i);
			i++;
			intentVector.add(intent);
		}
		intentVector.add(new Intent(context, InviteFriendActivityNew.class));	
		// This slot's row opens nothing; the click handler skips null entries.
		intentVector.add(null);
		intentVector.add(new Intent(context, NotificationActivity.class));
		intentVector.add(new Intent(context, SettingsPageActivity.class));
		intentVector.add(new Intent(context, ViewFriendsActivity.class));
		intentVector.add(new Intent(context, MyCardsActivity.class));
		
		intentVector.add(new Intent(context, SearchSettingActivity.class));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				
				// Row p opens entry p-1. With two groups, rows 1 and 2 open groups 0 and 1, row 3
				// opens the invite screen and row 4 does nothing.
				if(intentVector.get(position - 1) != null)
					context.startActivity(intentVector.get(position - 1));
			}
		});
		
	}

}
