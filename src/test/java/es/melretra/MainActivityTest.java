/*
 * Checks the main screen after a real sign-in against the local operator server: each test builds
 * MainActivity from the intent that the sign-in starts, then drives the navigation drawer and
 * reads which fragment sits in the container. The helpers share the main field, so signInMain must
 * run before open or section. The drawer rows are the SECTIONS fragments in order followed by one
 * log-out row, which is why the row count is SECTIONS.length + 1 and row SECTIONS.length signs
 * out.
 */
package es.melretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import es.melretra.activities.LoginActivity;
import es.melretra.fragments.CallDetailFragment;
import es.melretra.fragments.ConfigurationFragment;
import es.melretra.fragments.ContractPrepayBondFragment;
import es.melretra.fragments.EventSummaryFragment;
import es.melretra.fragments.InvoiceDetailFragment;
import es.melretra.fragments.PrepayBondFragment;
import es.melretra.fragments.TopUpFragment;
import es.melretra.fragments.TopUpListFragment;
import es.melretra.fragments.WelcomeFragment;
import es.melretra.utils.MessagePushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class MainActivityTest extends AppTest {

	/**
	 * Fragment class expected in the container for each drawer row, by row index; the titles in
	 * R.array.title_section follow the same index.
	 */
	private static final Class<?>[] SECTIONS = { WelcomeFragment.class, TopUpFragment.class,
			ContractPrepayBondFragment.class, PrepayBondFragment.class, EventSummaryFragment.class,
			CallDetailFragment.class, TopUpListFragment.class, InvoiceDetailFragment.class,
			ConfigurationFragment.class };

	private MainActivity main;

	/**
	 * Uses the account the server accepts and builds MainActivity from the intent LoginActivity
	 * started, so the main screen gets the msisdn the sign-in passed on.
	 */
	private MainActivity signInMain() {
		Intent intent = signIn(startLogin(), "600000001", "1234");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private void open(int row) {
		ListView list = (ListView) main.findViewById(R.id.listView_navigationDrawer);
		// Clicking through the adapter's own row view makes the drawer's item listener run as on a
		// tap; idling the main looper 100 ms lets the fragment transaction commit before section()
		// reads it.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle(100);
	}

	private Class<?> section() {
		// Throws NullPointerException if no fragment is in the container yet.
		return main.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
	}

	@Test
	public void drawerOpensEachSectionWithItsTitleAndBackReturnsToWelcome() {
		main = signInMain();
		String[] titles = main.getResources().getStringArray(R.array.title_section);
		assertEquals(WelcomeFragment.class, section());
		assertEquals(SECTIONS.length + 1, ((ListView) main.findViewById(R.id.listView_navigationDrawer)).getCount());
		assertEquals("600000001", text(main, R.id.textView_navigationDrawer_msisdn));

		// Walks from the last content row down to the first, so each click changes the section
		// shown and each title check reads a fresh title.
		for (int i = SECTIONS.length - 1; i >= 0; i--) {
			open(i);
			assertEquals(SECTIONS[i], section());
			assertEquals(titles[i], text(main, R.id.textView_actionBarActivity_title));
			assertEquals("600000001", text(main, R.id.textView_actionBarActivity_msisdn));
		}

		// Back from the top-up list returns to the welcome section and its title instead of
		// closing the activity.
		open(MainActivity.FRAGMENT_TOP_UP_LIST);
		main.onBackPressed();
		idle(100);
		assertEquals(WelcomeFragment.class, section());
		assertEquals(titles[0], text(main, R.id.textView_actionBarActivity_title));
		assertFalse(main.isFinishing());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void withNoLanguageChosenAnEnglishDeviceShowsEnglish() {
		main = signInMain();
		assertEquals("Welcome", text(main, R.id.textView_actionBarActivity_title));
	}

	@Test
	public void logOutEndsTheSessionAndReturnsToSignIn() {
		main = signInMain();
		// Row SECTIONS.length is the extra last row, the log-out entry.
		open(SECTIONS.length);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The default of true makes this check fail if the OPENED_SESSION key were removed instead
		// of set to false.
		assertFalse(main.getSharedPreferences(MainActivity.PREFERENCES_FILE, Context.MODE_PRIVATE)
				.getBoolean(LoginActivity.OPENED_SESSION, true));
	}

	@Test
	public void messagePushServiceCallReachesTheService() {
		main = signInMain();
		// MainActivity starts MessagePushService when it is created; Robolectric records that
		// intent instead of running the service, so it is run by hand below.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(MessagePushService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(MessagePushService.class, started).handleIntent();
		assertTrue(server.answered.contains("FindMessagePush"));
	}
}
