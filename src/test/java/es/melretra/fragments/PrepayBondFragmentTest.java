/*
 * Robolectric tests of the prepay-bond section, each signing in through AppTest's helpers against
 * its test server and opening the section with openMyBonds. One test taps a bond in the list and
 * checks that the detail screen it starts shows the units left and the expiry date. Another hands
 * the shared "leave while loading fails" check to TopUpListFragmentTest. A third checks that a
 * customer without bonds sees only a frog image, and that the frog plays a sound only on every
 * tenth tap.
 */
package es.melretra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.activities.PrepayBondDetailActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

public class PrepayBondFragmentTest extends AppTest {

	/**
	 * Signs in with the given credentials, opens the bond section from the drawer and returns once
	 * its loading panel, the last argument, has been handled by openSection.
	 */
	private static MainActivity openMyBonds(String msisdn, String password) {
		return openSection(msisdn, password, MainActivity.FRAGMENT_PREPAY_BOND, R.id.relativeLayout_prepayBond_loading);
	}

	@Test
	public void tappingABondShowsWhatRemainsUntilItsExpiry() {
		MainActivity main = openMyBonds("600000002", "2345");
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// The customer 600000002 is seeded with exactly two bonds, listed in this order.
		assertEquals(2, list.getAdapter().getCount());
		View bonoM = list.getAdapter().getView(0, null, list);
		assertEquals("Bono M", ((TextView) bonoM.findViewById(R.id.textView_prepayBond_item_name)).getText().toString());
		assertEquals("Extra Datos 1 GB", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textView_prepayBond_item_name)).getText().toString());

		// The click only records the start request, so the detail activity has to be built by hand
		// from the recorded intent.
		bonoM.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PrepayBondDetailActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<PrepayBondDetailActivity> controller = Robolectric.buildActivity(PrepayBondDetailActivity.class, intent).setup();
		PrepayBondDetailActivity detail = controller.get();
		assertEquals("Bono M", text(detail, R.id.textView_prepayBondDetail_title));
		// Signed up 12 days ago for 30 days: 6000 s - 1830 used, 1 GB - 768 MB used, 100 SMS - 12 sent.
		assertEquals("Te quedan 69 de 100 minutos", text(detail, R.id.textView_prepayBondDetail_voiceDetail));
		// The voice figure above is 4170 s, which is 69.5 minutes, shown as 69 whole minutes; data
		// left is 1024 − 768 = 256 MB.
		assertEquals("Te quedan 256 de 1024 MB", text(detail, R.id.textView_prepayBondDetail_gprsDetail));
		assertEquals("Te quedan 88 de 100 sms", text(detail, R.id.textView_prepayBondDetail_smsDetail));
		// The expiry is rebuilt from today, like the seeded bond: signed up 12 days ago with 30
		// days to run, so 18 days from now.
		LocalDate expiry = LocalDate.now().minusDays(12).plusDays(30);
		// getMonthValue is 1 to 12 while months_name is indexed from 0, hence the minus one; a
		// March expiry reads entry 2.
		assertEquals(expiry.getDayOfMonth() + " de " + detail.getResources().getStringArray(R.array.months_name)[expiry.getMonthValue() - 1]
				+ " de " + expiry.getYear(), text(detail, R.id.textView_prepayBondDetail_date_month));

		// The Up button in the action bar must finish the detail screen.
		detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void leavingAsTheLoadFailsLeavesTheAppRunning() throws InterruptedException {
		TopUpListFragmentTest.leaveAsTheLoadFails(server, MainActivity.FRAGMENT_PREPAY_BOND);
	}

	@Test
	public void withNoBondsTheFrogCroaksOnEveryTenthTap() {
		List<MediaPlayer> players = new ArrayList<>();
		// Without a media info provider, ShadowMediaPlayer rejects an unknown data source; an
		// empty MediaInfo lets every player be created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Players are recorded in creation order, so list index + 1 is the tap that made that
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		MainActivity main = openMyBonds("600000001", "1234");
		View frog = main.findViewById(R.id.imageView_prepayBond_frog);
		assertEquals(View.VISIBLE, frog.getVisibility());
		assertEquals(View.GONE, main.findViewById(android.R.id.list).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.textView_prepayBond_title).getVisibility());

		for (int tap = 1; tap <= 20; tap++)
			frog.performClick();
		List<Integer> played = new ArrayList<>();
		for (int i = 0; i < players.size(); i++)
			if (shadowOf(players.get(i)).getState() == ShadowMediaPlayer.State.STARTED)
				played.add(i + 1);
		// Each tap creates a player, but only taps 10 and 20 start one.
		assertEquals(20, players.size());
		assertEquals(List.of(10, 20), played);
	}
}
