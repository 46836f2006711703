/*
 * Checks which stored contacts ContactAdapter, ContactAdapterNew and ContactAdapterDrawer show,
 * either from constructor flags or from an exact set of numbers. Each test sets fields on
 * ContactDetails obtained through contact(), and ContactAPI.saveData writes them before any
 * adapter is built. Rows are read back as their contact_number text through getView. The last test
 * checks that remove shifts both the rows and the marked positions.
 */
package com.garmero.friend;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garmero.app.R;
import com.garmero.cards.UiTestBase;
import com.garmero.contacts.ContactAdapter;
import com.garmero.contacts.ContactAdapterDrawer;
import com.garmero.contacts.ContactAdapterNew;
import com.garmero.database.ContactAPI;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Which stored contacts each friend-list adapter shows. */
public class ContactFiltersTest extends UiTestBase {

	private static HashSet<String> set(String... numbers) {
		return new HashSet<>(Arrays.asList(numbers));
	}

	/**
	 * Each call inflates a fresh row with a null convertView, so no earlier row's data can carry
	 * over.
	 */
	private String number(BaseAdapter adapter, int row) {
		return text(adapter.getView(row, null, new ListView(app)), R.id.contact_number);
	}

	/** The numbers on the adapter's rows. */
	private Set<String> rows(BaseAdapter adapter) {
		// A set ignores row order, so only which numbers appear is compared.
		Set<String> numbers = new HashSet<>();
		for (int i = 0; i < adapter.getCount(); i++)
			numbers.add(number(adapter, i));
		return numbers;
	}

	@Test
	public void contactAdapterFilters() {
		contact(ASHA).regisetered = true;
		contact(BALA).groupName = "Trip";
		contact(BALA2).requestSent = true;
		contact(CHITRA).requestAccepted = true;
		// The flags are saved before the adapters are built, so every adapter constructed below
		// reads them.
		ContactAPI.saveData();

		// With the flags (false, false, true), only the registered contact among the ungrouped
		// ones appears, as the message says.
		assertEquals("all ungrouped: registered", set(ASHA), rows(new ContactAdapter(app, false, false, true)));
		assertEquals("default: grouped, asked or accepted", set(BALA, BALA2, CHITRA),
				rows(new ContactAdapter(app, true, false, false)));
		assertEquals(set(BALA, BALA2, CHITRA), rows(new ContactAdapterNew(app, true, false, false)));
		assertEquals("ungrouped friends: accepted or asked", set(BALA2, CHITRA),
				rows(new ContactAdapter(app, true, true, false)));
		// Only strings equal to a stored contact's number give a row. The two extra strings match
		// no stored number and add nothing.
		assertEquals("exact numbers", set(ASHA, CHITRA),
				rows(new ContactAdapter(app, set(ASHA, CHITRA, "919845000002", "+91984500000"))));
	}

	@Test
	public void drawerAdapterShowsContactsWithoutAGroup() {
		contact(ASHA).regisetered = true;
		contact(BALA).groupName = "Trip";
		// An empty groupName counts as no group here, so BALA2 still appears in the drawer.
		contact(BALA2).groupName = "";
		ContactAPI.saveData();
		ContactAdapterDrawer ungrouped = new ContactAdapterDrawer(app, false, false, true);
		// Building a second drawer adapter must not change the rows of the one built first.
		new ContactAdapterDrawer(app, set(BALA)); // a second list leaves the first one's rows alone
		assertEquals(set(ASHA, BALA2, CHITRA), rows(ungrouped));
	}

	@Test
	public void removingARowTakesItsContactAndMarkAlong() {
		ContactAdapter list = new ContactAdapter(app, set(ASHA, BALA, CHITRA));
		ContactAdapterDrawer drawer = new ContactAdapterDrawer(app, set(ASHA, BALA, CHITRA));
		ContactAdapterNew all = new ContactAdapterNew(app, set(ASHA, BALA, CHITRA));
		// The row at index 2, CHITRA, is marked. After row 0 is removed that row is at index 1,
		// and the mark must have moved to 1 with it.
		list.mark(2);
		drawer.mark(2);
		all.mark(2);
		list.remove(0);
		drawer.remove(0);
		all.remove(0);
		for (BaseAdapter adapter : new BaseAdapter[] { list, drawer, all })
			assertEquals(CHITRA, number(adapter, 1));
		for (Set<Integer> marked : Arrays.asList(list.marked, drawer.marked, all.marked))
			assertEquals(Collections.singleton(1), marked);
	}
}
