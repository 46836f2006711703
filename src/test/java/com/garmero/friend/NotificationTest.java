/*
 * Tests NotificationActivity, which loads ME's notifications from the backend into its list and
 * keeps their order. When the backend is stopped it shows the unreachable-server toast.
 */
package com.garmero.friend;

import android.widget.ListView;

import com.garmero.AppTestBase;
import com.garmero.app.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NotificationTest extends AppTestBase {

	@Test
	public void listsTheNotifications() throws Exception {
		signIn(ME);
		backend.notifications.put(ME, new ArrayList<String>(Arrays.asList("Asha added you as a friend",
				"Bala added you to the group Trip")));
		final ListView list = (ListView) launch(NotificationActivity.class).findViewById(R.id.listView1);
		// The adapter is set only after the notifications arrive, so the test waits for it.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 holds the second string put, so the list keeps the backend's order.
		assertEquals("Bala added you to the group Trip", list.getAdapter().getItem(1));
	}

	@Test
	public void saysWhenTheServerIsDown() throws Exception {
		signIn(ME);
		backend.stop();
		launch(NotificationActivity.class);
		awaitToast("Server is not reachable. Please check your internet connectivity.");
	}
}
