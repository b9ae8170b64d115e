/*
 * Checks the my-line screen, opened from setting 1 of the configuration list after a sign-in,
 * against the line data the local operator server returns for 600000001.
 */
package es.melretra.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import es.melretra.AppTest;
import es.melretra.R;
import es.melretra.fragments.ConfigurationFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyLineActivityTest extends AppTest {

	@Test
	public void showsTheCustomersLine() {
		MyLineActivity line = Robolectric.buildActivity(MyLineActivity.class,
				ConfigurationFragmentTest.openSetting(startLogin(), "600000001", "1234", 1)).setup().get();
		// The screen waits 5 s on purpose before asking the service.
		waitFor(() -> line.findViewById(R.id.relativeLayout_configuration_my_line_loading).getVisibility() == View.INVISIBLE);
		// Each field shows the server's value for this account unchanged.
		assertEquals("12345678", text(line, R.id.textView_my_line_puk));
		assertEquals("8934010000000000011", text(line, R.id.textView_my_line_icc));
		assertEquals("Nimbo", text(line, R.id.textView_my_line_brand));
		assertEquals("N5 Lite", text(line, R.id.textView_my_line_model));
		assertEquals("356000000000011", text(line, R.id.textView_my_line_imei));
	}

	@Test
	public void rotatedWhileLoadingStillShowsTheLine() {
		ActivityController<MyLineActivity> controller = Robolectric.buildActivity(MyLineActivity.class,
				ConfigurationFragmentTest.openSetting(startLogin(), "600000001", "1234", 1)).setup();
		// Recreating right after setup turns the screen while its delayed request is still
		// pending, so the new activity must load the line again and show it.
		MyLineActivity line = controller.recreate().get();
		waitFor(() -> line.findViewById(R.id.relativeLayout_configuration_my_line_loading).getVisibility() == View.INVISIBLE);
		assertEquals("12345678", text(line, R.id.textView_my_line_puk));
	}
}
