/*
 * Tests DetourFragment inside a small host activity that supplies the fragment's listener and
 * hosts it in the content view. open starts the host for a number and waits for the first load,
 * and press types a number, taps the button and waits for the progress dialog to close. The first
 * test clears and then sets the detour and checks that the screen shows only the results the
 * service confirmed, including after the server stops. The second destroys the host while a
 * request waits on a socket that never answers, then closes the socket so the failure arrives
 * after the host is gone.
 */
package es.melretra.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import es.melretra.AppTest;
import es.melretra.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DetourFragmentTest extends AppTest {

	/** No screen of the app hosts the fragment, so this one does. */
	public static class Host extends FragmentActivity implements DetourFragment.OnHeadlineSelectedListener {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The fragment takes the number from the host's intent, with 0 as its second argument.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, DetourFragment.newInstance(getIntent().getStringExtra("msisdn"), 0)).commit();
		}

		/**
		 * Both listener callbacks do nothing, because the tests only read the fragment's own
		 * views.
		 */
		@Override
		public void onSectionAttached(int sectionNumber) {
		}

		@Override
		public void selectFragment(int mode) {
		}
	}

	private static ActivityController<Host> open(String msisdn) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Host.class).putExtra("msisdn", msisdn);
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class, intent).setup();
		// The loading overlay turning INVISIBLE marks the end of the first load, and the current
		// detour is shown by then.
		waitFor(() -> controller.get().findViewById(R.id.relativeLayout_detour_loading).getVisibility() == View.INVISIBLE);
		return controller;
	}

	/** Types the number when the field shows and presses the button. */
	private static void press(Host host, String number) {
		((EditText) host.findViewById(R.id.editText_detour_detourNumber)).setText(number);
		host.findViewById(R.id.button_detour).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void turningTheDetourOffAndOnShowsOnlyWhatTheServiceMade() {
		Host host = open("600000002").get();
		// The seeded detour for this number is shown after the first load.
		assertEquals("600000200", text(host, R.id.textView_detour_detour));

		// An empty number turns the detour off, and the button then offers to turn it on again.
		press(host, "");
		assertEquals("", text(host, R.id.textView_detour_detour));
		assertEquals(host.getString(R.string.detour_activate), text(host, R.id.button_detour));
		press(host, "611223344");
		assertEquals("611223344", text(host, R.id.textView_detour_detour));
		assertEquals(host.getString(R.string.detour_deActivate), text(host, R.id.button_detour));

		server.stop();
		press(host, "");
		// After the server stops, the request fails: the old number stays and the failure layout
		// appears.
		assertEquals("611223344", text(host, R.id.textView_detour_detour));
		assertEquals(View.VISIBLE, host.findViewById(R.id.relativeLayout_detour_failure).getVisibility());
	}

	@Test
	public void leavingWhileTheDetourIsTurnedOnKeepsTheAppRunning() throws Exception {
		ActivityController<Host> controller = open("600000001");
		// A service that takes the request and answers only when this test closes it.
		try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// CUSTOMER_URL is set to the socket's address, so the next customer service request
			// goes there.
			System.setProperty("CUSTOMER_URL", "http://127.0.0.1:" + slow.getLocalPort() + "/MobileMgmt.asmx");
			((EditText) controller.get().findViewById(R.id.editText_detour_detourNumber)).setText("611223344");
			controller.get().findViewById(R.id.button_detour).performClick();
			// accept returns once the request has connected, so it is in flight when the host is
			// destroyed.
			Socket call = slow.accept();
			controller.pause().stop().destroy();
			// Closing the connection without a reply makes the pending request fail.
			call.close();
			// Waits up to 500 × 20 ms, about 10 s, while the main looper has nothing queued, so
			// the failure can post its result.
			for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				Thread.sleep(20);
			}
			// Runs the posted result, which now reaches a fragment whose host is destroyed.
			idle(100);
		}
	}
}
