/*
 * Exercises the offer search screens end to end under Robolectric, against the backend that
 * AppTestBase provides. Each test seeds the backend (holds) and the app's local contacts and
 * groups (befriend, group), then launches a screen with an intent. It waits until the offers list
 * reaches an expected row count, and checks rows, panels and the intents that were started.
 * spyOnSearches puts an HTTP relay in front of the backend by rewriting Constants.BASE_URL. The
 * relay records the form of each searchnewv2 request and can answer it from the replies queue,
 * which page() fills. Tests that need the relay call spyOnSearches before opening the result
 * screen, and stopRelay shuts it after each test.
 */
package com.garmero.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmero.AppTestBase;
import com.garmero.app.Constants;
import com.garmero.app.R;
import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;
import com.garmero.database.GroupAPI;
import com.garmero.database.GroupDetails;
import com.garmero.database.RestAPI;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BackendServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

	/**
	 * Intent extra keys under which the query text and the Location pass between the search
	 * screens; the mode goes under the literal key "Flag", as "default" or "nearme".
	 */
	private static final String QUERY = "com.garmero.app.SEARCH_QUERY", LOCATION = "com.garmero.app.LOCATION";

	/** Forms of the searches that the app sent, when spyOnSearches() put a relay in between. */
	private final List<Map<String, String>> searches = new CopyOnWriteArrayList<>();
	/** Replies the relay gives to the next searches instead of the backend's. */
	private final Queue<String> replies = new ConcurrentLinkedQueue<>();
	/**
	 * Stays null unless spyOnSearches ran, which is why stopRelay checks it.
	 */
	private HttpServer relay;

	@After
	public void stopRelay() {
		// A delay of 0 stops the server at once, without waiting for open exchanges to finish.
		if (relay != null)
			relay.stop(0);
	}

	/** Puts a relay between the app and the backend that records each search's form. */
	private void spyOnSearches() throws IOException {
		// Read before BASE_URL is overwritten at the end of this method, so the relay forwards to
		// the backend and not back to itself.
		String target = Constants.BASE_URL;
		// Port 0 lets the system choose a free port, which is read back when BASE_URL is rebuilt;
		// a backlog of 0 takes the system default.
		relay = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		relay.createContext("/", ex -> {
			try {
				// The body is read in full first because both the form parsing and the forwarding
				// below need it.
				byte[] body = ex.getRequestBody().readAllBytes(), out;
				String uri = ex.getRequestURI().toString(), reply = null;
				int status = 200;
				// Only searchnewv2 requests are recorded or answered from the script; every other
				// request is forwarded as is.
				if (uri.contains("searchnewv2")) {
					Map<String, String> form = new HashMap<>();
					// The key is the text before the first "=", and the value is everything after
					// it, so an "=" inside the value survives; a pair without "=" is stored with
					// "". An empty body still yields one entry, "" mapped to "".
					for (String kv : new String(body, StandardCharsets.UTF_8).split("&"))
						form.put(URLDecoder.decode(kv.split("=")[0], "UTF-8"),
								kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], "UTF-8") : "");
					searches.add(form);
					// poll gives null once the queue is empty, so the search then goes to the
					// backend; each scripted reply answers exactly one search, in the order it was
					// queued.
					reply = replies.poll();
				}
				if (reply != null) {
					out = reply.getBytes(StandardCharsets.UTF_8);
				} else {
					// The request URI starts with "/" and still carries its query string; the
					// slash is dropped before the URI is joined to target.
					HttpURLConnection c = (HttpURLConnection) new URL(target + uri.substring(1)).openConnection();
					c.setRequestMethod(ex.getRequestMethod());
					// Only the method, the body and its Content-Type are passed on; no other
					// request headers are copied.
					if (body.length > 0) {
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
						c.getOutputStream().write(body);
					}
					status = c.getResponseCode();
					// For a status of 400 or more, HttpURLConnection.getInputStream throws, so the
					// error stream is read instead; that stream can be null, hence the empty-array
					// fallback.
					InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
					out = in == null ? new byte[0] : in.readAllBytes();
				}
				// With HttpServer a length of 0 means a chunked body of unknown size, so an empty
				// reply is sent as -1, meaning no body.
				ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
				ex.getResponseBody().write(out);
			} finally {
				// Closed in finally so that a failed forward still ends the exchange rather than
				// leaving the app's request hanging.
				ex.close();
			}
		});
		relay.start();
		// Requests built from BASE_URL after this point go to the relay.
		Constants.BASE_URL = "http://127.0.0.1:" + relay.getAddress().getPort() + "/";
	}

	/** "start-stop eol" of each recorded search, from the index'th on. */
	private List<String> ranges(int from) {
		// Example: a search sent with start=11, stop=31 and eol=0 gives "11-31 eol 0"; a field the
		// app left out prints as "null".
		List<String> out = new ArrayList<>();
		for (Map<String, String> f : searches.subList(from, searches.size()))
			out.add(f.get("start") + "-" + f.get("stop") + " eol " + f.get("eol"));
		return out;
	}

	/** A scripted search reply: offers "Offer first".."Offer first+n-1", or the no-match element. */
	private static String page(String count, String eolreturn, int first, int n) throws Exception {
		// Every offer carries the same count and eolreturn. All text fields read "x" except
		// offer_name, so page("250", "5", 11, 2) yields "Offer 11" and "Offer 12".
		JSONArray offers = new JSONArray();
		for (int i = first; i < first + n; i++) {
			JSONObject o = new JSONObject().put("count", count).put("eolreturn", eolreturn);
			for (String k : asList("offer_name", "offer_detail_heading", "offer_details", "merchant_name",
					"bank_name", "offer_end_date"))
				o.put(k, k.equals("offer_name") ? "Offer " + i : "x");
			offers.put(o.put("merchant_logo", "").put("bank_logo", "").put("weblink", "example.com")
					.put("users", new JSONArray()).put("cards", new JSONArray()));
		}
		// With no offers, the page is a single element that holds only count and eolreturn.
		if (n == 0)
			offers.put(new JSONObject().put("count", count).put("eolreturn", eolreturn));
		return new JSONObject().put("offers", offers).toString();
	}

	private void holds(String user, String... cardIds) {
		// putIfAbsent keeps a password set earlier, and the LinkedHashSet keeps card order while
		// ignoring repeated ids.
		backend.passwords.putIfAbsent(user, "pw");
		Collections.addAll(backend.cards.computeIfAbsent(user, k -> new LinkedHashSet<>()), cardIds);
	}

	/** Marks these contacts as friends (request sent), registered or not. */
	private void befriend(boolean registered, String... numbers) {
		// Edits the app's stored contacts in place; numbers that are not among them are skipped,
		// and the change persists only through the saveData call below.
		for (ContactDetails cd : new ContactAPI(app).get()) {
			if (asList(numbers).contains(cd.phoneno)) {
				cd.requestSent = true;
				cd.regisetered = registered;
			}
		}
		ContactAPI.saveData();
	}

	private void group(String name, String... members) {
		// The group is kept only in the app's GroupAPI store, and its members need not be friends,
		// as the Work group with BALA2 below shows.
		GroupDetails g = new GroupDetails(name);
		g.members.addAll(asList(members));
		GroupAPI.get(app).add(g);
		GroupAPI.saveData();
	}

	private SearchResultActivity open(String query) {
		return launch(SearchResultActivity.class,
				new Intent(app, SearchResultActivity.class).putExtra(QUERY, query).putExtra("Flag", "default"));
	}

	private static Intent nearMe(String query) {
		// Fixed GPS coordinates; nearMe("") is also used just to obtain this Location for the
		// location-manager shadow.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(12.9716);
		here.setLongitude(77.5946);
		return new Intent().putExtra(QUERY, query).putExtra("Flag", "nearme").putExtra(LOCATION, here);
	}

	private static View view(Activity a, int id) {
		return a.findViewById(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Rows that the offers list shows (-1 while it is hidden). */
	private static int rows(Activity a) {
		ListView lv = (ListView) view(a, R.id.listView1);
		// -1 keeps a hidden or adapter-less list apart from an empty one, so a wait for a row
		// count is never met by a list that is not shown.
		return lv.getVisibility() != View.VISIBLE || lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	private static View row(Activity a, int i) {
		ListView lv = (ListView) view(a, R.id.listView1);
		// With a null convertView the adapter builds a fresh row each call, so clicks go to that
		// new view's listeners and not to a row on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static List<String> shown(Activity a) {
		List<String> names = new ArrayList<>();
		// rows is evaluated on each pass; for a hidden list it is -1, so the result is an empty
		// list.
		for (int i = 0; i < rows(a); i++)
			names.add(text(row(a, i), R.id.offerName));
		return names;
	}

	private static void scrollToEnd(Activity a) {
		ListView lv = (ListView) view(a, R.id.listView1);
		int n = lv.getAdapter().getCount();
		// Calls the list's scroll listener directly with the last three rows in view. For n = 11
		// that is first 8, visible 3, total 11, so 8 + 3 reaches the total.
		shadowOf(lv).getOnScrollListener().onScroll(lv, n - 3, 3, n);
	}

	/** Taps drawer row p and returns its label. */
	private static String pick(Activity a, int p) {
		ListView drawer = (ListView) view(a, R.id.left_drawer);
		View row = drawer.getAdapter().getView(p, null, drawer);
		// The position is passed as the item id too; the drawer tests use positions from 1 up.
		drawer.performItemClick(row, p, p);
		// Group and "All Friends" rows are plain TextViews, while contact rows keep their name in
		// contact_name.
		return row instanceof TextView ? ((TextView) row).getText().toString() : text(row, R.id.contact_name);
	}

	/** Taps the middle of v as a finger would: whatever is drawn on top there takes the tap. */
	private static void tap(Activity a, View v) {
		// The looper is idled first so that layout has run and getLocationInWindow returns real
		// positions.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		// Idling a second of looper time lets click handlers that are posted or delayed run before
		// the test goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static boolean showing(Activity a, int id) {
		return view(a, id).getVisibility() == View.VISIBLE;
	}

	// ------------------------------------------------------------------ job 2

	@Test
	public void searchesATypedQueryAndAppendsTheNextPageOnScroll() throws Exception {
		signIn(ME);
		holds(ME, "1");
		EditText box = (EditText) view(launch(SearchPageActivity.class), R.id.searchPage_search_box);
		box.setText("a");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = nextStarted();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("a", search.getStringExtra(QUERY));
		assertEquals("default", search.getStringExtra("Flag"));

		SearchResultActivity a = launch(SearchResultActivity.class, search);
		// The first search asks for range 0-10 (see the ranges checked in
		// pagingFollowsTheCountAndTheEolreturn), so the first page shows 11 offers and the next
		// page adds 2.
		waitUntil(() -> rows(a) == 11);
		assertEquals("Pizza Palace Weekday Deal", shown(a).get(0));
		scrollToEnd(a);
		waitUntil(() -> rows(a) == 13);
		assertEquals(asList("Burger Barn Meal Deal", "Rail Trips Holiday"), shown(a).subList(11, 13));

		SearchResultActivity two = open("pizza palace"); // reaches the server as typed
		waitUntil(() -> rows(two) == 2);
	}

	@Test
	public void aQueryThatMatchesNothingShowsTheNoOffersPanel() throws Exception {
		signIn(ME);
		holds(ME, "1");
		SearchResultActivity a = open("zzz");
		// With no match, the no-offers panel replaces the list; button1 only changes its own text,
		// while button2 leads back to SearchPageActivity.
		waitUntil(() -> showing(a, R.id.noOffers));
		assertFalse(showing(a, R.id.listView1));
		view(a, R.id.button1).performClick();
		assertEquals("Done! We are on it.", ((TextView) view(a, R.id.button1)).getText().toString());
		view(a, R.id.button2).performClick();
		assertEquals(SearchPageActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aFailedSearchOffersARetry() throws Exception {
		signIn(ME);
		holds(ME, "1");
		// The backend is stopped before the screen opens, so the very first search fails and the
		// connection-error panel appears.
		backend.stop();
		SearchResultActivity a = open("a");
		waitUntil(() -> showing(a, R.id.linlaConnectionError));

		// Sign-in and the card are set up again against the restarted backend before Retry is
		// pressed.
		startBackend();
		signIn(ME);
		holds(ME, "1");
		view(a, R.id.retryNow).performClick();
		waitUntil(() -> rows(a) == 11);
		assertFalse(showing(a, R.id.linlaConnectionError));
	}

	@Test
	public void aFailedNextPageIsRetriedFromTheIcon() throws Exception {
		signIn(ME);
		holds(ME, "1");
		SearchResultActivity a = open("a");
		waitUntil(() -> rows(a) == 11);
		backend.stop();
		scrollToEnd(a);
		// The first page loaded before the stop; only the next-page request fails, and its bar's
		// text turns to the retry prompt.
		waitUntil(() -> "Loading Failed. Retry?".equals(((TextView) view(a, R.id.button3)).getText().toString()));

		startBackend();
		signIn(ME);
		holds(ME, "1");
		tap(a, view(a, R.id.GButton)); // the retry icon, not the bar under it, takes the tap
		waitUntil(() -> rows(a) == 13);
	}

	// ------------------------------------------------------------------ job 3

	@Test
	public void nearMeShowsTheOffersWithinTheRadius() throws Exception {
		signIn(ME);
		holds(ME, "1");
		Location here = nearMe("").getParcelableExtra(LOCATION);
		// The Near Me button takes its position from the last known GPS location, which is set
		// here to the same fixed point.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		view(launch(SearchPageActivity.class), R.id.button_nearme).performClick();
		Intent near = nextStarted();
		assertEquals("nearme", near.getStringExtra("Flag"));
		assertEquals(12.9716, ((Location) near.getParcelableExtra(LOCATION)).getLatitude(), 1e-9);

		SearchResultActivity a = launch(SearchResultActivity.class, near);
		// gpsRadius is asserted right after, showing that the default radius is 2.
		waitUntil(() -> rows(a) == 4); // First Bank offers within the default 2 km
		assertEquals(2, new RestAPI(app).get().gpsRadius);
		View first = row(a, 0);
		assertEquals("View on Map", text(first, R.id.textView2));
		first.findViewById(R.id.textView2).performClick();
		Intent map = nextStarted();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// A near-me row's textView2 opens a map search instead of the offer's link.
		assertTrue(map.getDataString().startsWith("http://www.google.co.in/maps/search/Pizza"));

		// After the stored radius is changed through addGpsRadius(10), a new result screen for the
		// same intent finds 9 offers.
		new RestAPI(app).addGpsRadius(10);
		SearchResultActivity wider = launch(SearchResultActivity.class, near);
		waitUntil(() -> rows(wider) == 9);
	}

	@Test
	public void typingNearMeSuggestsTagsAndASuggestionSearchesIt() throws Exception {
		signIn(ME);
		holds(ME, "1");
		SearchResultActivity a = launch(SearchResultActivity.class, nearMe(""));
		waitUntil(() -> rows(a) == 4);
		EditText box = (EditText) view(a, R.id.searchPage_search_box_nearme);
		// Tapping the box must not start a screen, which holds only if the box is drawn above the
		// offers list.
		tap(a, box); // the box stays on top of the offers
		assertEquals(null, nextStarted());
		ListView hints = (ListView) view(a, R.id.suggestion_listnearme);
		box.setText("50%");
		waitUntil(() -> hints.getAdapter() != null);
		// "50%" matches no tag, so the adapter is set but empty.
		assertEquals(0, hints.getAdapter().getCount());
		box.setText("pi");
		waitUntil(() -> hints.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, hints.getVisibility());
		ListAdapter h = hints.getAdapter();
		// Tags match by substring, so "pi" finds "pizza" and also "shopping", which contains "pi".
		assertEquals(asList("pizza", "shopping"), asList(h.getItem(0), h.getItem(1)));
		assertEquals(2, h.getCount());
		box.setText("");
		// The suggestion list hides at once when the box is cleared, without any wait.
		assertEquals(View.GONE, hints.getVisibility());

		box.setText("pi");
		waitUntil(() -> hints.getVisibility() == View.VISIBLE);
		// Picking a suggestion starts a new near-me search for it that keeps the same Location.
		tap(a, hints.getChildAt(0));
		Intent next = nextStarted();
		assertEquals("pizza", next.getStringExtra(QUERY));
		assertEquals("nearme", next.getStringExtra("Flag"));
		assertEquals(77.5946, ((Location) next.getParcelableExtra(LOCATION)).getLongitude(), 1e-9);
	}

	// ------------------------------------------------------------------ job 4

	@Test
	public void theDrawerNarrowsResultsToAGroupAllFriendsOrOneContact() throws Exception {
		signIn(ME);
		holds(ME, "1");
		holds(ASHA, "3"); // City Bank: 2 offers
		holds(BALA, "5"); // River Bank: 1 offer
		befriend(true, ASHA, BALA);
		befriend(false, CHITRA);
		group("Family", ASHA);
		group("Empty");
		spyOnSearches();
		// Drawer positions used below: 1 Myself, 2 Family, 3 Empty, 4 All Friends, 6 Bala, 7
		// Chitra.
		SearchResultActivity a = open("");
		waitUntil(() -> rows(a) == 11);

		assertEquals("GROUP: Family", pick(a, 2));
		waitUntil(() -> rows(a) == 2);
		assertEquals(asList("Pizza Palace Family Night", "Star Cinemas Popcorn"), shown(a));
		assertEquals("All Friends", pick(a, 4));
		// All Friends covers Asha's 2 City Bank offers and Bala's 1 River Bank offer, so 2 + 1 = 3
		// rows.
		waitUntil(() -> rows(a) == 3);
		assertEquals("Fuel Point Rewards", shown(a).get(2));
		assertEquals("Bala", pick(a, 6));
		waitUntil(() -> rows(a) == 1);
		assertEquals(asList("Fuel Point Rewards"), shown(a));

		// Counts the recorded searches so the checks below can show that the Empty group and the
		// unregistered Chitra send nothing.
		int sent = searches.size();
		assertEquals("GROUP: Empty", pick(a, 3));
		assertTrue(showing(a, R.id.linlafriendno));
		assertEquals("Chitra", pick(a, 7));
		assertTrue(showing(a, R.id.linlafriendno));
		assertFalse(showing(a, R.id.listView1));
		assertEquals("Myself", pick(a, 1));
		waitUntil(() -> rows(a) == 11);
		// The empty group and Chitra only showed the no-friends panel; choosing Myself then adds
		// exactly one recorded search.
		assertEquals("only Myself's search was sent", sent + 1, searches.size());
	}

	// ------------------------------------------------------------------ job 5

	@Test
	public void anOfferRowSharesOpensItsLinkListsFriendsAndOpensDetails() throws Exception {
		signIn(ME);
		// ME holds three cards and the backend lists Asha and Bala as ME's friends, so a row can
		// show which friends share the offer's bank.
		holds(ME, "1", "2", "3");
		holds(ASHA, "2");
		holds(BALA, "1");
		backend.friends.put(ME, new LinkedHashSet<>(asList(ASHA, BALA)));
		SearchResultActivity a = open("pizza");
		waitUntil(() -> rows(a) == 3);
		View first = row(a, 0);

		first.findViewById(R.id.imageView3).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share sheet wraps an ACTION_SEND intent whose text holds the offer name.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Pizza Palace Weekday Deal"));

		first.findViewById(R.id.textView2).performClick();
		assertEquals(Uri.parse("http://www.example.com/pizza-palace"), nextStarted().getData());

		assertEquals(View.GONE, row(a, 2).findViewById(R.id.imageButton1).getVisibility()); // City Bank: no friend
		first.findViewById(R.id.imageButton1).performClick();
		AlertDialog friends = ShadowAlertDialog.getLatestAlertDialog();
		// Friends are listed as "name (number)", in the order the backend gave them.
		assertArrayEquals(new CharSequence[] { "Asha Rao (" + ASHA + ")", "Bala (" + BALA + ")" },
				shadowOf(friends).getItems());

		first.performClick();
		Intent details = nextStarted();
		assertEquals(OfferDetailActivity.class.getName(), details.getComponent().getClassName());
		OfferDetailActivity d = launch(OfferDetailActivity.class, details);
		assertEquals("Pizza Palace Weekday Deal", text(d.getWindow().getDecorView(), R.id.offerName));
		assertEquals("20% off on large pizzas", text(d.getWindow().getDecorView(), R.id.offerDetailHeading));
		assertEquals("First Bank", text(d.getWindow().getDecorView(), R.id.Bank));
		ListView cards = (ListView) view(d, R.id.listView1);
		// The detail screen lists the user's cards for the offer's bank; here there are 2.
		assertEquals(2, cards.getAdapter().getCount());
		assertEquals("First Bank Classic", text(cards.getAdapter().getView(1, null, cards), R.id.cardname));
	}

	// ------------------------------------------------------------------ job 6

	@Test
	public void theRadiusDialogSavesOnlyOneToAHundredKm() {
		signIn(ME);
		SearchSettingActivity s = launch(SearchSettingActivity.class);
		assertEquals("2.0 km", text(s.getWindow().getDecorView(), R.id.textView2));
		view(s, R.id.searchRadius).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText radius = (EditText) dialog.findViewById(R.id.editText1);
		// "" gives the blank-field toast and the others give the range toast. 0 and 101 lie just
		// outside 1-100, and 99999999999 is beyond int range yet must still give the range toast;
		// the dialog stays open each time.
		for (String bad : asList("", "0", "101", "99999999999")) {
			radius.setText(bad);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(bad.isEmpty() ? "Uh Oh! Can't leave the field blank" : "Radius should be between 1-100 kms",
					latestToast());
			assertTrue(dialog.isShowing());
		}
		// None of the refused values reached the stored radius.
		assertEquals(2, new RestAPI(app).get().gpsRadius);

		// 100 is the upper bound and is accepted, which closes the dialog.
		radius.setText("100");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(100, new RestAPI(app).get().gpsRadius);
		assertEquals("100.0 km", text(s.getWindow().getDecorView(), R.id.textView2));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void pagingFollowsTheCountAndTheEolreturn() throws Exception {
		signIn(ME);
		spyOnSearches();
		replies.add(page("250", "0", 0, 11));
		SearchResultActivity a = open("x");
		waitUntil(() -> rows(a) == 11);
		ListView lv = (ListView) view(a, R.id.listView1);
		OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		// First visible 0 plus 3 visible stops short of 11, so no next page is asked for and the
		// loading bar stays hidden.
		scroll.onScroll(lv, 0, 3, 11); // the last row is not in sight
		assertFalse(showing(a, R.id.button3));

		replies.add(page("250", "5", 11, 2)); // the server moves to eol 5
		// 8 + 3 = 11 reaches the end, so the next page is fetched; its reply carries eolreturn 5.
		scroll.onScroll(lv, 8, 3, 11);
		waitUntil(() -> rows(a) == 13);
		replies.add(page("250", BackendServer.EOL_DONE, 13, 1));
		scroll.onScroll(lv, 10, 3, 13);
		waitUntil(() -> rows(a) == 14);
		assertEquals("Offer 13", shown(a).get(13));
		// After an EOL_DONE reply, reaching the end sends no further search.
		scroll.onScroll(lv, 11, 3, 14); // nothing is left to ask for
		assertFalse(showing(a, R.id.button3));
		// The app asked for 11-31 under eol 0 after the first page; the reply's eolreturn 5 made
		// the next request restart at 0-10 under eol 5.
		assertEquals(asList("0-10 eol 0", "11-31 eol 0", "0-10 eol 5"), ranges(0));

		// Empty pages: ask for the next range (width count/100*100), then restart under the
		// returned eol once the count is covered, until the last page shows the no-offers panel.
		replies.addAll(asList(page("250", "0", 0, 0), page("5", "9", 0, 0), page("5", BackendServer.EOL_DONE, 0, 0)));
		SearchResultActivity none = open("y");
		waitUntil(() -> showing(none, R.id.noOffers));
		// With count 250 the width is 250/100*100 = 200, hence 11-211; the count of 5 is then
		// covered, so the app restarts at 0-10 under eol 9. ranges(3) skips the three searches of
		// the first screen.
		assertEquals(asList("0-10 eol 0", "11-211 eol 0", "0-10 eol 9"), ranges(3));

		replies.add("{\"offers\":[]}"); // an empty list ends the search too
		SearchResultActivity empty = open("z");
		waitUntil(() -> showing(empty, R.id.noOffers));
		// Six searches were recorded before this one.
		assertEquals(asList("0-10 eol 0"), ranges(6));
	}

	@Test
	public void eachDrawerRowSendsItsUsersAsFriendsFromTheFirstRange() throws Exception {
		signIn(ME);
		holds(ME, "1");
		befriend(true, ASHA, BALA, CHITRA); // BALA2 is no friend: not in the drawer
		group("Family", ASHA);
		group("Work", BALA, BALA2);
		spyOnSearches();
		SearchResultActivity a = open("");
		waitUntil(() -> rows(a) == 11);
		// The second page is loaded first, so each search sent after a drawer pick must start over
		// at 0-10.
		scrollToEnd(a);
		waitUntil(() -> rows(a) == 13);

		String[][] expected = { { "Myself", null }, { "GROUP: Family", "[" + ASHA + "]" },
				{ "GROUP: Work", "[" + BALA + ", " + BALA2 + "]" },
				{ "All Friends", "[" + ASHA + ", " + BALA + ", " + CHITRA + "]" }, { "Asha Rao", "[" + ASHA + "]" },
				{ "Bala", "[" + BALA + "]" }, { "Chitra", "[" + CHITRA + "]" } };
		for (int p = 1; p <= expected.length; p++) {
			int n = searches.size();
			assertEquals(expected[p - 1][0], pick(a, p));
			// searches.get(n) is the first search sent after the pick.
			waitUntil(() -> searches.size() > n);
			String friends = searches.get(n).get("friends");
			assertEquals(expected[p - 1][0], expected[p - 1][1],
					friends == null ? null : new TreeSet<>(Arrays.asList(friends.split(";"))).toString());
			assertEquals("0-10 eol 0", ranges(n).get(0));
		}
	}
}
