package com.garmero.friend;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garmero.app.R;
import com.garmero.cards.UiTestBase;
import com.garmero.contacts.ContactAdapter;
import com.garmero.contacts.ContactAdapterDrawer;
import com.garmero.database.ContactAPI;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Which stored contacts each friend-list adapter shows. */
public class ContactFiltersTest extends UiTestBase {

	private static HashSet<String> set(String... numbers) {
		return new HashSet<>(Arrays.asList(numbers));
	}

	/** The numbers on the adapter's rows. */
	private Set<String> rows(BaseAdapter adapter) {
		Set<String> numbers = new HashSet<>();
		for (int i = 0; i < adapter.getCount(); i++)
			numbers.add(text(adapter.getView(i, null, new ListView(app)), R.id.contact_number));
		return numbers;
	}

	@Test
	public void contactAdapterFilters() {
		contact(ASHA).regisetered = true;
		contact(BALA).groupName = "Trip";
		contact(BALA2).requestSent = true;
		contact(CHITRA).requestAccepted = true;
		ContactAPI.saveData();

		assertEquals("all ungrouped: registered", set(ASHA), rows(new ContactAdapter(app, false, false, true)));
		assertEquals("default: grouped or asked", set(BALA, BALA2), rows(new ContactAdapter(app, true, false, false)));
		assertEquals("ungrouped friends: accepted or asked", set(BALA2, CHITRA),
				rows(new ContactAdapter(app, true, true, false)));
		assertEquals("exact numbers", set(ASHA, CHITRA),
				rows(new ContactAdapter(app, set(ASHA, CHITRA, "919845000002", "+91984500000"))));
	}

	@Test
	public void drawerAdapterShowsContactsWithoutAGroup() {
		contact(ASHA).regisetered = true;
		contact(BALA).groupName = "Trip";
		contact(BALA2).groupName = "";
		ContactAPI.saveData();
		assertEquals(set(ASHA, BALA2, CHITRA), rows(new ContactAdapterDrawer(app, false, false, true)));
	}
}
