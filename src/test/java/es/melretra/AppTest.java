package es.melretra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import es.melretra.activities.LoginActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import operator.OperatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs each test against a fresh operator stand-in on 127.0.0.1, with the app's service URL
 * pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected OperatorServer server;

	@Before
	public void startServer() {
		server = OperatorServer.start(0);
		System.setProperty("CUSTOMER_URL", "http://127.0.0.1:" + server.getPort() + "/MobileMgmt.asmx");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds: service calls run on real threads.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the launcher activity and lets the splash pass. */
	public static LoginActivity startLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle(3000);
		return login;
	}

	/** Signs in as a person would and returns the MainActivity intent it starts. */
	public static Intent signIn(LoginActivity login, String msisdn, String password) {
		((EditText) login.findViewById(R.id.editText_login_phone)).setText(msisdn);
		((EditText) login.findViewById(R.id.editText_login_pass)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Signs in, opens a section from the drawer and waits until its loading panel is gone. */
	public static MainActivity openSection(String msisdn, String password, int section, int loadingId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(startLogin(), msisdn, password)).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.listView_navigationDrawer);
		drawer.performItemClick(drawer.getAdapter().getView(section, null, drawer), section, section);
		waitFor(() -> main.findViewById(loadingId) != null && main.findViewById(loadingId).getVisibility() != View.VISIBLE);
		return main;
	}

	/** The message of the latest alert dialog, or null when none was shown. */
	public static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
