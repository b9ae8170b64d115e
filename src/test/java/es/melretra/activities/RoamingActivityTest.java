/*
 * Checks the roaming switch against the local operator server: it shows the state the service
 * reports, a click saves the flipped state with a RoamingService call, and a failed call puts the
 * switch back. open builds the screen and waits for its loading panel to hide before returning the
 * switch. The rotation tests hold AsyncTasks back with an executor that drops them, then recreate
 * the activity.
 */
package es.melretra.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import es.melretra.AppTest;
import es.melretra.R;
import es.melretra.fragments.ConfigurationFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class RoamingActivityTest extends AppTest {

	private static Switch open(Intent intent) {
		RoamingActivity roaming = Robolectric.buildActivity(RoamingActivity.class, intent).setup().get();
		waitFor(() -> roaming.findViewById(R.id.relativeLayout_configuration_roaming_loading).getVisibility() == View.INVISIBLE);
		return (Switch) roaming.findViewById(R.id.switch_roaming_management);
	}

	@Test
	public void switchShowsTheServiceStateAndSwitchingSavesIt() {
		Intent intent = ConfigurationFragmentTest.openSetting(startLogin(), "600000001", "1234", 2);
		Switch roaming = open(intent);
		// Roaming starts off for 600000001; 600000002, used further down, starts with it on.
		assertFalse(roaming.isChecked());

		roaming.performClick();
		waitFor(() -> server.answered.contains("RoamingService"));
		// Lets the result posted to the main looper reach the switch before it is read.
		idle(100);
		assertTrue(roaming.isChecked());
		// A new screen from the same intent reads the saved state back from the server.
		assertTrue(open(intent).isChecked());
	}

	@Test
	public void rotatedWhileLoadingStillShowsTheServiceState() {
		Intent intent = ConfigurationFragmentTest.openSetting(startLogin(), "600000002", "2345", 2);
		// The first load is held back, so the screen turns before it ends.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		ActivityController<RoamingActivity> controller = Robolectric.buildActivity(RoamingActivity.class, intent).setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held first load was dropped, so the recreated screen must run its own and still show
		// the state for 600000002.
		RoamingActivity roaming = controller.recreate().get();
		waitFor(() -> roaming.findViewById(R.id.relativeLayout_configuration_roaming_loading).getVisibility() == View.INVISIBLE);
		assertTrue(((Switch) roaming.findViewById(R.id.switch_roaming_management)).isChecked());
	}

	@Test
	public void switchGoesBackWhenTheServiceCannotBeReached() {
		Switch roaming = open(ConfigurationFragmentTest.openSetting(startLogin(), "600000001", "1234", 2));
		// With the server stopped the save fails; the wait ends when the progress dialog closes,
		// after which the switch is back off.
		server.stop();
		roaming.performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(roaming.isChecked());
	}

	@Test
	public void rotatedWhileSwitchingLeavesNoDialogBehind() {
		Intent intent = ConfigurationFragmentTest.openSetting(startLogin(), "600000001", "1234", 2);
		ActivityController<RoamingActivity> controller = Robolectric.buildActivity(RoamingActivity.class, intent).setup();
		waitFor(() -> controller.get().findViewById(R.id.relativeLayout_configuration_roaming_loading).getVisibility() == View.INVISIBLE);
		// The change is held back, so the screen turns before it ends.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// The held task is the save started by this click, so its progress dialog stays up until
		// recreate.
		controller.get().findViewById(R.id.switch_roaming_management).performClick();
		Dialog switching = ShadowDialog.getLatestDialog();
		ShadowPausedAsyncTask.overrideExecutor(null);
		controller.recreate();
		assertFalse(switching.isShowing());
	}
}
