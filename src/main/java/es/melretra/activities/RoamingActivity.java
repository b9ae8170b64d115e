package es.melretra.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.utils.ChangeLocale;
import es.melretra.utils.RestoreActionBar;
import es.melretra.webservices.RemoteAccountService;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Pantalla de configuracion del roaming.
 */
public class RoamingActivity extends ActionBarActivity implements View.OnClickListener {
	private final static String ARG_ROAMING = "roamingList";
	/**
	 * Selects what AsyncRequest does. Each task keeps the value it was created with, so it must be
	 * set before the task is created.
	 */
	private final static int LOAD_CONFIGURATIONS = 0;
	private final static int MANAGEMENT_CONFIGURATIONS_ON = 1;
	private final static int MANAGEMENT_CONFIGURATIONS_OFF = 2;
	private int asyncFunction;
    private boolean activeRoaming;

    // Solicitud actual
	private AsyncRequest asynchronous;

	// Numero de telefono del usuario logueado.
	private String msisdn;

    private Tracker mTracker;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * This lets doInBackground reveal the error view without touching views from the worker
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showFailure();
		}
	};

	/**
	 * Set from the worker thread on any service error so that onResume shows the error view again.
	 */
	private boolean failure = false;

	/**
	 * El metodo onCreate es llamado cuando se crea la actividad.
	 */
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

		setContentView(R.layout.activity_configuration_roaming);

		// A click listener, not a checked-change listener, so the setChecked call in completeData
		// never starts a request.
		findViewById(R.id.switch_roaming_management).setOnClickListener(this);

		// Get the intent that started this activity.
		Bundle bundle = getIntent().getExtras();

		// Cabecera de menu
		RestoreActionBar menu = new RestoreActionBar(this);

		if (bundle != null) {
			// idSeccion
			int sectionNumber = bundle.getInt("section.number");
			// Telefono seleccionado.
			msisdn = bundle.getString("msisdn");

            menu.restore(sectionNumber, msisdn);
            menu.showBackIcon();
		}
		// On recreation, the saved roaming value is shown without querying the server again. The
		// msisdn still comes from the intent extras. If no value was saved (the load had not
		// finished), the load starts again.
		if (savedInstanceState != null && savedInstanceState.containsKey(ARG_ROAMING)) {
			activeRoaming = savedInstanceState.getBoolean(ARG_ROAMING);
			completeData(activeRoaming);
		} else {
			ImageView imageView = (ImageView)findViewById(R.id.imageView_configuration_roaming_loading);
			imageView.setBackgroundResource(R.drawable.frog_animation);
			// This cast requires frog_animation to be an animation-list drawable.
			AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
			animation.start();
			asyncFunction = LOAD_CONFIGURATIONS;
			asynchronous = new AsyncRequest();
			asynchronous.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (failure) {
			showFailure();
		}

		// Establecer el nombre de la vista en Analytics.
		mTracker.setScreenName("RoamingActvity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Guarda valores con el estado actual de la actividad.
		savedInstanceState.putString("msisdn", msisdn);
		// Only a loaded value is saved: completeData hides the loading view.
		if (findViewById(R.id.relativeLayout_configuration_roaming_loading).getVisibility() != View.VISIBLE) {
			savedInstanceState.putBoolean(ARG_ROAMING, activeRoaming);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (asynchronous != null) {
			// The task held in this field is the latest one, the load or a change. A change's
			// progress dialog goes with the screen.
			asynchronous.cancel(true);
			if (asynchronous.progressDialog != null) {
				asynchronous.progressDialog.dismiss();
			}
		}
	}

	/**
	 * Maneja el evento seleccion de opciones del menu.
	 * 
	 * @param item
	 *            El elemento que fue seleccionado.
	 * @return Verdadero si el evento es consumido.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Clase que se encarga de realizar la peticion al servidor en segundo plano.
	 */
	private class AsyncRequest extends AsyncTask<Boolean, Void, Boolean> {
		ProgressDialog progressDialog;
		final int function = asyncFunction;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the on and off requests show a dialog. The initial load relies on the loading
			// animation instead.
			if (function == MANAGEMENT_CONFIGURATIONS_ON) {
				progressDialog = new ProgressDialog(RoamingActivity.this);
				progressDialog.setMessage(getString(R.string.roaming_activated));
				progressDialog.show();
			} else if (function == MANAGEMENT_CONFIGURATIONS_OFF) {
				progressDialog = new ProgressDialog(RoamingActivity.this);
				progressDialog.setMessage(getString(R.string.roaming_deactivated));
				progressDialog.show();
			}
		}

		/**
		 * Descarga la informacion en segundo plano para no bloquear la interfaz
		 * principal
		 */
		@Override
		protected Boolean doInBackground(Boolean... params) {
			RemoteAccountService remoteAccountService = new RemoteAccountService();
			// Stays false if the load fails, so the switch then shows roaming as off.
			Boolean roamingResult = false;
			switch (function) {
			case LOAD_CONFIGURATIONS: {
				try {
					roamingResult = remoteAccountService.getRoamingService(msisdn);
				} catch (XmlPullParserException e) {
					handler.sendMessage(new Message());
					failure = true;
				} catch (IOException e) {
					handler.sendMessage(new Message());
					failure = true;
				}
				break;
			}
			case MANAGEMENT_CONFIGURATIONS_ON:
			case MANAGEMENT_CONFIGURATIONS_OFF: {
				try {
					// The switch keeps the requested state only if the service made the change.
					// Otherwise, a failed call included, it goes back to the state it had.
					roamingResult = remoteAccountService.setRoamingService(msisdn, params[0]) ? params[0] : !params[0];
				} catch (XmlPullParserException e) {
					handler.sendMessage(new Message());
					failure = true;
				} catch (IOException e) {
					handler.sendMessage(new Message());
					failure = true;
				}
				break;
			}
			}
			return roamingResult;
		}

		@Override
		protected void onPostExecute(Boolean roamingResult) {
			super.onPostExecute(roamingResult);
			switch (function) {
			case MANAGEMENT_CONFIGURATIONS_ON:
			case MANAGEMENT_CONFIGURATIONS_OFF:
				// The dialog exists only for the on and off requests, so it is dismissed only for
				// those.
				progressDialog.dismiss();
				break;
			default:
				break;
			}
			// Runs after failures too, which always hides the loading view.
			completeData(roamingResult);
		}

	}

	/**
	 * Manejador de eventos para botones
	 * 
	 * @param v
	 *            Vista del switch
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_roaming_management:
            Switch swRoamingManagement = (Switch) findViewById(R.id.switch_roaming_management);
				// Android has already toggled the switch when onClick runs, so isChecked is the
				// state the user asked for.
				if (swRoamingManagement.isChecked()) {
					asyncFunction = MANAGEMENT_CONFIGURATIONS_ON;
				} else {
					asyncFunction = MANAGEMENT_CONFIGURATIONS_OFF;
				}
				// Kept in the field, so onDestroy cancels this request too.
				asynchronous = new AsyncRequest();
				asynchronous.execute(swRoamingManagement.isChecked());
			break;
		default:
			break;
		}

	}

	/**
	 * Muestra el mensaje de error
	 */
	private void showFailure() {
		((RelativeLayout) findViewById(R.id.relativeLayout_configuration_roaming_failure)).setVisibility(View.VISIBLE);
	}

	/**
	 * Muestra el estado del roaming en el switch y oculta la vista de carga.
	 * 
	 * @param active
	 *            Valor del switch.
	 */
	private void completeData(boolean active) {
		// Also records the value that onSaveInstanceState stores. INVISIBLE hides the loading view
		// but keeps its space in the layout.
		activeRoaming = active;
		Switch swRoamingManagement = (Switch) findViewById(R.id.switch_roaming_management);
		swRoamingManagement.setChecked(activeRoaming);
		((RelativeLayout) findViewById(R.id.relativeLayout_configuration_roaming_loading)).setVisibility(View.INVISIBLE);
	}
}
