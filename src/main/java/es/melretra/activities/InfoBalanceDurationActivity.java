/*
 * Shows an informational screen in the language saved in preferences, reports a screen view to
 * Google Analytics on each resume, and closes when its OK button is pressed.
 */
package es.melretra.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.utils.ChangeLocale;

public class InfoBalanceDurationActivity extends ActionBarActivity {

	private Tracker mTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);
		
		// Obtener el idioma guardado en el telefono, si no, cogermos el idioma por defecto
		SharedPreferences prefs = InfoBalanceDurationActivity.this.getSharedPreferences("HitsPreferences", MODE_PRIVATE);		
	    // Uses the current configuration's language when no locale has been saved.
	    String localeSaved = prefs.getString("PREF_LOCALE", getResources().getConfiguration().locale.getLanguage());
	    
	    //Modificar el idioma por el seleccionado
	    ChangeLocale locale = new ChangeLocale(this);
	    // Called before setContentView, so the layout is inflated after whatever change it makes.
	    locale.change(localeSaved);
		
		setContentView(R.layout.activity_infobalanceduration);
		
		Button btn=(Button) findViewById(R.id.button_infoBalanceDuration_ok);
		
		// The only action on this screen is closing it.
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
            }
        });
	}
	
	@Override
    public void onResume() {
        super.onResume();
		// Sent on every resume, so returning to the screen counts as another view.
		mTracker.setScreenName("InfoBalanceDurationActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

	/**
	 * Closes the screen just as the OK button's listener does; the View parameter matches the form
	 * an onClick handler takes.
	 */
	public void btnPressed(View v)
	{
		 finish();
	}
}
