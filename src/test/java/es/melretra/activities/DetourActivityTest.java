/*
 * Checks the detour screen against the local operator server: it loads switch states from the
 * service, and each click saves through a CustomerMobileProfileService call. open waits for the
 * loading panel to hide, click waits until the server has answered one more save, and a second
 * opening of the same intent shows that the saved states come back. Rotation tests hold AsyncTasks
 * back with an executor that drops them, then recreate the activity.
 */
package es.melretra.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import es.melretra.AppTest;
import es.melretra.R;
import es.melretra.fragments.ConfigurationFragmentTest;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class DetourActivityTest extends AppTest {

	private DetourActivity open(Intent intent) {
		DetourActivity detour = Robolectric.buildActivity(DetourActivity.class, intent).setup().get();
		// INVISIBLE is the state the loading panel takes once the profiles are in.
		waitFor(() -> detour.findViewById(R.id.relativeLayout_configuration_detour_loading).getVisibility() == View.INVISIBLE);
		return detour;
	}

	private void click(DetourActivity detour, int id) {
		// Counting saves before the click lets the wait end on exactly one new
		// CustomerMobileProfileService answer, whatever earlier clicks did.
		int saves = Collections.frequency(server.answered, "CustomerMobileProfileService");
		detour.findViewById(id).performClick();
		waitFor(() -> Collections.frequency(server.answered, "CustomerMobileProfileService") == saves + 1);
		// Lets the result posted to the main looper update the switches before they are read.
		idle(100);
	}

	private static boolean checked(DetourActivity detour, int id) {
		return ((CompoundButton) detour.findViewById(id)).isChecked();
	}

	@Test
	public void switchesShowTheProfilesAndEachChangeIsSaved() {
		Intent intent = ConfigurationFragmentTest.openSetting(startLogin(), "600000001", "1234", 0);
		DetourActivity detour = open(intent);
		// For this account the server starts with CFNRC on and the other two off, and the
		// 15-second toggle is disabled at this point.
		assertTrue(checked(detour, R.id.switch_detour_CFNRC));
		assertFalse(checked(detour, R.id.switch_detour_CFNRY));
		assertFalse(checked(detour, R.id.switch_detour_CFB));
		assertFalse(detour.findViewById(R.id.toggle_15_seconds).isEnabled());

		click(detour, R.id.switch_detour_CFNRC);
		click(detour, R.id.switch_detour_CFB);
		click(detour, R.id.switch_detour_CFNRY);
		// Switching CFNRY on checks the 15-second toggle; clicking the 30-second one then unchecks
		// it, so the two act as one choice.
		assertTrue(checked(detour, R.id.toggle_15_seconds));
		click(detour, R.id.toggle_30_seconds);
		assertFalse(checked(detour, R.id.toggle_15_seconds));

		// A fresh activity from the same intent reloads from the server, so these checks see what
		// the clicks saved: each switch flipped and the 30-second delay chosen and enabled.
		DetourActivity again = open(intent);
		assertFalse(checked(again, R.id.switch_detour_CFNRC));
		assertTrue(checked(again, R.id.switch_detour_CFNRY));
		assertTrue(checked(again, R.id.switch_detour_CFB));
		assertFalse(checked(again, R.id.toggle_15_seconds));
		assertTrue(checked(again, R.id.toggle_30_seconds));
		assertTrue(again.findViewById(R.id.toggle_30_seconds).isEnabled());
	}

	@Test
	public void rotatedWhileLoadingStillShowsTheProfiles() {
		Intent intent = ConfigurationFragmentTest.openSetting(startLogin(), "600000001", "1234", 0);
		// The first load is held back, so the screen turns before it ends.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// setup runs under the override, so the first load is queued and never runs.
		ActivityController<DetourActivity> controller = Robolectric.buildActivity(DetourActivity.class, intent).setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The recreated activity must start its own load, since the first was dropped, and still
		// show CFNRC on.
		DetourActivity detour = controller.recreate().get();
		waitFor(() -> detour.findViewById(R.id.relativeLayout_configuration_detour_loading).getVisibility() == View.INVISIBLE);
		assertTrue(checked(detour, R.id.switch_detour_CFNRC));
	}

	@Test
	public void rotatedWhileSavingLeavesNoDialogBehind() {
		Intent intent = ConfigurationFragmentTest.openSetting(startLogin(), "600000001", "1234", 0);
		ActivityController<DetourActivity> controller = Robolectric.buildActivity(DetourActivity.class, intent).setup();
		waitFor(() -> controller.get().findViewById(R.id.relativeLayout_configuration_detour_loading).getVisibility() == View.INVISIBLE);
		// The save is held back, so the screen turns before it ends.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// The held task is the save started by this click, so its progress dialog stays up until
		// recreate.
		controller.get().findViewById(R.id.switch_detour_CFB).performClick();
		Dialog saving = ShadowDialog.getLatestDialog();
		ShadowPausedAsyncTask.overrideExecutor(null);
		controller.recreate();
		assertFalse(saving.isShowing());
	}
}
