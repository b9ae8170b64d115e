package es.melretra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.activities.InfoBalanceDurationActivity;
import es.melretra.activities.TopUpOkActivity;

import java.text.DecimalFormat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class TopUpFragmentTest extends AppTest {

	/**
	 * operator.appVersion is a JVM-wide system property; without clearing it, the refused version
	 * would carry over into later tests.
	 */
	@After
	public void clearAppVersion() {
		System.clearProperty("operator.appVersion");
	}

	/**
	 * Signs in and opens the top-up section, returning once its loading panel has been handled.
	 */
	private static MainActivity signInAndOpenTopUp(String msisdn, String password) {
		return openSection(msisdn, password, MainActivity.FRAGMENT_TOP_UP, R.id.relativeLayout_topUp_loading);
	}

	/** Picks the amount at the position, presses pay and returns the payment request. */
	private static ShadowActivity.IntentForResult pay(MainActivity main, int position) {
		// Starts are recorded on the shadow until read; the loop below reads and discards
		// everything recorded so far.
		ShadowActivity shadow = shadowOf(main);
		// Starts are recorded app-wide, the sign-in's own one among them
		while (shadow.getNextStartedActivityForResult() != null || shadow.getNextStartedService() != null) {
		}
		((Spinner) main.findViewById(R.id.spinner_topUp_amount)).setSelection(position);
		// The payment request is started asynchronously after the click, so the test polls for it
		// rather than reading it at once.
		main.findViewById(R.id.button_topUp_pay).performClick();
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult payment = shadow.getNextStartedActivityForResult();
		// Plain starts made alongside the payment are discarded so later checks see only new ones.
		while (shadow.getNextStartedActivity() != null) {
		}
		return payment;
	}

	@Test
	public void topUpIsTerminatedWhenUnpaidAndCompletedWhenPaid() {
		// Here the section is reached through the welcome screen's own top-up button rather than
		// the drawer.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(startLogin(), "600000001", "1234"))
				.setup().get();
		waitFor(() -> main.findViewById(R.id.button_welcomePrepay_topUp) != null);
		main.findViewById(R.id.button_welcomePrepay_topUp).performClick();
		waitFor(() -> main.findViewById(R.id.linearLayout_topUp_payment) != null
				&& main.findViewById(R.id.linearLayout_topUp_payment).getVisibility() == View.VISIBLE);

		// Daily limit 50, 10 already topped up today: 5 to 40 in steps of 5
		Spinner amounts = (Spinner) main.findViewById(R.id.spinner_topUp_amount);
		assertEquals(8, amounts.getCount());
		assertEquals("5 \u20ac", amounts.getItemAtPosition(0));
		assertEquals("40 \u20ac", amounts.getItemAtPosition(7));

		// Not paid: the top-up is terminated and the user is told
		ShadowActivity.IntentForResult payment = pay(main, 1);
		assertEquals(PaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
		// A request started from a fragment reaches the activity with the fragment's index packed
		// into the high 16 bits; masking with 0xffff leaves the fragment's own code.
		assertEquals(TopUpFragment.REQUEST_CODE_PAYMENT, payment.requestCode & 0xffff);
		assertEquals(PayPalService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		// A cancelled result must make the app send TerminateTopUp and show the notPaid message.
		shadowOf(main).receiveResult(payment.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> server.answered.contains("TerminateTopUp"));
		assertEquals(main.getString(R.string.topUp_notPaid), latestMessage());

		// Paid: completed with the payment id, and the confirmation screen opens
		payment = pay(main, 1);
		// Only a RESULT_OK carrying a PaymentConfirmation counts as paid; its payment id, PAY-1,
		// is what the completion sends.
		shadowOf(main).receiveResult(payment.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation("PAY-1")));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent ok = shadowOf(main).getNextStartedActivity();
		assertEquals(TopUpOkActivity.class.getName(), ok.getComponent().getClassName());
		// The last call the server answered must be the completion, not a terminate.
		assertEquals("CompleteTopUp", server.answered.get(server.answered.size() - 1));

		// Its first button goes back; the second opens the balance info, whose OK closes it
		TopUpOkActivity topUpOk = Robolectric.buildActivity(TopUpOkActivity.class, ok).setup().get();
		topUpOk.findViewById(R.id.button_topUpOk_lastUpdates).performClick();
		assertTrue(topUpOk.isFinishing());
		// The first instance is finishing, so a fresh one is built from the same intent to try the
		// second button.
		topUpOk = Robolectric.buildActivity(TopUpOkActivity.class, ok).setup().get();
		topUpOk.findViewById(R.id.button_topUpOk_lostBalance).performClick();
		Intent info = shadowOf(topUpOk).getNextStartedActivity();
		assertEquals(InfoBalanceDurationActivity.class.getName(), info.getComponent().getClassName());
		InfoBalanceDurationActivity infoActivity = Robolectric.buildActivity(InfoBalanceDurationActivity.class, info)
				.setup().get();
		infoActivity.findViewById(R.id.button_infoBalanceDuration_ok).performClick();
		assertTrue(infoActivity.isFinishing());

		// The welcome balance has grown by the 10 euros: 23.45 + 10
		ListView list = (ListView) main.findViewById(R.id.listView_navigationDrawer);
		// Position and id are both the section constant, which is how the drawer click selects the
		// welcome section.
		list.performItemClick(list.getAdapter().getView(MainActivity.FRAGMENT_WELCOME, null, list),
				MainActivity.FRAGMENT_WELCOME, MainActivity.FRAGMENT_WELCOME);
		waitFor(() -> main.findViewById(R.id.textView_welcomePrepay_balance) != null);
		// The expected text goes through DecimalFormat rather than a literal because the decimal
		// separator depends on the default locale: 23.45 + 10 = 33.45.
		assertEquals(new DecimalFormat("#0.00 \u20ac").format(33.45),
				((TextView) main.findViewById(R.id.textView_welcomePrepay_balance)).getText().toString());
	}

	@Test
	public void customerWhoMayNotTopUpAndRefusedAppVersionGetTheirMessages() {
		// Customer 600000004 may not top up: only the message shows and the payment block is gone.
		MainActivity main = signInAndOpenTopUp("600000004", "4567");
		TextView message = (TextView) main.findViewById(R.id.textView_topUp_message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(main.getString(R.string.topUp_notValid), message.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.linearLayout_topUp_payment).getVisibility());

		// With this version set, the same customer who could pay in the first test must get the
		// old-version message instead.
		System.setProperty("operator.appVersion", "2.0.5");
		main = signInAndOpenTopUp("600000001", "1234");
		message = (TextView) main.findViewById(R.id.textView_topUp_message);
		assertEquals(main.getString(R.string.topUp_oldVersion), message.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.linearLayout_topUp_payment).getVisibility());
		assertTrue(server.answered.contains("GetAppVersion"));
	}
}
