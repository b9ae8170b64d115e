/*
 * Tests the configuration section and provides static helpers that other tests reuse.
 * openConfiguration builds a signed-in MainActivity, opens the section from the drawer and waits
 * for the menu list. clickRow clicks one row and returns the intent it started, and openSetting
 * chains sign-in, opening and clicking. The test checks the four rows in order: each row's title,
 * the screen it opens, the msisdn it passes, and the title that screen shows in its action bar.
 */
package es.melretra.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.activities.ChangePasswordActivity;
import es.melretra.activities.DetourActivity;
import es.melretra.activities.LoginActivity;
import es.melretra.activities.MyLineActivity;
import es.melretra.activities.RoamingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConfigurationFragmentTest extends AppTest {

	/** Opens the configuration section of a signed-in MainActivity and returns its menu list. */
	public static ListView openConfiguration(Intent mainIntent, MainActivity[] main) {
		// The caller passes a one-element array, and the activity is written into it, so both the
		// list and its activity reach the caller.
		main[0] = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		ListView drawer = (ListView) main[0].findViewById(R.id.listView_navigationDrawer);
		drawer.performItemClick(drawer.getAdapter().getView(MainActivity.FRAGMENT_CONFIGURATION, null, drawer),
				MainActivity.FRAGMENT_CONFIGURATION, MainActivity.FRAGMENT_CONFIGURATION);
		// Right after the drawer click neither the list view nor its adapter may exist yet, so
		// both are checked before the list is returned.
		waitFor(() -> main[0].findViewById(android.R.id.list) != null
				&& ((ListView) main[0].findViewById(android.R.id.list)).getAdapter() != null);
		return (ListView) main[0].findViewById(android.R.id.list);
	}

	/** Clicks a row of the configuration menu and returns the intent of the screen it opens. */
	public static Intent clickRow(MainActivity main, ListView list, int row) {
		// Clicks a view freshly built by the adapter and not attached to the list. The click only
		// does something if the adapter sets a listener on each row view itself.
		list.getAdapter().getView(row, null, list).performClick();
		// getNextStartedActivity hands out and removes the oldest recorded intent, or null if none
		// was started, so each call sees only the intents started since the last one.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Signs in, opens the configuration section and clicks one of its rows. */
	public static Intent openSetting(LoginActivity login, String msisdn, String password, int row) {
		MainActivity[] main = new MainActivity[1];
		ListView list = openConfiguration(signIn(login, msisdn, password), main);
		return clickRow(main[0], list, row);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void menuListsTheSettingsAndEachRowOpensItsScreen() {
		MainActivity[] main = new MainActivity[1];
		ListView list = openConfiguration(signIn(startLogin(), "600000001", "1234"), main);
		ListAdapter adapter = list.getAdapter();
		// INVISIBLE rather than GONE is what the section leaves on its loading overlay once the
		// menu is built.
		assertEquals(View.INVISIBLE, main[0].findViewById(R.id.relativeLayout_configuration_loading).getVisibility());

		// titles and screens are parallel arrays indexed by row: 0 detour, 1 my line, 2 roaming, 3
		// password.
		int[] titles = {R.string.configuration_detour_title, R.string.configuration_my_line_title,
				R.string.configuration_roaming_title, R.string.configuration_password_title};
		Class<?>[] screens = {DetourActivity.class, MyLineActivity.class, RoamingActivity.class, ChangePasswordActivity.class};
		assertEquals(4, adapter.getCount());
		for (int i = 0; i < 4; i++) {
			View row = adapter.getView(i, null, list);
			assertEquals(main[0].getString(titles[i]), ((TextView) row.findViewById(R.id.textView_configuration_item)).getText().toString());
			Intent intent = clickRow(main[0], list, i);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Every screen must receive the signed-in number as the msisdn extra.
			assertEquals("600000001", intent.getStringExtra("msisdn"));
			// The opened screen's action bar names the section it was opened from.
			Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], intent).setup().get();
			// The screen built just above from the captured intent must show title_section's entry
			// at the configuration index. The unchecked cast to Class<Activity>, allowed by the
			// annotation on this test, is what lets buildActivity take each class.
			assertEquals(main[0].getResources().getStringArray(R.array.title_section)[MainActivity.FRAGMENT_CONFIGURATION],
					((TextView) screen.findViewById(R.id.textView_actionBarActivity_title)).getText().toString());
		}
	}
}
