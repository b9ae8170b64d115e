package es.melretra.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Changes the language of an activity's resources.
 */
public class ChangeLocale {

	private Activity activity;

	public ChangeLocale(Activity activity) {
		this.activity = activity;
	}

	public void change(String locale) {
		Resources res = activity.getResources();
		// Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(locale);
		res.updateConfiguration(conf, dm);
	}
}
