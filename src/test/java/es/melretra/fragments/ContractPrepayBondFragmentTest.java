/*
 * Tests the bond contracting section against the test server and checks balances directly through
 * CustomerService. The helpers chain together: openContract opens the section, expand builds a
 * bond's detail row, and contract taps Contract in that row. contract then waits for either a new
 * alert dialog (a failed check or a notice) or the confirmation screen's OK view, and accept taps
 * that view. The tests cover the list and its category filter, each check's message, the
 * confirmation screen's prices, deferring a cheaper bond, refused or failed creation, and rotating
 * during creation. The last test reuses a shared helper for leaving while the load fails.
 */
package es.melretra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.webservices.CustomerService;
import es.melretra.webservices.PrepayBondService;

import java.math.BigDecimal;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ContractPrepayBondFragmentTest extends AppTest {

	/**
	 * Group positions in the unfiltered list. They only hold while the category spinner is on its
	 * first entry, because a filter renumbers the groups.
	 */
	private static final int BONO_S = 0, BONO_M = 1, BONO_L = 2;

	private static MainActivity openContract(String msisdn, String password) {
		return openSection(msisdn, password, MainActivity.FRAGMENT_CONTRACT_PREPAY_BOND, R.id.relativeLayout_contractPrepayBond_loading);
	}

	private static ExpandableListView bondList(MainActivity main) {
		return (ExpandableListView) main.findViewById(R.id.expandableListView_contractPrepayBond);
	}

	/** Expands a bond as a person would and returns its detail row. */
	private static View expand(ExpandableListView list, int group) {
		// Expands the group first, as a tap would, then builds the first child view fresh from the
		// adapter with isLastChild true. Each bond therefore has a single detail row, and the
		// Contract button lives in it.
		list.expandGroup(group);
		return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
	}

	/** Expands a bond, taps Contract and waits for the answer: a message or the next screen. */
	private static void contract(MainActivity main, int group) {
		// The dialog shown before the tap is kept, so a message already on screen is not mistaken
		// for the answer to this tap.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		expand(bondList(main), group).findViewById(R.id.button_contractPrepayBondListSelectedItem).performClick();
		// The checks call the service off the main thread: the tap returns before any answer.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// Either outcome ends the wait. In the success case a notice dialog and the confirmation
		// screen can both appear.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before || main.findViewById(R.id.textView_contractPrepayBondActivity_ok) != null);
		// Runs the looper work that is still posted, such as the fragment transaction to the
		// confirmation screen, before the test reads views.
		idle(100);
	}

	private static void accept(MainActivity main) {
		main.findViewById(R.id.textView_contractPrepayBondActivity_ok).performClick();
	}

	@Test
	public void contractingABondReplacesTheCurrentOneAndChargesTheBalance() {
		MainActivity main = openContract("600000002", "2345");
		ExpandableListView list = bondList(main);
		ExpandableListAdapter bonds = list.getExpandableListAdapter();
		// Five bonds in total, with Bono L in group 2.
		assertEquals(5, bonds.getGroupCount());
		View row = bonds.getGroupView(BONO_L, false, null, list);
		assertEquals("Bono L", text(row, R.id.textView_contractPrepayBondListItem_name));
		assertEquals("18.15 €", text(row, R.id.textView_contractPrepayBondListItem_price));

		// The category spinner: all, "Voz y datos", "Solo datos", "Ilimitados".
		Spinner spinner = (Spinner) main.findViewById(R.id.spinner_contractPrepayBond);
		assertEquals(4, spinner.getAdapter().getCount());
		// Entry 2 is the data-only category, which leaves one bond. Entry 0 below restores all
		// five, and the later group positions depend on that.
		spinner.setSelection(2);
		idle(100);
		assertEquals(1, bondList(main).getExpandableListAdapter().getGroupCount());
		assertEquals("Bono Datos 1.5 GB", text(bondList(main).getExpandableListAdapter().getGroupView(0, false, null, list),
				R.id.textView_contractPrepayBondListItem_name));
		spinner.setSelection(0);
		idle(100);
		assertEquals(5, bondList(main).getExpandableListAdapter().getGroupCount());

		// The held Bono M is marked active; Bono L expands to its data, minutes and SMS.
		assertEquals(main.getString(R.string.contractPrepayBondSelectedItem_active),
				text(expand(bondList(main), BONO_M), R.id.button_contractPrepayBondListSelectedItem));
		// The detail splits data into a quantity and a unit, and gives minutes and SMS as bare
		// numbers.
		View detail = expand(bondList(main), BONO_L);
		assertEquals("1.5", text(detail, R.id.textView_contractPrepayBondListSelectedItem_GPRSQuantity));
		assertEquals("GB", text(detail, R.id.textView_contractPrepayBondListSelectedItem_GPRSUnit));
		assertEquals("200", text(detail, R.id.textView_contractPrepayBondListSelectedItem_voiceQuantity));
		assertEquals("200", text(detail, R.id.textView_contractPrepayBondListSelectedItem_SMSQuantity));

		// Bono L replaces Bono M (told so), and Bono M is in its first period: the first renewal cost applies.
		contract(main, BONO_L);
		// Reading the message first shows that validations_1, the replacement notice, was the
		// dialog raised, and that the screen still moved on.
		assertEquals(main.getString(R.string.contractPrepayBond_validations_1), latestMessage());
		assertEquals("Bono L", text(main.findViewById(R.id.container), R.id.textView_contractPrepayBondActivity_bondDetail_name));
		assertEquals("1.5GB 200min 200SMS", text(main.findViewById(R.id.container), R.id.textView_contractPrepayBondActivity_bondDetail_details));
		assertEquals("18.15 €", text(main.findViewById(R.id.container), R.id.textView_contractPrepayBondActivity_bondDetail_price));
		// The net price and the tax add up to the shown price: 15.00 + 3.15 = 18.15, and 3.15 is
		// 21 % of 15.00.
		assertEquals("(15.00€ + 3.15 IVA)", text(main.findViewById(R.id.container), R.id.textView_contractPrepayBondActivity_bondDetail_priceWithTaxes));
		assertEquals("Renovación: 10.89€", text(main.findViewById(R.id.container), R.id.textView_contractPrepayBondActivity_bondDetail_renewalPrice));

		accept(main);
		// Accepting moves the app to the held-bonds section, and the wait ends when that section's
		// loading overlay turns invisible.
		waitFor(() -> main.findViewById(R.id.relativeLayout_prepayBond_loading) != null
				&& main.findViewById(R.id.relativeLayout_prepayBond_loading).getVisibility() == View.INVISIBLE);
		ListView myBonds = (ListView) main.findViewById(android.R.id.list);
		// Bono L now heads the held bonds, Bono M is gone and the extra stays, so there are two
		// rows.
		assertEquals(2, myBonds.getAdapter().getCount());
		assertEquals("Bono L", text(myBonds.getAdapter().getView(0, null, myBonds), R.id.textView_prepayBond_item_name));
		assertEquals("Extra Datos 1 GB", text(myBonds.getAdapter().getView(1, null, myBonds), R.id.textView_prepayBond_item_name));
		// The balance is read from the service, not from the screen, so the charge itself is
		// checked.
		assertEquals(new BigDecimal("16.85"), balance("600000002"));
	}

	@Test
	public void eachFailingCheckShowsItsMessageAndStaysOnTheList() {
		// Each case holds the number, the password, the group index as text and the name of the
		// string resource expected for that customer's failing check.
		String[][] cases = {
				{"600000005", "5678", "0", "contractPrepayBond_validations_fraud_1"},
				{"600000006", "6789", "0", "contractPrepayBond_invalidAccountState"},
				{"600000007", "7890", "0", "contractPrepayBond_invalidAccountStateInvalid"},
				{"600000008", "8901", "0", "contractPrepayBond_validations_2"},
				{"600000009", "9012", "0", "contractPrepayBond_validations_3"},
				{"600000002", "2345", "1", "contractPrepayBond_PrepayBondBundleExists"},
				// The service accepts Bono M for 13.00, but price plus second renewal (10 + 8) is more.
				{"600000010", "0123", "1", "contractPrepayBond_validations_balance"}};
		for (String[] c : cases) {
			MainActivity main = openContract(c[0], c[1]);
			contract(main, Integer.parseInt(c[2]));
			// The message name is resolved at run time. An unknown name gives id 0, and getString
			// then throws instead of comparing.
			int id = main.getResources().getIdentifier(c[3], "string", main.getPackageName());
			// The number is used as the assertion message, so a failure names its case.
			assertEquals(c[0], main.getString(id), latestMessage());
			// No OK view means the flow never left the bond list.
			assertNull(c[0], main.findViewById(R.id.textView_contractPrepayBondActivity_ok));
		}
	}

	@Test
	public void aCheaperBondIsDeferredUntilTheCurrentOneEnds() {
		MainActivity main = openContract("600000002", "2345");
		// Bono S costs less than the held Bono M, so it is queued behind it instead of replacing
		// it.
		contract(main, BONO_S);
		assertEquals(main.getString(R.string.contractPrepayBond_validations_5), latestMessage());
		// A deferred bond shows no renewal price.
		assertEquals(View.GONE, main.findViewById(R.id.textView_contractPrepayBondActivity_bondDetail_renewalPrice).getVisibility());

		accept(main);
		waitFor(() -> main.findViewById(android.R.id.list) != null && ((ListView) main.findViewById(android.R.id.list)).getAdapter() != null);
		ListView myBonds = (ListView) main.findViewById(android.R.id.list);
		// Bono M stays first with Bono S queued after it. The third row is not inspected here.
		assertEquals(3, myBonds.getAdapter().getCount());
		assertEquals("Bono M", text(myBonds.getAdapter().getView(0, null, myBonds), R.id.textView_prepayBond_item_name));
		assertEquals("Bono S", text(myBonds.getAdapter().getView(1, null, myBonds), R.id.textView_prepayBond_item_name));
		assertEquals(new BigDecimal("28.95"), balance("600000002"));
	}

	@Test
	public void aRefusedOrFailedCreationShowsItsMessage() throws Exception {
		MainActivity main = openContract("600000002", "2345");
		contract(main, BONO_L);
		// Meanwhile the same bond is contracted through another channel.
		assertTrue(new PrepayBondService().createPrepayBond("600000002", 103, "Bono L", true, "IMMEDIATE", 5001).getIsValid());

		// The first accept finds Bono L already created through the service, so creation is
		// refused with the createPrepayBond_9999 message, and the confirmation screen stays for
		// another try.
		accept(main);
		waitFor(() -> main.getString(R.string.contractPrepayBond_createPrepayBond_9999).equals(latestMessage()));
		assertNotNull(main.findViewById(R.id.textView_contractPrepayBondActivity_ok));

		// With the server stopped the request gets no answer, which gives the
		// createPrepayBond_null message. The OK view survives again.
		server.stop();
		accept(main);
		waitFor(() -> main.getString(R.string.contractPrepayBond_createPrepayBond_null).equals(latestMessage()));
		assertNotNull(main.findViewById(R.id.textView_contractPrepayBondActivity_ok));
	}

	@Test
	public void rotatingWhileCreatingLeavesNoDialogOnTheOldScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signIn(startLogin(), "600000002", "2345")).setup();
		ListView drawer = (ListView) controller.get().findViewById(R.id.listView_navigationDrawer);
		// Unlike the other drawer clicks, this one passes 0 as the id. Only the position and view
		// are the same as elsewhere.
		drawer.performItemClick(drawer.getAdapter().getView(MainActivity.FRAGMENT_CONTRACT_PREPAY_BOND, null, drawer), MainActivity.FRAGMENT_CONTRACT_PREPAY_BOND, 0);
		waitFor(() -> bondList(controller.get()) != null && bondList(controller.get()).getExpandableListAdapter() != null);
		contract(controller.get(), BONO_L);

		// The semaphore starts with no permits, so the blocking task holds the one-at-a-time
		// serial executor. Anything accept queues on it after this runs only once release is
		// called.
		Semaphore rotated = new Semaphore(0);
		AsyncTask.SERIAL_EXECUTOR.execute(rotated::acquireUninterruptibly); // the request waits for the rotation
		accept(controller.get());
		// This is the progress dialog that accept shows, captured while it belongs to the old
		// activity.
		Dialog creating = ShadowDialog.getLatestDialog();
		controller.recreate();
		rotated.release();
		// Recreating must dismiss the old screen's dialog, even though the request it stands for
		// is still running.
		assertFalse(creating.isShowing());
		// The request still finishes after rotation and leads the new activity to the held-bonds
		// section.
		waitFor(() -> controller.get().findViewById(R.id.relativeLayout_prepayBond_loading) != null
				&& controller.get().findViewById(R.id.relativeLayout_prepayBond_loading).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void leavingAsTheLoadFailsLeavesTheAppRunning() throws InterruptedException {
		// The shared helper lives in TopUpListFragmentTest and is given this section's index.
		TopUpListFragmentTest.leaveAsTheLoadFails(server, MainActivity.FRAGMENT_CONTRACT_PREPAY_BOND);
	}

	/**
	 * Wraps any failure in a RuntimeException so test methods can call it without a throws clause.
	 */
	private static BigDecimal balance(String msisdn) {
		try {
			return new CustomerService().getBalance(msisdn).getBalance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
