/*
 * Checks the sign-in screen end to end: the splash shown at launch, the checks on phone and
 * password, the service check of a wrong password, remember-me storage in HitsPreferences, the
 * renew-password message and the language buttons. Tests sign in through the AppTest helpers, and
 * a second or third startLogin in one test reads what the first left in shared preferences, so the
 * order of calls inside each test matters.
 */
package es.melretra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class LoginActivityTest extends AppTest {

	@Test
	public void signInOpensMainScreenWithMsisdn() {
		// Built directly instead of with startLogin so the splash is still the latest dialog and
		// can be read before idling 3 s past it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog splash = ShadowDialog.getLatestDialog();
		// The version text is the splash_version string with the version appended directly, with
		// no space between.
		assertEquals(login.getString(R.string.splash_version) + "1.23",
				((TextView) splash.findViewById(R.id.textView_splash_version)).getText().toString());
		idle(3000);

		Intent intent = signIn(login, "600000001", "1234");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals("600000001", ((TextView) main.findViewById(R.id.textView_actionBarActivity_msisdn)).getText().toString());
		// LoginActivity finishes itself once it starts the main screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongInputsShowTheirOwnDialogs() {
		LoginActivity login = startLogin();
		EditText phone = (EditText) login.findViewById(R.id.editText_login_phone);
		EditText pass = (EditText) login.findViewById(R.id.editText_login_pass);
		Button button = (Button) login.findViewById(R.id.button_login);

		// A 5-digit phone fails with code 1; an empty password gives code 2; with both fields
		// empty the code is 3.
		phone.setText("60000");
		pass.setText("1234");
		button.performClick();
		// Read straight after the click with no wait, so these checks show their dialog on the
		// main thread before any service call.
		assertEquals(login.getString(R.string.login_errorCode_1), latestMessage());

		phone.setText("600000001");
		pass.setText("");
		button.performClick();
		assertEquals(login.getString(R.string.login_errorCode_2), latestMessage());

		phone.setText("");
		button.performClick();
		assertEquals(login.getString(R.string.login_errorCode_3), latestMessage());

		phone.setText("600000001");
		pass.setText("9999");
		button.performClick();
		// A wrong password is only known once the service answers, so this message is awaited, and
		// no activity is started.
		waitFor(() -> login.getString(R.string.login_errorCode_4).equals(latestMessage()));
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void rememberMeKeepsScrambledCredentialsForTheNextStart() {
		LoginActivity login = startLogin();
		((CheckBox) login.findViewById(R.id.checkBox_login_remember)).setChecked(true);
		signIn(login, "600000001", "1234");

		// Both stored values differ from what was typed, so neither is kept as plain text.
		SharedPreferences prefs = login.getSharedPreferences("HitsPreferences", Context.MODE_PRIVATE);
		assertNotEquals("600000001", prefs.getString(LoginActivity.ARG_ACCOUNT_NAME, ""));
		assertNotEquals("1234", prefs.getString(LoginActivity.ARG_USER_PASS, ""));

		LoginActivity next = startLogin();
		// The next start decodes the stored values back into the fields and keeps the box checked.
		assertEquals("600000001", ((EditText) next.findViewById(R.id.editText_login_phone)).getText().toString());
		assertEquals("1234", ((EditText) next.findViewById(R.id.editText_login_pass)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.checkBox_login_remember)).isChecked());
	}

	@Test
	public void uncheckingRememberMeOnTheNextSignInForgetsTheSession() {
		LoginActivity login = startLogin();
		((CheckBox) login.findViewById(R.id.checkBox_login_remember)).setChecked(true);
		signIn(login, "600000001", "1234");

		// The next start fills in and signs in by itself; the user unchecks the box before that ends.
		List<Runnable> held = new ArrayList<>();
		// Each AsyncTask the new start queues is collected instead of run, which pauses the
		// automatic sign-in while the box can still be changed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		((CheckBox) next.findViewById(R.id.checkBox_login_remember)).setChecked(false);
		// Runs the held tasks on the real pool only after the box is unchecked, so that sign-in
		// ends with remember-me off.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		waitFor(() -> shadowOf(next).peekNextStartedActivity() != null);

		LoginActivity third = startLogin();
		// The third start finds the box off and an empty phone, so the unchecked sign-in dropped
		// the stored credentials.
		assertFalse(((CheckBox) third.findViewById(R.id.checkBox_login_remember)).isChecked());
		assertEquals("", ((EditText) third.findViewById(R.id.editText_login_phone)).getText().toString());
	}

	@Test
	public void renewPasswordLinkShowsItsMessage() {
		LoginActivity login = startLogin();
		login.findViewById(R.id.textView_login_renewpass).performClick();
		// Read with no wait, so the link shows its message without a service call.
		assertEquals(login.getString(R.string.login_rememberPass), latestMessage());
	}

	@Test
	public void languageButtonsSwitchTextsAndTheChoiceIsKept() {
		LoginActivity login = startLogin();
		Button button = (Button) login.findViewById(R.id.button_login);

		// Each language button swaps the texts of the open screen at once.
		login.findViewById(R.id.button_login_en).performClick();
		assertEquals("Sign in", button.getText().toString());
		login.findViewById(R.id.button_login_es).performClick();
		assertEquals("Entrar", button.getText().toString());
		login.findViewById(R.id.button_login_en).performClick();

		LoginActivity next = startLogin();
		// English, the last choice, still applies on a new start, to the hint as well as the
		// button.
		assertEquals("Sign in", ((Button) next.findViewById(R.id.button_login)).getText().toString());
		assertEquals("Phone number", ((EditText) next.findViewById(R.id.editText_login_phone)).getHint().toString());
	}
}
