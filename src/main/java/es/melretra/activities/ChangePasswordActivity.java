package es.melretra.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.utils.ChangeLocale;
import es.melretra.utils.CustomAlertDialog;
import es.melretra.utils.RestoreActionBar;
import es.melretra.utils.SimpleCrypto;
import es.melretra.webservices.ValidationsCustomerService;

public class ChangePasswordActivity extends ActionBarActivity implements View.OnClickListener {
	private Tracker mTracker;
	private String msisdn;
	private int asyncFunction;

	/**
	 * Task asynchronous data requests.
	 */
	private AsyncRequest asynchronous;

	/**
	 * Possible values for asyncFunction
	 */
	private final static int LOAD_CONFIGURATIONS = 0;		
	private final static int MANAGEMENT_CONFIGURATIONS = 1;
	
	/**
	 * Shows the failure message when a message is received.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showFailure();
		}
	};

	private boolean failure = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);
		
		// Language management
		final SharedPreferences pref = getSharedPreferences(
				MainActivity.PREFERENCES_FILE, Context.MODE_PRIVATE);
		final String mainLanguagePreference = pref.getString(
				MainActivity.ARG_LOCALE, getResources().getConfiguration().locale.getLanguage());
		final ChangeLocale changeLocale = new ChangeLocale(this);
		changeLocale.change(mainLanguagePreference);

		setContentView(R.layout.activity_configuration_change_password);

		Button boton = (Button) findViewById(R.id.button_update_configuration_change_password);
		boton.setOnClickListener(this);
		
		Bundle extras = getIntent().getExtras();
		RestoreActionBar restoreActionBar = new RestoreActionBar(this);
		
		if (extras != null) {
			int number = extras.getInt(MainActivity.ARG_SECTION_NUMBER);
			msisdn = extras.getString(MainActivity.ARG_MSISDN);
			restoreActionBar.restore(number, msisdn);
			// Adding button back in the ActionBar
			restoreActionBar.showBackIcon();
		}

		if (savedInstanceState != null) {// App restored
			completeData();

		} else {// First time open the app
			// Get the logo ImageView
			ImageView img = (ImageView) findViewById(R.id.imageView_configuration_change_password_loading);

			// Set the background of the ImageView into
			// an AnimationDrawable object
			img.setBackgroundResource(R.drawable.frog_animation);
		
			// Get the background into an AnimationDrawable object
			AnimationDrawable frogAnimation = (AnimationDrawable) img.getBackground();
		
			// Start or call the Start() method to start the animation
			frogAnimation.start();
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
		// [START set_current_screen]
		mTracker.setScreenName("ChangePasswordActivity");
		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// [END set_current_screen]
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putString(MainActivity.ARG_MSISDN, msisdn);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (asynchronous != null) {
			asynchronous.cancel(true);
			// A running change's progress dialog goes with the screen
			if (asynchronous.progressDialog != null) {
				asynchronous.progressDialog.dismiss();
			}
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			//back button
			finish();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.button_update_configuration_change_password:

			EditText oldPassword =  (EditText) findViewById(R.id.editText_old_password);
			EditText newPassword = (EditText) findViewById(R.id.editText_new_password);
			EditText confirmPassword = (EditText) findViewById(R.id.editText_confirm_new_password);
			// Make changes to password
			asyncFunction = MANAGEMENT_CONFIGURATIONS;
			asynchronous = new AsyncRequest(oldPassword.getText().toString(), newPassword.getText().toString(),confirmPassword.getText().toString());
			asynchronous.execute();

			break;
		default:
			break;
		}
	}
	/**
	 * Shows the failure message to the user.
	 */
	private void showFailure() {
		RelativeLayout error = (RelativeLayout) findViewById(R.id.relativeLayout_configuration_change_password_failure);		
		error.setVisibility(View.VISIBLE);
	}

	/**
	 * Operations to be completed once the screen is ready.
	 */
	private void completeData() {
		// Remove the 'Loading' Message
		RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.relativeLayout_configuration_change_password_loading);		
		loadingLayout.setVisibility(View.INVISIBLE);
		
	}
	
	private void showsDialogPurchaseError(int msg, boolean isError) {
		final CustomAlertDialog builder = new CustomAlertDialog(this);
		
		if(isError){
			builder.setTitle(R.string.configuration_password_title)
			.setIcon(R.drawable.fail)
			.setMessage(msg);
			
		}else{
			builder.setTitle(R.string.configuration_password_title)
			.setIcon(R.drawable.info)
			.setMessage(msg);
		}
		
		
		builder.show();
	}

	/**
	 * Asynchronous task to load the screen and to change the password.
	 */
	private class AsyncRequest extends AsyncTask<String, Void, String> {

		String oldPassword;
		String newPassword;
		String confirmPassword;

		
		/**
		 * Dialog boxes used by the user to know what is happening.
		 */
		private ProgressDialog progressDialog;
		
		/**
		 * Creates a task without password values, used to load the screen.
		 */
		public AsyncRequest() {}
		
		/**
		 * Creates a task that changes the password with the given values.
		 */
		public AsyncRequest(String oldPassword,String newPassword, String confirmPassword) {
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
			this.confirmPassword = confirmPassword;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//Shows the dialog box that will be launched with each of the possible options asynchronous
			if (asyncFunction != LOAD_CONFIGURATIONS) {			
				progressDialog = new ProgressDialog(ChangePasswordActivity.this);
				progressDialog.setMessage(getString(R.string.change_password_running));				
				progressDialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String resultType = "";
			
			switch(asyncFunction) {			
			
				case LOAD_CONFIGURATIONS: break;
				case MANAGEMENT_CONFIGURATIONS:
					try {
						//VALIDATE the fields

						if (oldPassword.length()==0){
							resultType = "change_password_errorCode_1";
						} else if (newPassword.length()==0){
							resultType = "change_password_errorCode_2";
						} else if (confirmPassword.length()==0){
							resultType = "change_password_errorCode_3";
						} else if (!confirmPassword.equals(newPassword)){
							resultType = "change_password_errorCode_4";
						}else{
							final SharedPreferences pref = getSharedPreferences(
									MainActivity.PREFERENCES_FILE, Context.MODE_PRIVATE);	
							/* Decrypting of the stored password. */
							String cypherPass = pref.getString("PREF_PASSWORD","");
							String password = SimpleCrypto.decrypt("accountPassword", cypherPass);
							if (!oldPassword.equals(password)){
								resultType = "change_password_errorCode_5";
							}else{
								
								ValidationsCustomerService authenticationStub= new ValidationsCustomerService();

								if(!authenticationStub.changePassword(msisdn,oldPassword,newPassword)){
									resultType = "change_password_errorCode_0";
								}else{
									// Write account password.
									SharedPreferences.Editor preferenceEditor = pref.edit();

									/* Encrypting the password before storing preferences. */
									String accountPassword = SimpleCrypto.encrypt("accountPassword", newPassword);						
									
									preferenceEditor.putString("PREF_PASSWORD", accountPassword);						
									preferenceEditor.apply();
								}
							}
						}
					} catch (Exception e) {
						resultType = "change_password_errorCode_0";
						e.printStackTrace();
					}
					break;
		
			}
			return resultType;
		}
		
		@Override
		protected void onPostExecute(String resultType) {
			super.onPostExecute(resultType);
			
			switch(asyncFunction) {
			
			case LOAD_CONFIGURATIONS:break;

			case MANAGEMENT_CONFIGURATIONS:
				//We will close the progress dialog to conduct feedback to the user
				progressDialog.dismiss();
				if(resultType!=""){
					showsDialogPurchaseError(getResources().getIdentifier(resultType, "string", getPackageName()),true);
					
				}else{
					
					showsDialogPurchaseError(getResources().getIdentifier("change_password_success", "string", getPackageName()),false);
				}
				
				break;
			}

			// Hide the loading message
			completeData();
		} // onPostExecute
	}
}
