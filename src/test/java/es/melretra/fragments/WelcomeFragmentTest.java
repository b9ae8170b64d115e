/*
 * Robolectric tests of the welcome section for each kind of customer the test server seeds: plain
 * prepay, bond bundle, automatic top-up and the one with the regulatory notice. welcome signs in
 * and waits for the loading panel to go, storing the activity in main, which shown and the
 * assertions read. Other tests check that a failed load is made again when the activity is rebuilt
 * from saved state. On large screens they check the six-month chart, its unit buttons and its
 * return after a save and restore through a Parcel.
 */
package es.melretra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;

import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class WelcomeFragmentTest extends AppTest {

	/**
	 * The activity under test, set by welcome or directly by the restore tests.
	 */
	private MainActivity main;

	/** Signs in and waits for the welcome section to leave its loading panel. */
	private void welcome(String msisdn, String password) {
		main = Robolectric.buildActivity(MainActivity.class, signIn(startLogin(), msisdn, password)).setup().get();
		waitFor(() -> main.findViewById(R.id.relativeLayout_welcome_loading).getVisibility() == View.GONE);
	}

	/**
	 * findViewById must find the view here; an id not in the current layout throws
	 * NullPointerException instead of returning false.
	 */
	private boolean shown(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void plainPrepayShowsBalanceAndItsTopUpButtonOpensTopUp() {
		welcome("600000001", "1234");
		assertEquals("23.45 €", text(main, R.id.textView_welcomePrepay_balance));
		assertTrue(!shown(R.id.textView_welcomePrepay_regulatory));
		// On the default screen size the layout has no chart at all.
		assertNull(main.findViewById(R.id.chart_welcome));

		main.findViewById(R.id.button_welcomePrepay_topUp).performClick();
		// Idling lets the fragment transaction started by the click run before the container is
		// checked.
		idle(100);
		assertEquals(TopUpFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
	}

	@Test
	public void bondBundleShowsABarForEachKindOfUnits() {
		welcome("600000002", "2345");
		assertEquals("35.00 €", text(main, R.id.textView_welcome_prepayBondBundle_balance_balance));
		assertEquals("70/100 MIN", text(main, R.id.textView_welcome_prepayBondBundle_consumption_00));
		assertEquals("256/1024 MB", text(main, R.id.textView_welcome_prepayBondBundle_consumption_01));
		assertEquals("88/100 SMS", text(main, R.id.textView_welcome_prepayBondBundle_consumption_02));
		ProgressBar voice = (ProgressBar) main.findViewById(R.id.verticalProgressbar_welcome_prepayBondBundle00);
		assertTrue(shown(R.id.relativeLayout_welcome_prepayBondBundle00));
		// With a maximum of 100 the bar shows the percentage left: 4170 / 6000 is 69.5 %, shown as
		// 69.
		assertEquals(100, voice.getMax());
		assertEquals(69, voice.getProgress()); // 4170 of 6000 s left

		// The info link of the bond bundle opens the bond section.
		main.findViewById(R.id.textView_welcome_prepayBondBundle_info).performClick();
		idle(100);
		assertEquals(PrepayBondFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
	}

	@Test
	public void automaticTopUpShowsTheNextTopUpOrTheBalanceLimit() {
		// This customer's automatic top-up is shown by its next top-up date.
		welcome("600000003", "3456");
		assertEquals("12.80 €", text(main, R.id.textView_welcome_automaticTopUpSubscription_balance));
		assertEquals(main.getString(R.string.welcome_automaticTopUpSubscription_nextTopUpDate),
				text(main, R.id.textView_welcome_automaticTopUpSubscription_nextTopUpTitle));
		assertTrue(shown(R.id.textView_welcome_automaticTopUpSubscription_nextTopUp));

		// This customer's automatic top-up is shown by a balance limit, so the same title view
		// gets the other string.
		welcome("600000011", "1357");
		assertEquals("7.25 €", text(main, R.id.textView_welcome_automaticTopUpSubscription_balance));
		assertEquals(main.getString(R.string.welcome_automaticTopUpSubscription_balanceLimit),
				text(main, R.id.textView_welcome_automaticTopUpSubscription_nextTopUpTitle));
	}

	@Test
	public void remoteStatusSixShowsTheRegulatoryNotice() {
		welcome("600000004", "4567");
		assertTrue(shown(R.id.textView_welcomePrepay_regulatory));
	}

	@Test
	public void afterTheProcessWasKilledAFailedLoadIsMadeAgain() {
		// The sign-in happens while the server is up, so the intent carries a signed-in session.
		Intent intent = signIn(startLogin(), "600000001", "1234");
		// With the server down, the first activity's welcome load fails and shows the failure
		// panel.
		server.stop();
		ActivityController<MainActivity> killed = Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitFor(() -> killed.get().findViewById(R.id.relativeLayout_welcome_failure).getVisibility() == View.VISIBLE);
		Bundle saved = new Bundle();
		// pause, save, stop is the order in which the system saves state before a process is
		// killed.
		killed.pause().saveInstanceState(saved).stop();

		// A new process gets only the saved state; the service answers again.
		startServer();
		// Restoring from the saved state must start a new load rather than keep showing the
		// failure.
		main = Robolectric.buildActivity(MainActivity.class, intent).setup(saved).get();
		waitFor(() -> main.findViewById(R.id.relativeLayout_welcome_loading).getVisibility() == View.GONE);
		assertEquals("23.45 €", text(main, R.id.textView_welcomePrepay_balance));
	}

	@Test
	@Config(qualifiers = "ja-large")
	public void theChartTakesMonthNamesShorterThanThreeLetters() {
		welcome("600000001", "1234");
		LineChartView chart = (LineChartView) main.findViewById(R.id.chart_welcome);
		assertEquals(6, chart.getLineChartData().getLines().get(0).getValues().size());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenShowsTheSixMonthChartWithItsButtons() {
		welcome("600000001", "1234");
		LineChartView chart = (LineChartView) main.findViewById(R.id.chart_welcome);
		assertNotNull(chart.getLineChartData());
		// The chart starts on voice units; each button swaps the axis name to its unit.
		assertEquals(main.getString(R.string.voice_unit_capitalized), chart.getLineChartData().getAxisYLeft().getName());
		assertEquals(6, chart.getLineChartData().getLines().get(0).getValues().size());

		((Button) main.findViewById(R.id.button_welcome_chart_gprs)).performClick();
		assertEquals(main.getString(R.string.gprs_unit_mb), chart.getLineChartData().getAxisYLeft().getName());
		((Button) main.findViewById(R.id.button_welcome_chart_sms)).performClick();
		assertEquals(main.getString(R.string.sms_unit), chart.getLineChartData().getAxisYLeft().getName());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenChartComesBackAfterTheAppWasStoppedInTheBackground() {
		Intent intent = signIn(startLogin(), "600000001", "1234");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitFor(() -> controller.get().findViewById(R.id.relativeLayout_welcome_loading).getVisibility() == View.GONE);
		// The values are compared through toString, so the check is on the text of the values, not
		// on the same objects.
		String before = ((LineChartView) controller.get().findViewById(R.id.chart_welcome)).getLineChartData().getLines().get(0).getValues().toString();
		// The saved state goes through a parcel, as when the system restarts the app
		Bundle saved = new Bundle();
		// Here stop comes before the state is saved.
		controller.pause().stop().saveInstanceState(saved);
		Parcel parcel = Parcel.obtain();
		// Writing the bundle to a Parcel and reading it back forces every value in the state
		// through real marshalling, as when the system restarts the app.
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The test class's loader is given so the app's own Parcelable classes can be read back
		// from the parcel.
		main = Robolectric.buildActivity(MainActivity.class, intent).setup(parcel.readBundle(getClass().getClassLoader())).get();
		parcel.recycle();
		LineChartView chart = (LineChartView) main.findViewById(R.id.chart_welcome);
		// The restored chart must show the same six values as before.
		assertEquals(before, chart.getLineChartData().getLines().get(0).getValues().toString());
	}
}
