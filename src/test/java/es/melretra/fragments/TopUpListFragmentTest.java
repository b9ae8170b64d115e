/*
 * Robolectric tests of the top-up history section and of leaveAsTheLoadFails, a helper that
 * PrepayBondFragmentTest also calls. The history tests check that only top-ups from the last two
 * years are listed, with date, channel and amount. They also check that a customer without top-ups
 * gets a button that opens the top-up section. The helper stops the server and opens a section. It
 * waits on AsyncTask's serial executor until the section's request has run, then switches to the
 * welcome screen before the main looper handles the failure. select clicks a drawer entry and runs
 * the fragment transaction at once.
 */
package es.melretra.fragments;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import operator.OperatorServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TopUpListFragmentTest extends AppTest {

	/**
	 * Signs in and opens the history section, returning once its loading panel has been handled.
	 */
	private static MainActivity signInAndOpenTopUpList(String msisdn, String password) {
		return openSection(msisdn, password, MainActivity.FRAGMENT_TOP_UP_LIST, R.id.relativeLayout_topUpList_loading);
	}

	@Test
	public void historyListsTheCompletedTopUpsOfTheLastTwoYears() {
		MainActivity main = signInAndOpenTopUpList("600000001", "1234");
		ListView list = (ListView) main.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();

		// Seeded 0, 9, 33, 95, 400 and 800 days ago: the last is older than two years
		assertEquals(5, adapter.getCount());
		// Item 0 is the top-up seeded today.
		View first = adapter.getView(0, null, list);
		Calendar today = Calendar.getInstance();
		// format_date_language is filled with day, month name and year; Calendar.MONTH is already
		// 0-based, so it indexes months_name directly.
		assertEquals(String.format(main.getString(R.string.format_date_language), today.get(Calendar.DAY_OF_MONTH),
				main.getResources().getStringArray(R.array.months_name)[today.get(Calendar.MONTH)],
				today.get(Calendar.YEAR)), text(first, R.id.textView_topUpList_item_date));
		assertEquals("App", text(first, R.id.textView_topUpList_item_channel));
		// With the "#.00" pattern, 10 becomes "10.00" followed by a space and the euro string.
		DecimalFormat euros = new DecimalFormat("#.00 " + main.getString(R.string.euro));
		assertEquals(euros.format(10), text(first, R.id.textView_topUpList_item_amount));
		// Item 4 is the oldest still listed, the one seeded 400 days ago.
		View last = adapter.getView(4, null, list);
		assertEquals("Web", text(last, R.id.textView_topUpList_item_channel));
		assertEquals(euros.format(25), text(last, R.id.textView_topUpList_item_amount));
	}

	@Test
	public void leavingAsTheLoadFailsLeavesTheAppRunning() throws InterruptedException {
		leaveAsTheLoadFails(server, MainActivity.FRAGMENT_TOP_UP_LIST);
	}

	/**
	 * Opens a section while the service is down and leaves it for the welcome screen after its
	 * request has failed, but before the main thread has handled the failure.
	 */
	static void leaveAsTheLoadFails(OperatorServer server, int section) throws InterruptedException {
		// Signs in while the server is up so the welcome screen loads first.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(startLogin(), "600000001", "1234")).setup().get();
		waitFor(() -> main.findViewById(R.id.relativeLayout_welcome_loading).getVisibility() == View.GONE);
		// Once the server is stopped, the request the section makes next must fail.
		server.stop();
		select(main, section);
		CountDownLatch requested = new CountDownLatch(1);
		// The serial executor runs its tasks one at a time in order, so this countDown runs only
		// once the section's request task, queued before it, has finished and failed.
		AsyncTask.SERIAL_EXECUTOR.execute(requested::countDown); // runs after the section's request
		// The test thread blocks here without idling the main looper, so the failure's callback is
		// still waiting to run.
		requested.await();
		select(main, MainActivity.FRAGMENT_WELCOME);
		// Idling lets the pending failure callback run after the section has been replaced; the
		// test passes if nothing throws.
		idle(100);
	}

	private static void select(MainActivity main, int section) {
		ListView drawer = (ListView) main.findViewById(R.id.listView_navigationDrawer);
		drawer.performItemClick(drawer.getAdapter().getView(section, null, drawer), section, section);
		// Without this the replace would only happen on a later looper turn, and the next step
		// would still see the old section.
		main.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void withoutTopUpsItsButtonOpensTopUp() {
		// Customer 600000004 has no top-ups, so the list is hidden and the button container shows.
		MainActivity main = signInAndOpenTopUpList("600000004", "4567");
		assertEquals(View.GONE, main.findViewById(R.id.linearLayout_topUpList_listContainer).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout_topUpList_buttonContainer).getVisibility());

		main.findViewById(R.id.button_topUpList_button).performClick();
		// The button switches the container to the top-up section.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TopUpFragment);
	}
}
