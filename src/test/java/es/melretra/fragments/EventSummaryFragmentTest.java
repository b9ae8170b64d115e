/*
 * Tests the event summary section. The expected figures are worked out separately from the seed
 * XML and compared with the five summary rows. The text helper finds each row's view by building a
 * resource name from a row key and a part, and uses the main field for that, so every test must
 * set main first. The other tests leave while a request hangs on a silent socket, and save the
 * screen while the server is held so the restored activity has to load the summary itself.
 */
package es.melretra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.time.LocalDate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EventSummaryFragmentTest extends AppTest {

	/**
	 * The order matches the row indexes chosen in thisMonthFromSeed: 0 GPRS, 1 SMS, 2
	 * international, 3 national, 4 roaming.
	 */
	private static final String[] ROWS = { "GPRS", "SMS", "internationalVoice", "nationalVoice", "roaming" };

	private MainActivity main;

	private static void select(MainActivity main, int section) {
		ListView drawer = (ListView) main.findViewById(R.id.listView_navigationDrawer);
		drawer.performItemClick(drawer.getAdapter().getView(section, null, drawer), section, section);
		idle(100);
	}

	private String text(String row, String part) {
		// For example, row SMS and part cost give textView_eventSummary_SMS_cost. A wrong name
		// gives id 0, a null view and a NullPointerException.
		int id = main.getResources().getIdentifier("textView_eventSummary_" + row + "_" + part, "id", main.getPackageName());
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Units and cost of customer 600000001's seeded events of this month, per summary row. */
	private static double[][] thisMonthFromSeed() throws Exception {
		// Column 0 adds up units and column 1 adds up cost for each row.
		double[][] sums = new double[ROWS.length][2];
		NodeList customers = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(AppTest.class.getResourceAsStream("/operator/seed.xml")).getElementsByTagName("customer");
		// Only the first customer element of the seed is read.
		NodeList events = ((Element) customers.item(0)).getElementsByTagName("event");
		for (int i = 0; i < events.getLength(); i++) {
			Element e = (Element) events.item(i);
			// An event dated daysAgo days back belongs to this month only if daysAgo is less than
			// today's day of the month. On the 5th, daysAgo 0 to 4 covers the 5th back to the 1st,
			// and daysAgo 5 falls in the previous month.
			if (Integer.parseInt(e.getAttribute("daysAgo")) >= LocalDate.now().getDayOfMonth())
				continue;
			boolean international = e.getAttribute("dest").startsWith("00");
			// Roaming wins over type. Then GPRS, then SMS, and the remaining voice events split by
			// a destination starting with 00.
			int row = "true".equals(e.getAttribute("roaming")) ? 4 : "GPRS".equals(e.getAttribute("type")) ? 0
					: "SMS".equals(e.getAttribute("type")) ? 1 : international ? 2 : 3;
			sums[row][0] += Double.parseDouble(e.getAttribute("units"));
			sums[row][1] += Double.parseDouble(e.getAttribute("cost"));
		}
		return sums;
	}

	@Test
	public void thisMonthShowsEachKindWithAmountAndCostAndVoiceRowsOpenCallDetail() throws Exception {
		main = openSection("600000001", "1234", MainActivity.FRAGMENT_EVENT_SUMMARY, R.id.relativeLayout_eventSummary_loading);
		assertTrue(server.answered.contains("FindEventSummary"));

		double[][] sums = thisMonthFromSeed();
		String[] names = { "Datos", "SMS", "Llamadas internacionales", "Llamadas nacionales", "Itinerancia" };
		// Data units are divided by 1024 × 1024 to give MB, and voice units by 60 to give minutes.
		double[] divisors = { 1048576, 1, 60, 60, 60 };
		String[] units = { " MB", " SMS", " min", " min", " min" };
		for (int i = 0; i < ROWS.length; i++) {
			assertEquals(names[i], text(ROWS[i], "text"));
			// The pattern "#" rounds to a whole number with DecimalFormat's default HALF_EVEN, so
			// 150 / 60 = 2.5 shows as "2 min".
			assertEquals(new DecimalFormat("#" + units[i]).format(sums[i][0] / divisors[i]), text(ROWS[i], "consumption"));
			// "#.##" drops trailing zeros, so a cost of 3.50 shows as "3.5 €".
			assertEquals(new DecimalFormat("#.## €").format(sums[i][1]), text(ROWS[i], "cost"));
		}
		// The data row must show at least 1 MB, so a zero total cannot pass the loop by matching
		// zero.
		assertTrue(text(ROWS[0], "consumption").matches("[1-9][0-9]* MB"));

		// Tapping the national voice row replaces the section in the container with the call
		// detail fragment.
		main.findViewById(R.id.layout_eventSummary_nationalVoice).performClick();
		idle(100);
		assertEquals(CallDetailFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
	}

	@Test
	public void leavingWhileTheSummaryLoadsAndItThenFailsKeepsTheAppRunning() throws Exception {
		// Starting on another section means that selecting the summary sends a fresh request,
		// which the slow socket then receives.
		main = openSection("600000001", "1234", MainActivity.FRAGMENT_CONFIGURATION, R.id.relativeLayout_configuration_loading);
		// A service that takes the request and answers only when this test closes it.
		try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			System.setProperty("CUSTOMER_URL", "http://127.0.0.1:" + slow.getLocalPort() + "/MobileMgmt.asmx");
			select(main, MainActivity.FRAGMENT_EVENT_SUMMARY);
			Socket call = slow.accept();
			// Leaves the summary before its request gets any answer.
			select(main, MainActivity.FRAGMENT_CONFIGURATION);
			call.close();
			for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				Thread.sleep(20);
			}
			idle(100);
		}
		// The configuration section still finishes loading after the late failure, which shows the
		// app kept running.
		waitFor(() -> main.findViewById(R.id.relativeLayout_configuration_loading).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void screenSavedBeforeTheSummaryArrivedLoadsItWhenRestored() {
		Intent intent = signIn(startLogin(), "600000001", "1234");
		ActivityController<MainActivity> killed = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Bundle saved = new Bundle();
		// The service answers nothing while the screen is saved and the process dies.
		synchronized (server) {
			select(killed.get(), MainActivity.FRAGMENT_EVENT_SUMMARY);
			// The state is saved while the summary is still unanswered, and the activity is then
			// torn down as if the process died.
			killed.saveInstanceState(saved).pause().stop().destroy();
		}
		// A new activity built from the same intent and the saved bundle has to request the
		// summary again, because none arrived before saving.
		main = Robolectric.buildActivity(MainActivity.class, intent).setup(saved).get();
		waitFor(() -> main.findViewById(R.id.relativeLayout_eventSummary_loading).getVisibility() == View.INVISIBLE);
		assertEquals("Datos", text(ROWS[0], "text"));
	}
}
