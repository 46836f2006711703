package com.garmero.cards;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmero.AppTestBase;
import com.garmero.app.R;
import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;
import com.garmero.database.GroupAPI;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Signed in as ME; helpers shared by the card and friend tests. */
public abstract class UiTestBase extends AppTestBase {

	@Before
	public void signInAsMe() {
		signIn(ME);
	}

	/** Waits until n requests have shown their progress dialogs and all are dismissed. */
	protected static void settle(int n) throws InterruptedException {
		waitUntil(() -> ShadowDialog.getShownDialogs().size() >= n
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the contact rows with these numbers (a second tap unselects), then OK. */
	protected static <T extends Activity> T pickContacts(T a, String... numbers) {
		ListView lv = (ListView) a.findViewById(R.id.list_view_contact);
		shadowOf(lv).populateItems();
		for (String n : numbers)
			shadowOf(lv).performItemClick(shadowOf(lv).findIndexOfItemContainingText(n));
		a.findViewById(R.id.contact_list_button_ok).performClick();
		return a;
	}

	/** Drops the cached contacts and groups, so the next reads come from the saved files. */
	protected static void reloadStores() throws Exception {
		clearStatic(ContactAPI.class, "contacts");
		clearStatic(GroupAPI.class, "userGroups");
	}

	protected ContactDetails contact(String number) {
		for (ContactDetails cd : new ContactAPI(app).get())
			if (number.equals(cd.phoneno))
				return cd;
		return null;
	}
}
