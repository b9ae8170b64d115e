/*
 * Checks the change-password screen, reached through the configuration settings after a sign-in,
 * against the local operator server. open signs in with remember-me checked so a stored password
 * exists, change fills the three fields and returns the text of the message dialog, and the tests
 * compare that text with the screen's string resources. Rotation is checked by holding AsyncTasks
 * back with an executor that drops them, then recreating the activity.
 */
package es.melretra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.fragments.ConfigurationFragmentTest;
import es.melretra.utils.SimpleCrypto;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ChangePasswordActivityTest extends AppTest {

	/** Signs in with "remember me" checked, so the password is stored, and opens the screen. */
	private static ChangePasswordActivity open(String msisdn, String password) {
		LoginActivity login = startLogin();
		((CheckBox) login.findViewById(R.id.checkBox_login_remember)).setChecked(true);
		// The intent from setting 3 of the configuration list is used here to build
		// ChangePasswordActivity.
		return Robolectric.buildActivity(ChangePasswordActivity.class,
				ConfigurationFragmentTest.openSetting(login, msisdn, password, 3)).setup().get();
	}

	/** Fills the three fields, presses the button and returns the message of the dialog shown. */
	private String change(ChangePasswordActivity screen, String old, String fresh, String confirm) {
		// Clears the recorded dialogs so the wait below cannot be met by a dialog left from an
		// earlier call of change.
		ShadowAlertDialog.reset();
		((EditText) screen.findViewById(R.id.editText_old_password)).setText(old);
		((EditText) screen.findViewById(R.id.editText_new_password)).setText(fresh);
		((EditText) screen.findViewById(R.id.editText_confirm_new_password)).setText(confirm);
		// Every case the tests try ends in a message dialog, whether the fields fail a check on
		// the screen or the service answers.
		screen.findViewById(R.id.button_update_configuration_change_password).performClick();
		// The progress dialog comes first, the message dialog after it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// ProgressDialog extends AlertDialog, which is why the wait had to skip it before this
		// read.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void wrongInputsShowTheirMessages() {
		ChangePasswordActivity screen = open("600000001", "1234");
		assertEquals(screen.getString(R.string.change_password_errorCode_1), change(screen, "", "4321", "4321"));
		assertEquals(screen.getString(R.string.change_password_errorCode_2), change(screen, "1234", "", "4321"));
		assertEquals(screen.getString(R.string.change_password_errorCode_3), change(screen, "1234", "4321", ""));
		assertEquals(screen.getString(R.string.change_password_errorCode_4), change(screen, "1234", "4321", "4322"));
		// The wrong old password is caught without a service call, as the single ChangePassword
		// answer counted at the end shows, so it is compared with the password remember-me stored.
		assertEquals(screen.getString(R.string.change_password_errorCode_5), change(screen, "9999", "4321", "4321"));
		// The service refuses a new password that is not 4 digits.
		assertEquals(screen.getString(R.string.change_password_errorCode_0), change(screen, "1234", "43210", "43210"));
		// Only the 43210 case reached the service; the five before it stopped on the screen.
		assertEquals(1, Collections.frequency(server.answered, "ChangePassword"));
	}

	@Test
	public void rightChangeIsSavedAndTheNewPasswordSignsIn() throws Exception {
		ChangePasswordActivity screen = open("600000001", "1234");
		// On success the stored password is replaced, scrambled with SimpleCrypto, and decrypting
		// with the same seed string gives back the new one.
		assertEquals(screen.getString(R.string.change_password_success), change(screen, "1234", "4321", "4321"));
		String stored = screen.getSharedPreferences(MainActivity.PREFERENCES_FILE, Context.MODE_PRIVATE)
				.getString(LoginActivity.ARG_USER_PASS, "");
		assertEquals("4321", SimpleCrypto.decrypt("accountPassword", stored));

		// Signing in again with the new password starts MainActivity, so the service took the
		// change too.
		Intent main = signIn(startLogin(), "600000001", "4321");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void rotatedWhileChangingLeavesNoDialogBehind() {
		ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class,
				ConfigurationFragmentTest.openSetting(startLogin(), "600000001", "1234", 3)).setup();
		// Waits for the screen's first load to end, so the executor override below holds back only
		// the change task.
		waitFor(() -> controller.get().findViewById(R.id.relativeLayout_configuration_change_password_loading).getVisibility() == View.INVISIBLE);
		// The change is held back, so the screen turns before it ends.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// Under the override the click queues a task that never runs, so its progress dialog stays
		// up.
		controller.get().findViewById(R.id.button_update_configuration_change_password).performClick();
		Dialog changing = ShadowDialog.getLatestDialog();
		// Restoring the default executor before recreate lets the new activity's own tasks run.
		ShadowPausedAsyncTask.overrideExecutor(null);
		controller.recreate();
		// The old activity's dialog must have closed when recreate destroyed that activity.
		assertFalse(changing.isShowing());
	}
}
