/*
 * Shows the details of one prepaid bond, all taken from the starting intent's extras. onCreate
 * applies the stored language, inflates the layout and fills the title and expiration date. It
 * then walks the detail list and shows one row per voice, data or SMS item, each with a text and a
 * read-only bar of what remains. The action bar's home button closes the screen, and onResume
 * reports a screen view to Analytics each time the screen comes back.
 */
package es.melretra.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.PrepayBondItemData;
import es.melretra.utils.ChangeLocale;
import es.melretra.utils.RestoreActionBar;

import java.util.ArrayList;

public class PrepayBondDetailActivity extends ActionBarActivity {
	/**
	 * Set in onCreate and used again in onResume, which runs after it, so it is not null there.
	 */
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
		// Falls back to the language of the device's current locale (for example "es") when no
		// language has been stored yet.
		String newLocale = sharedPref.getString("PREF_LOCALE", getResources().getConfiguration().locale.getLanguage());

		// Cambiar el idioma
		ChangeLocale locale = new ChangeLocale(this);
		locale.change(newLocale);

		// Runs after locale.change, so the layout is inflated only once the chosen language has
		// been applied.
		setContentView(R.layout.activity_prepaybond_detail);

		// Obtener parametros
		Bundle bundle = getIntent().getExtras();
		// Used only when extras are present. Without extras the screen keeps what the layout
		// defines, and the action bar is not restored.
		int sectionNumber = 0;
		String msisdn = "";
		String PrepayBondTypeName = "";
		String PrepayBondExpirationDate = "";
		ArrayList<PrepayBondItemData.Detail> prepayBondItemDataList = null;

		// Obtener componentes
		TextView lblPrepayBondTypeName = (TextView) findViewById(R.id.textView_prepayBondDetail_title);
		TextView lblPrepayBondExpirationDateInfo = (TextView) findViewById(R.id.textView_prepayBondDetail_date_info);
		TextView lblPrepayBondExpirationDateMonth = (TextView) findViewById(R.id.textView_prepayBondDetail_date_month);

		RelativeLayout layoutVoice = (RelativeLayout) findViewById(R.id.relativeLayout_prepayBondDetail_voice);
		TextView textVoice = (TextView) findViewById(R.id.textView_prepayBondDetail_voiceDetail);
		ProgressBar progressBarVoice = (ProgressBar) findViewById(R.id.progressBar_prepayBondDetail_voice);

		RelativeLayout layoutGprs = (RelativeLayout) findViewById(R.id.relativeLayout_prepayBondDetail_gprs);
		TextView textGPRS = (TextView) findViewById(R.id.textView_prepayBondDetail_gprsDetail);
		ProgressBar progressBarGPRS = (ProgressBar) findViewById(R.id.progressBar_prepayBondDetail_gprs);

		RelativeLayout layoutSms = (RelativeLayout) findViewById(R.id.relativeLayout_prepayBondDetail_sms);
		TextView textSMS = (TextView) findViewById(R.id.textView_prepayBondDetail_smsDetail);
		ProgressBar progressBarSMS = (ProgressBar) findViewById(R.id.progressBar_prepayBondDetail_sms);

		// Cabecera de menu
		RestoreActionBar menu = new RestoreActionBar(this);

		if (bundle != null) {
			// idSeccion
			sectionNumber = bundle.getInt("section.number");
			// Telefono seleccionado.
			msisdn = bundle.getString("msisdn");
			// Obtener nombre de bono
			PrepayBondTypeName = bundle.getString("PrepayBondTypeName");
			// Obtener fecha de caducidad del bono.
			PrepayBondExpirationDate = bundle.getString("PrepayBondExpirationDate");
			// Obtener detalle del bono.
			prepayBondItemDataList = bundle.getParcelableArrayList("prepayBondItemDataList");

			// Pintar el menu.
			menu.restore(sectionNumber, msisdn);
			menu.showBackIcon();

			lblPrepayBondTypeName.setText(PrepayBondTypeName);

			// The expiration text and date are shown only when a detail list arrived. Otherwise
			// only the title is set.
			if (prepayBondItemDataList != null) {
				lblPrepayBondExpirationDateInfo.setText(getString(R.string.prepayBondDetail_expiration_date_info));
				lblPrepayBondExpirationDateMonth.setText(PrepayBondExpirationDate);
				lblPrepayBondExpirationDateMonth.setVisibility(View.VISIBLE);

				// Recorrer el detalle del bono.
				for (PrepayBondItemData.Detail item : prepayBondItemDataList) {
					// Types other than VOICE, GPRS and SMS are skipped. If two items share a type,
					// the later item's text and bar replace the earlier ones.
					switch (item.getUnitType()) {
						case "VOICE":
							layoutVoice.setVisibility(View.VISIBLE);
							String strVoice = null;
							if (item.isUnlimited()) {
								// The remaining amount is compared in raw units, before any
								// division. Above the item's threshold, no number is shown. At or
								// below it, the remaining amount is shown in minutes.
								if (item.getSize() - item.getConsumedUnits() > item.getUnlimitedMaxValueToShow()) {
									strVoice = String.format("%s %s %s", getString(R.string.prepayBondDetail_are), getString(R.string.prepayBondDetail_voiceUnits), getString(R.string.prepayBondDetail_unlimited));
								} else {
									// Integer division by 60 truncates. For example, 5430
									// remaining becomes 90.
									strVoice = String.format("%s %d %s", getString(R.string.prepayBondDetail_are), ((item.getSize() - item.getConsumedUnits()) / 60), getString(R.string.prepayBondDetail_voiceUnits));
								}
							} else {
								// For example, a size of 6000 with 600 consumed shows 90 of 100.
								strVoice = String.format("%s %d %s %d %s", getString(R.string.prepayBondDetail_are), ((item.getSize() - item.getConsumedUnits()) / 60), getString(R.string.prepayBondDetail_of), (item.getSize() / 60), getString(R.string.prepayBondDetail_voiceUnits));
							}
							textVoice.setText(strVoice);

							// The bar uses raw units, not minutes, so its fill matches the label's
							// ratio. Progress is what remains, so the bar empties as the bond is
							// used.
							progressBarVoice.setMax((int) item.getSize());
							progressBarVoice.setProgress((int) (item.getSize() - item.getConsumedUnits()));

							// Disabled because the bar only displays the value and takes no input.
							progressBarVoice.setEnabled(false);
							break;
						case "GPRS":
							layoutGprs.setVisibility(View.VISIBLE);
							String strGPRS = null;
							if (item.isUnlimited()) {
								// When unlimited, no figures are shown, although the bar below is
								// still set from the size.
								strGPRS = String.format("%s %s %s", getString(R.string.prepayBondDetail_are), getString(R.string.gprs_unit_mb), getString(R.string.prepayBondDetail_unlimited));
							} else {
								// Dividing by 1048576 (1024×1024) gives whole MB, truncated. For
								// example, a size of 3221225472 with 1073741824 consumed shows
								// 2048 of 3072.
								strGPRS = String.format("%s %d %s %d %s", getString(R.string.prepayBondDetail_are), ((item.getSize() - item.getConsumedUnits()) / 1048576), getString(R.string.prepayBondDetail_of), (item.getSize() / 1048576), getString(R.string.gprs_unit_mb));
							}
							textGPRS.setText(strGPRS);

							// In whole MB, as the label, so sizes of 2 GB and more fit in an int.
							progressBarGPRS.setMax((int) (item.getSize() / 1048576));
							progressBarGPRS.setProgress((int) ((item.getSize() - item.getConsumedUnits()) / 1048576));

							progressBarGPRS.setEnabled(false);
							break;
						case "SMS":
							// An SMS item with a size of zero or less leaves its row as the layout
							// defines it.
							if (item.getSize() > 0) {
								layoutSms.setVisibility(View.VISIBLE);
								String strSMS = null;
								if (item.isUnlimited()) {
									strSMS = String.format("%s %s %s", getString(R.string.prepayBondDetail_are), getString(R.string.sms_unit).toLowerCase(), getString(R.string.prepayBondDetail_unlimited));
								} else {
									// SMS counts are shown as they come, with no conversion.
									strSMS = String.format("%s %d %s %d %s", getString(R.string.prepayBondDetail_are), (item.getSize() - item.getConsumedUnits()), getString(R.string.prepayBondDetail_of), item.getSize(), getString(R.string.sms_unit).toLowerCase());
								}
								textSMS.setText(strSMS);

								progressBarSMS.setMax((int) item.getSize());
								progressBarSMS.setProgress((int) (item.getSize() - item.getConsumedUnits()));

								progressBarSMS.setEnabled(false);
							}
							break;
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Closing the activity returns to the screen below it on the back stack.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Establecer el nombre de la vista en Analytics.
		mTracker.setScreenName("PrepayBondDetailActivity");
		// Sent on every resume, so coming back from another screen counts as another view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
