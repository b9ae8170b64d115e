/*
 * Tests the call detail section of the main screen under Robolectric. A stub contacts provider is
 * registered under the contacts authority and knows one number. The first test signs in and opens
 * the section through AppTest's openSection, then checks the request the server answered last and
 * the fields of the first two rows. It also checks that tapping a row asks for confirmation and
 * then starts a call intent. The second test opens the section and recreates the activity while
 * holding the server's lock, so the load can only finish on the new activity.
 */
package es.melretra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class CallDetailFragmentTest extends AppTest {

	/** A contacts provider that knows one number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Builds a cursor with the caller's projection and adds a row only when the URI's last
		 * path segment is 611223344. MatrixCursor.addRow needs exactly as many values as the
		 * projection has columns, so the lookup must ask for two columns: an id and then a name.
		 * Any other number gets an empty cursor, and the second row's assertion below expects an
		 * empty name for it.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getLastPathSegment().equals("611223344")) {
				cursor.addRow(new Object[] { 1, "Lucia Vidal" });
			}
			return cursor;
		}

		/**
		 * The remaining overrides only satisfy ContentProvider's abstract methods: they return
		 * null or zero and change nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void eventsShowTheirFieldsAndTappingOneCallsItsNumber() {
		// Registered before the section opens, so any contact lookup made while the list loads
		// reaches this stub.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MainActivity main = openSection("600000001", "1234", MainActivity.FRAGMENT_CALLDETAIL, R.id.relativeLayout_callDetailList_loading);
		// The newest entry in server.answered must be FindConsumptionEvent, which means the list
		// came from that request.
		assertEquals("FindConsumptionEvent", server.answered.get(server.answered.size() - 1));

		ListView list = (ListView) main.findViewById(android.R.id.list);
		LocalDate today = LocalDate.now();
		// Rebuilds the date the way the row is expected to show it. months_name is indexed from
		// zero, so month 3 uses entry 2.
		String date = today.getDayOfMonth() + " de " + main.getResources().getStringArray(R.array.months_name)[today.getMonthValue() - 1]
				+ " de " + today.getYear();
		// Newest first: today's roaming call of 240 s to a known contact, then an international one of 185 s.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("611223344", text(row, R.id.textview_callDetailListItem_destination_number_text));
		assertEquals("Lucia Vidal", text(row, R.id.textview_callDetailListItem_customer_name_text));
		assertEquals("00h 04m 00s", text(row, R.id.textview_callDetailListItem_duration_text));
		assertEquals("0.80€", text(row, R.id.textview_callDetailListItem_cost_text));
		assertEquals("00:50:00", text(row, R.id.textview_callDetailListItem_init_hour_text));
		assertEquals(date, text(row, R.id.textview_callDetailListItem_date_text));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("0033612345678", text(second, R.id.textview_callDetailListItem_destination_number_text));
		assertEquals("", text(second, R.id.textview_callDetailListItem_customer_name_text));
		assertEquals("00h 03m 05s", text(second, R.id.textview_callDetailListItem_duration_text));

		// The click goes through the list's item click path at position 0 and is expected to open
		// a confirmation dialog, not to dial directly.
		list.performItemClick(row, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Quieres llamar al 611223344?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handler run on the main looper before the started intent is
		// read.
		idle(100);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial URI is the tel: scheme followed by the row's number, with nothing added.
		assertEquals("tel:611223344", call.getDataString());
	}

	@Test
	public void turningTheScreenWhileTheCallsLoadStillShowsThem() {
		// signIn returns the intent that the login screen would pass to MainActivity, and setup
		// runs the activity through to resumed.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, signIn(startLogin(), "600000001", "1234")).setup();
		// The service answers only after the screen has turned.
		synchronized (server) {
			ListView drawer = (ListView) controller.get().findViewById(R.id.listView_navigationDrawer);
			int section = MainActivity.FRAGMENT_CALLDETAIL;
			// The section index is also the drawer position and the id, so the same call opens any
			// section.
			drawer.performItemClick(drawer.getAdapter().getView(section, null, drawer), section, section);
			idle(100);
			controller.recreate();
		}
		MainActivity main = controller.get();
		// The recreated activity's list gets an adapter only once the data has been delivered to
		// the new fragment.
		waitFor(() -> ((ListView) main.findViewById(android.R.id.list)).getAdapter() != null);
		assertTrue(((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
		// The list container is visible and the button container is gone, which tells loaded rows
		// apart from the empty state.
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout_callDetailList_listContainer).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.relativeLayout_callDetailList_buttonContainer).getVisibility());
	}
}
