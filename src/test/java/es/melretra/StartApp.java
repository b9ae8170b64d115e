package es.melretra;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.melretra.activities.LoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app from its launcher activity against the operator
 * stand-in, signs in when -Dmsisdn and -Dpassword are given, prints the texts of the screen it
 * reaches and writes a screenshot to target/screen.png. Surefire's default test names leave it
 * out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		LoginActivity login = startLogin();
		Activity screen = login;
		String msisdn = System.getProperty("msisdn");
		if (msisdn != null) {
			Intent intent = signIn(login, msisdn, System.getProperty("password", ""));
			MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			// The welcome screen fills in from service calls on real threads.
			waitFor(() -> main.findViewById(R.id.relativeLayout_welcome_loading).getVisibility() != View.VISIBLE
					|| main.findViewById(R.id.relativeLayout_welcome_failure).getVisibility() == View.VISIBLE);
			screen = main;
		}
		View root = screen.getWindow().getDecorView();
		print(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
