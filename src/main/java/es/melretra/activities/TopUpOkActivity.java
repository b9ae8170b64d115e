/*
 * Confirms a top-up. Like the other screens, it first applies the stored language, then shows a
 * message whose text can be chosen by the caller through an extra. Its two buttons either close
 * the screen or open the balance-duration information in its place, and onResume reports a screen
 * view to Analytics.
 */
package es.melretra.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.utils.ChangeLocale;

public class TopUpOkActivity extends ActionBarActivity {
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtener el tracker.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);

        // Restaurar ultimos valores de idioma
        SharedPreferences sharedPref = getSharedPreferences("HitsPreferences", MODE_PRIVATE);
        String newLocale = sharedPref.getString("PREF_LOCALE", getResources().getConfiguration().locale.getLanguage());

        // Cambiar el idioma
        ChangeLocale locale = new ChangeLocale(this);
        locale.change(newLocale);

        // Mostrar pantalla
        setContentView(R.layout.activity_topup_ok);

        // Obtener parametros
        Bundle bundle = getIntent().getExtras();

        TextView topUpOk_0 = (TextView) findViewById(R.id.textView_topUpOk_text_0);

        if (bundle != null) {
            // Info.
            int text = bundle.getInt("textViewTopUpOkText0", R.string.topUpOk_0);
            topUpOk_0.setText(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Establecer el nombre de la vista en Analytics.
        mTracker.setScreenName("TopUpOkActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Takes the clicked view and acts on its id. Any other id does nothing.
     */
    public void btnPressed(View v) {
        switch (v.getId()) {
            case R.id.button_topUpOk_lastUpdates:
                finish();
                break;
            case R.id.button_topUpOk_lostBalance:
                Intent infoBalanceDurationActivity = new Intent(this, InfoBalanceDurationActivity.class);
                startActivity(infoBalanceDurationActivity);
                // Finishing after starting the new activity means pressing back from there skips
                // this confirmation.
                finish();
                break;
        }
    }
}
