package com.garmero.cards;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.garmero.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BankCardTest extends UiTestBase {

	private static void pick(Spinner s, String item) {
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(s.getItemAtPosition(i)))
				s.setSelection(i, false); // lays the chosen row out at once, as a tap does
		// Idling the main looper lets the selection callbacks run before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Loads the banks, picks First Bank / Credit and waits for that many cards in the grid. */
	private GridView firstBankCredit(BankCardActivity a, int cards) throws Exception {
		settle(1);
		Spinner banks = (Spinner) a.findViewById(R.id.spinner1), types = (Spinner) a.findViewById(R.id.spinner2);
		// The first entry of each spinner is a prompt rather than a choice.
		assertEquals(Arrays.asList("Bank Name", "First Bank", "City Bank", "River Bank"), items(banks));
		assertEquals(Arrays.asList("Card Type", "Credit", "Debit"), items(types));
		pick(banks, "First Bank");
		pick(types, "Credit");
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		// The grid fills only after the chosen bank and type are handled, so its count is polled
		// here rather than read at once.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == cards);
		assertEquals(View.VISIBLE, grid.getVisibility());
		return grid;
	}

	private static List<Object> items(Spinner s) {
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < s.getCount(); i++)
			l.add(s.getItemAtPosition(i));
		return l;
	}

	/** The names on the grid's cells, in order. */
	private static List<String> names(GridView grid) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			l.add(text(grid.getAdapter().getView(i, null, grid), R.id.textView1));
		return l;
	}

	@Test
	public void addsTheToggledCards() throws Exception {
		BankCardActivity a = launch(BankCardActivity.class);
		GridView grid = firstBankCredit(a, 7);
		// Cells 0, 1 and 2 are chosen, then cell 1 is tapped again, which unchooses it and leaves
		// cells 0 and 2 chosen.
		for (int cell : new int[] { 0, 1, 2, 1 })
			grid.getChildAt(cell).performClick();
		int tortoise = a.getResources().getColor(R.color.tortoise);
		View chosen = grid.getChildAt(2).findViewById(R.id.relativeLayout1);
		assertEquals(tortoise, ((ColorDrawable) chosen.getBackground()).getColor());
		View dropped = grid.getChildAt(1).findViewById(R.id.relativeLayout1);
		assertTrue(tortoise != ((ColorDrawable) dropped.getBackground()).getColor());

		a.findViewById(R.id.button1).performClick();
		awaitToast("Added successfully!");
		assertEquals(new HashSet<>(Arrays.asList("7", "8")), backend.cards.get(ME));
		assertEquals(MyCardsActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void submittingNothingAsksForACard() throws Exception {
		BankCardActivity a = launch(BankCardActivity.class);
		settle(1);
		a.findViewById(R.id.button1).performClick();
		assertEquals("Please select a card.", latestToast());
		// With no card chosen, nothing reaches the backend and no screen is started.
		assertNull(backend.cards.get(ME));
		assertNull(nextStarted());
	}

	@Test
	public void backendDownLeavesNoBanks() throws Exception {
		backend.stop();
		BankCardActivity a = launch(BankCardActivity.class);
		settle(1);
		assertEquals("Server is not reachable. Please check your internet connectivity.", latestToast());
		assertEquals(0, ((Spinner) a.findViewById(R.id.spinner1)).getCount());
	}

	/**
	 * The server sends Platinum, Gold, Travel, Signature, Miles, Metro, Student: pairs (0,1), (2,3)..
	 * put the shorter name first; equal lengths and an odd last card stay.
	 */
	@Test
	public void cardNamePairsShowTheShorterFirst() throws Exception {
		// For the pair Platinum/Gold, "First Bank Platinum" has 19 characters and "First Gold" has
		// 10, so Gold comes first. "First Miles" and "First Metro" both have 11 and keep their
		// order. Student is the odd seventh card and stays last.
		GridView grid = firstBankCredit(launch(BankCardActivity.class), 7);
		assertEquals(Arrays.asList("First Gold", "First Bank Platinum", "First Travel", "First Bank Signature",
				"First Miles", "First Metro", "First Bank Student"), names(grid));
	}
}
