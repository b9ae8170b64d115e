/*
 * Robolectric tests of BackgroundService, which takes over a top-up completion that could not
 * reach the server after payment. Each test pays, points CUSTOMER_URL at an unreachable port so
 * the completion fails, and takes the service intent this starts. runUntilItGivesUp then runs the
 * service on a worker thread, interrupting each timed wait until it ends. The pending completion
 * must then be kept in the HitsPreferences preferences under BANK_TRANSACTION, once per payment.
 * It must be sent and removed on the next start of MainActivity once the server can be reached.
 */
package es.melretra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.dto.CompleteTopUpData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class BackgroundServiceTest extends AppTest {

	/** The next started service of the class, skipping the others. */
	private static Intent nextService(Activity activity, Class<?> service) {
		// Reads and discards starts of other classes; returns null once none of the wanted class
		// are left.
		Intent intent;
		do {
			intent = shadowOf(activity).getNextStartedService();
		} while (intent != null && !intent.getComponent().getClassName().equals(service.getName()));
		return intent;
	}

	/** Runs the service on its own worker thread, as the system does, cutting short each of its waits, until it gives up. */
	private static void runUntilItGivesUp(Intent intent) throws InterruptedException {
		// Robolectric creates the service, but onHandleIntent is called by hand, so it runs on
		// this worker thread rather than the service's own.
		BackgroundService service = Robolectric.buildIntentService(BackgroundService.class, intent).create().get();
		Thread worker = new Thread(() -> service.onHandleIntent(intent));
		worker.start();
		while (worker.isAlive()) {
			// A thread in TIMED_WAITING is in a sleep or timed wait; interrupting it cuts that
			// wait short so the retries run at once.
			if (worker.getState() == Thread.State.TIMED_WAITING) {
				worker.interrupt();
			}
			// The poll ends only when the worker thread finishes, that is when the service has
			// given up.
			Thread.sleep(10);
		}
	}

	@Test
	public void unconfirmedCompletionIsCompletedWhenTheAppNextStarts() throws InterruptedException {
		MainActivity main = openSection("600000001", "1234", MainActivity.FRAGMENT_TOP_UP, R.id.relativeLayout_topUp_loading);
		ShadowActivity shadow = shadowOf(main);
		// Results recorded earlier are discarded so the next one read is this payment.
		while (shadow.getNextStartedActivityForResult() != null) {
		}
		main.findViewById(R.id.button_topUp_pay).performClick();
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);

		// Paid, but the service cannot be reached to confirm it
		String url = System.getProperty("CUSTOMER_URL");
		// Loopback port 1 refuses connections, so the completion after payment fails.
		System.setProperty("CUSTOMER_URL", "http://127.0.0.1:1/MobileMgmt.asmx");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation("PAY-1")));
		// The pending message confirms the app handed the completion to the service.
		waitFor(() -> main.getString(R.string.topUp_pending).equals(latestMessage()));
		Intent pending = nextService(main, BackgroundService.class);
		// The service intent carries the completion data, including the payment id.
		CompleteTopUpData data = pending.getParcelableExtra(BackgroundService.BACKGROUND_SERVICE_EXTRAS_COMPLETE_TOP_UP_DATA);
		assertEquals("PAY-1", data.getExternalReference());

		// The service keeps it, and gives up while the service stays unreachable
		runUntilItGivesUp(pending);
		SharedPreferences prefs = main.getSharedPreferences("HitsPreferences", Context.MODE_PRIVATE);
		// The stored entry holds the bank transaction id, a space and the payment id.
		assertTrue(prefs.getString(BackgroundService.BANK_TRANSACTION, "").contains(data.getBankTransactionId() + " PAY-1"));
		// While unreachable, no completion ever got through.
		assertFalse(server.answered.contains("CompleteTopUp"));

		// The next start completes it and clears the preference
		System.setProperty("CUSTOMER_URL", url);
		// A new MainActivity from the same signed-in intent must start the service again for the
		// stored completion.
		MainActivity next = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
		// handleIntent runs the service on the test thread; with the server reachable it completes
		// at once.
		Robolectric.buildIntentService(BackgroundService.class, nextService(next, BackgroundService.class)).handleIntent();
		assertTrue(server.answered.contains("CompleteTopUp"));
		// After a successful completion the key is removed, not just emptied.
		assertFalse(prefs.contains(BackgroundService.BANK_TRANSACTION));
	}

	@Test
	public void twoUnconfirmedCompletionsAreEachStoredOnce() throws InterruptedException {
		MainActivity main = openSection("600000001", "1234", MainActivity.FRAGMENT_TOP_UP, R.id.relativeLayout_topUp_loading);
		ShadowActivity shadow = shadowOf(main);
		while (shadow.getNextStartedActivityForResult() != null) {
		}
		String url = System.getProperty("CUSTOMER_URL");
		String stored = "";
		for (String payment : new String[] {"PAY-1", "PAY-2"}) {
			// The real URL is put back before each payment so starting the top-up reaches the
			// server; only the completion is cut off.
			System.setProperty("CUSTOMER_URL", url);
			main.findViewById(R.id.button_topUp_pay).performClick();
			waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
			// Paid, but the service cannot be reached to confirm it
			System.setProperty("CUSTOMER_URL", "http://127.0.0.1:1/MobileMgmt.asmx");
			shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
					.putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(payment)));
			// A one-element array lets the lambda pass the found intent out.
			Intent[] pending = new Intent[1];
			waitFor(() -> (pending[0] = nextService(main, BackgroundService.class)) != null);
			CompleteTopUpData data = pending[0].getParcelableExtra(BackgroundService.BACKGROUND_SERVICE_EXTRAS_COMPLETE_TOP_UP_DATA);
			// Each new pair goes in front: after PAY-1 the expected text is "T1 PAY-1", after
			// PAY-2 "T2 PAY-2 T1 PAY-1", where T1 and T2 are the bank transaction ids; trim
			// removes the trailing space left by the first pass.
			stored = (data.getBankTransactionId() + " " + payment + " " + stored).trim();
			runUntilItGivesUp(pending[0]);
		}
		SharedPreferences prefs = main.getSharedPreferences("HitsPreferences", Context.MODE_PRIVATE);
		// Exact equality shows each payment was stored once and the earlier one was kept.
		assertEquals(stored, prefs.getString(BackgroundService.BANK_TRANSACTION, ""));
	}
}
