package com.garmero;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import com.garmero.app.Constants;
import com.garmero.app.SessionManager;
import com.garmero.database.AppContactAPI;
import com.garmero.database.ContactAPI;
import com.garmero.database.GroupAPI;
import com.garmero.database.RestAPI;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendServer;
import stubs.PhoneContactsProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets the contacts stand-in, its own backend stand-in on a free port, and the app's
 * per-user stores reloaded from a fresh data dir.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The signed-in user of most tests; not among the phone's contacts. */
	protected static final String ME = "+919845000009";
	/** Numbers of the contacts stand-in's sample contacts, as the app processes them. */
	protected static final String ASHA = "+919845000001", BALA = "+919845000002", BALA2 = "+919845000003",
			CHITRA = "+919845000004";

	protected BackendServer backend;
	protected Application app;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		startBackend();
		Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
		clearStatic(ContactAPI.class, "contacts");
		clearStatic(GroupAPI.class, "userGroups");
		clearStatic(RestAPI.class, "_context");
		clearStatic(AppContactAPI.class, "appContacts");
	}

	/** A fresh backend stand-in on a free port, which the app then talks to. */
	protected void startBackend() throws IOException {
		backend = BackendServer.start(0);
		Constants.BASE_URL = "http://127.0.0.1:" + backend.port() + "/";
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected static void clearStatic(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** A user known to the backend and signed in on the phone. */
	protected void signIn(String user) {
		backend.passwords.put(user, "secret");
		new SessionManager(app).createUserSession(user);
	}

	/**
	 * Runs the main looper, where loopj's replies arrive, until done holds (20 s at most: loopj
	 * retries a refused connection for several seconds).
	 */
	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** The next activity that the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits for the next started activity. */
	protected Intent awaitStarted() throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	protected static void awaitToast(String text) throws InterruptedException {
		waitUntil(() -> text.equals(latestToast()));
	}
}
