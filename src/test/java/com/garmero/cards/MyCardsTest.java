/*
 * Robolectric UI tests for the My Cards screen and its list adapter, run signed in as ME against
 * the test backend. Most tests seed backend.cards for ME, launch MyCardsActivity, wait with settle
 * until its request dialogs close, and then read rows through list. They cover listing and
 * deleting a card, the empty case that leads to BankCardActivity, retrying after the backend was
 * stopped, and an adapter row reused for another position.
 */
package com.garmero.cards;

import android.view.View;
import android.widget.ListView;

import com.garmero.app.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubs.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCardsTest extends UiTestBase {

	/**
	 * The shadow ListView has no child views until populateItems runs, so call this again after
	 * the adapter changes before using getChildAt.
	 */
	private ListView list(MyCardsActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		shadowOf(lv).populateItems();
		return lv;
	}

	@Test
	public void listsMyCardsAndDeletesOne() throws Exception {
		// LinkedHashSet keeps the ids in insertion order, and the rows follow it: row 0 is card 1,
		// and row 1 is card 3, whose details are checked below.
		backend.cards.put(ME, new LinkedHashSet<>(Arrays.asList("1", "3")));
		MyCardsActivity a = launch(MyCardsActivity.class);
		// Two requests must have shown and closed their progress dialogs before the rows exist.
		settle(2);
		ListView lv = list(a);
		assertEquals(2, lv.getChildCount());
		View row = lv.getChildAt(1);
		assertEquals("City Bank Rewards", text(row, R.id.cardname));
		assertEquals("Credit", text(row, R.id.cardtype));
		assertEquals("City Bank", text(row, R.id.bankname));

		// The delete button on row 0 removes card 1. The removal is asynchronous, so the test
		// waits for the adapter count to drop before checking the backend's set.
		lv.getChildAt(0).findViewById(R.id.button1).performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals(Collections.singleton("3"), backend.cards.get(ME));
		// list is called again because the row views were built before the deletion.
		assertEquals("City Bank Rewards", text(list(a).getChildAt(0), R.id.cardname));
	}

	@Test
	public void noCardsLinksToAddingOne() throws Exception {
		// No cards are put for ME, so the screen shows the connection-error panel instead of the
		// list's button.
		MyCardsActivity a = launch(MyCardsActivity.class);
		settle(2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linlaConnectionError).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button1).getVisibility());
		a.findViewById(R.id.connectionDescription).performClick();
		assertEquals(BankCardActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void retriesAfterTheBackendWasDown() throws Exception {
		// The port is kept so that the restarted server listens where the app already points.
		int port = backend.port();
		backend.stop();
		MyCardsActivity a = launch(MyCardsActivity.class);
		settle(2);
		assertEquals("Server is not reachable. Please check your internet connectivity.", latestToast());
		View panel = a.findViewById(R.id.refresh);
		assertEquals(View.VISIBLE, panel.getVisibility());

		backend = BackendServer.start(port);
		backend.cards.put(ME, new LinkedHashSet<>(Arrays.asList("2")));
		a.findViewById(R.id.RButton).performClick();
		// A non-null adapter shows that the retry's response has been bound.
		waitUntil(() -> ((ListView) a.findViewById(R.id.listView1)).getAdapter() != null);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("First Bank Classic", text(list(a).getChildAt(0), R.id.cardname));
	}

	@Test
	public void aRecycledCheckboxRowKeepsTheSelection() throws Exception {
		JSONArray cards = new JSONArray();
		for (String id : Arrays.asList("1", "2"))
			cards.put(new JSONObject().put("cardid", id).put("cardname", "C" + id).put("cardtype", "Credit")
					.put("bank", "First Bank"));
		// The third argument holds only card 2's id, and the same set must come back unchanged
		// after the rows are bound.
		MyCardsListAdapter adapter = new MyCardsListAdapter(app, cards, new HashSet<>(Collections.singleton("2")));
		ListView lv = new ListView(app);
		// The view built for position 0 is passed back as convertView for position 1, as a
		// ListView does when it recycles a row.
		adapter.getView(1, adapter.getView(0, null, lv), lv); // card 1's row shows the unchecked card 2
		assertEquals(Collections.singleton("2"), adapter.unmarkedCheckBoxes);
	}
}
