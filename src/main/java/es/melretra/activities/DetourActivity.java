/*
 * Loads, shows and saves the detour settings of one msisdn, kept as a single list of entries keyed
 * "CFNRC", "CFNRY" and "CFB". onCreate either restores the saved list or starts a background load
 * through RemoteAccountService. completeData then copies the list into three switches and two
 * timeout toggles and hides the loading layout. Each click copies the widget state into the
 * matching entry and starts a background save of the whole list. A failed request sets failure and
 * posts to handler, which shows the failure layout; onResume shows it again while failure stays
 * set.
 */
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.MobileProfileDetourData;
import es.melretra.utils.ChangeLocale;
import es.melretra.utils.RestoreActionBar;
import es.melretra.webservices.RemoteAccountService;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class DetourActivity extends ActionBarActivity implements View.OnClickListener {

	private String msisdn;
	private AsyncRequest asynchronous;
	public static final String ARG_DETOURSERVICES = "mobileProfileDetourDataList";
	private ArrayList<MobileProfileDetourData> mobileProfileDetourDataList;
	/**
	 * Timeout values in seconds written to the CFNRY entry; 0 is stored when CFNRY is switched off
	 * with neither toggle checked.
	 */
	private final static int TOGGLE_0_SECONDS = 0;
	private final static int TOGGLE_15_SECONDS = 15;
	private final static int TOGGLE_30_SECONDS = 30;
	/**
	 * Values for asyncFunction: a load fetches the list with no progress dialog, while a save
	 * sends the list and shows a dialog until it ends.
	 */
	private static final int LOAD_CONFIGURATIONS = 0;
	private static final int MANAGEMENT_CONFIGURATIONS = 1;
	/**
	 * Set just before each AsyncRequest is created. Each request keeps the value it was created
	 * with, so a click while a request is running does not change it for that request.
	 */
	private int asyncFunction;
	/**
	 * Written by the background thread of any failing request and never set back to false here, so
	 * the failure layout stays shown on every later resume.
	 */
	private boolean failure = false;
	
	private Tracker mTracker;
	
	/**
	 * Built with the default constructor on the UI thread, so handleMessage runs there and
	 * showFailure may touch views even though the messages come from doInBackground.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg) {
			showFailure();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);

		// Obtener el idioma guardado en el telefono, si no, cogermos el idioma por defecto      
		SharedPreferences prefs = DetourActivity.this.getSharedPreferences("HitsPreferences", MODE_PRIVATE);		
	    // Falls back to the language of the current configuration when no locale has been saved.
	    String localeSaved = prefs.getString("PREF_LOCALE", getResources().getConfiguration().locale.getLanguage());
	    
	    //Modificar el idioma por el seleccionado
	    ChangeLocale locale = new ChangeLocale(this);
	    // Runs before setContentView, so the layout is inflated after whatever change it makes.
	    locale.change(localeSaved);
	    
		setContentView(R.layout.activity_configuration_detour);
		
		// All five widgets share onClick, which tells them apart by view id.
		findViewById(R.id.toggle_15_seconds).setOnClickListener(this);
        findViewById(R.id.toggle_30_seconds).setOnClickListener(this);
        findViewById(R.id.switch_detour_CFNRC).setOnClickListener(this);
        findViewById(R.id.switch_detour_CFNRY).setOnClickListener(this);
        findViewById(R.id.switch_detour_CFB).setOnClickListener(this);
        
		Bundle extras = getIntent().getExtras();
		// Título de la pestaña
		RestoreActionBar restore = new RestoreActionBar(this);
		
		// Without extras msisdn stays null and the action bar is left as is, yet the load below
		// still starts.
		if (extras != null) {
			int position = extras.getInt("section.number");
			msisdn = extras.getString("msisdn");
			restore.restore(position,msisdn);
			restore.showBackIcon();
		}
		
		// On recreation the saved list is shown without a new load. msisdn still comes from the
		// intent extras. If no list was saved (the load had not finished or had failed), the load
		// starts again.
		if (savedInstanceState != null && savedInstanceState.getParcelableArrayList(ARG_DETOURSERVICES) != null)
		{			
	        mobileProfileDetourDataList = savedInstanceState.getParcelableArrayList(ARG_DETOURSERVICES);
	        completeData(mobileProfileDetourDataList);        
		}
		else
		{
			// Loading animation, shown until completeData hides its enclosing loading layout.
			ImageView portaImage = (ImageView) findViewById(R.id.imageView_configuration_detour_loading);
		    portaImage.setBackgroundResource(R.drawable.frog_animation);
		    AnimationDrawable rocketAnimation = (AnimationDrawable) portaImage.getBackground();
		    rocketAnimation.start();

			// Must be set before the constructor runs, because AsyncRequest copies it into its
			// function field at creation.
			asyncFunction = LOAD_CONFIGURATIONS;
			asynchronous = new AsyncRequest();
	        asynchronous.execute();
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
		if( failure )
			showFailure();
		
		mTracker.setScreenName("DetourActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the user's current state
		super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("msisdn", msisdn);       
        // Null while a load is pending or after a failed one; onCreate then sees no list and loads
        // again.
        savedInstanceState.putParcelableArrayList(ARG_DETOURSERVICES, mobileProfileDetourDataList);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Holds the latest request, the load or a save. A save's progress dialog goes with the
		// screen.
		if( asynchronous != null ) {
			// cancel(true) interrupts the background work, and a cancelled AsyncTask never reaches
			// onPostExecute, so completeData is not called on a destroyed screen.
			asynchronous.cancel(true);
			// Only a save creates a progress dialog; a load leaves this null.
			if( asynchronous.progressDialog != null )
				asynchronous.progressDialog.dismiss();
		}
	}	

		
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // The action bar's home button just closes this screen.
        case android.R.id.home:
                this.finish();
                return true;
        default:
                return super.onOptionsItemSelected(item);
        }

}

	@Override
	public void onClick(View view) {
		// Switch and ToggleButton change their checked state before click listeners run, so
		// isChecked below already reflects this click.
		Switch switch_detour_CFNRC = (Switch) findViewById(R.id.switch_detour_CFNRC);
		Switch switch_detour_CFNRY = (Switch) findViewById(R.id.switch_detour_CFNRY);
		Switch switch_detour_CFB = (Switch) findViewById(R.id.switch_detour_CFB);

		ToggleButton toggle_15_seconds = (ToggleButton) findViewById(R.id.toggle_15_seconds);
		ToggleButton toggle_30_seconds = (ToggleButton) findViewById(R.id.toggle_30_seconds);
		
		// Without a loaded list there is nothing to change or save.
		if (mobileProfileDetourDataList == null)
			return;

		switch (view.getId()) {
		// Both cases copy both switches, so clicking either one writes the CFNRC and CFB entries.
		case R.id.switch_detour_CFNRC:
		case R.id.switch_detour_CFB:
			for (MobileProfileDetourData mobileProfileDetourData : mobileProfileDetourDataList)
			{
				if (mobileProfileDetourData.getKey().equals("CFNRC"))
				{
					mobileProfileDetourData.setActive(switch_detour_CFNRC.isChecked());
				}
				if (mobileProfileDetourData.getKey().equals("CFB"))
				{
					mobileProfileDetourData.setActive(switch_detour_CFB.isChecked());
				}
			}
			break;

		case R.id.switch_detour_CFNRY:
			for (MobileProfileDetourData mobileProfileDetourData : mobileProfileDetourDataList)
			{
				if (mobileProfileDetourData.getKey().equals("CFNRY"))
				{
					mobileProfileDetourData.setActive(switch_detour_CFNRY.isChecked());

		            // 15 if that toggle is checked, else 30, else 0 when CFNRY was just switched
		            // off. Switching it on with neither toggle checked falls to the last branch,
		            // which checks the 15 toggle and stores 15.
		            if (toggle_15_seconds.isChecked()) {
						mobileProfileDetourData.setTimeOut(TOGGLE_15_SECONDS);
		            } else if (toggle_30_seconds.isChecked()) {
						mobileProfileDetourData.setTimeOut(TOGGLE_30_SECONDS);
		            } else if (!switch_detour_CFNRY.isChecked())
		            {
						mobileProfileDetourData.setTimeOut(TOGGLE_0_SECONDS);
		            }
		            else
		            {
		            	toggle_15_seconds.setChecked(true);
		            	mobileProfileDetourData.setTimeOut(TOGGLE_15_SECONDS);
		            }
				}
			}
			break;

		case R.id.toggle_15_seconds:
			for (MobileProfileDetourData mobileProfileDetourData : mobileProfileDetourDataList)
			{
				if (mobileProfileDetourData.getKey().equals("CFNRY"))
				{
					// Any press makes CFNRY active with this timeout, even when the press unchecks
					// the toggle. Example: unchecking 15 still stores active with 15 while both
					// toggles show unchecked.
					mobileProfileDetourData.setActive(true);
					mobileProfileDetourData.setTimeOut(TOGGLE_15_SECONDS);
				}
			}
			// Keeps at most one timeout toggle checked.
			if (toggle_15_seconds.isChecked())
				toggle_30_seconds.setChecked(false);

			break;

		case R.id.toggle_30_seconds:
			for (MobileProfileDetourData mobileProfileDetourData : mobileProfileDetourDataList)
			{
				if (mobileProfileDetourData.getKey().equals("CFNRY"))
				{
					mobileProfileDetourData.setActive(true);
					mobileProfileDetourData.setTimeOut(TOGGLE_30_SECONDS);
				}
			}
			if (toggle_30_seconds.isChecked())
				toggle_15_seconds.setChecked(false);
			
			break;
		}

		// Every click sends the whole list, including one that leaves the values unchanged.
		asyncFunction = MANAGEMENT_CONFIGURATIONS;
		asynchronous = new AsyncRequest(mobileProfileDetourDataList);
        asynchronous.execute();
	}	

	
	/**
	 * Runs one load or one save off the UI thread, then refreshes the widgets through completeData
	 * on the UI thread.
	 */
	private class AsyncRequest extends AsyncTask<String, Void, ArrayList<MobileProfileDetourData>>{

		ProgressDialog progressDialog;
		/**
		 * Copied once at construction, so later changes to asyncFunction do not alter a request
		 * that is already running.
		 */
		final int function = asyncFunction;
		ArrayList<MobileProfileDetourData> mobileProfileDetourData = new ArrayList<MobileProfileDetourData>();
		
		public AsyncRequest(){
		}
		
		public AsyncRequest(ArrayList<MobileProfileDetourData> mobileProfileDetourData){
			this.mobileProfileDetourData = mobileProfileDetourData;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			
			// A load runs behind the loading animation, so only a save shows a dialog.
			if( function != LOAD_CONFIGURATIONS ){
				progressDialog = new ProgressDialog(DetourActivity.this);
	    		progressDialog.setMessage(getString(R.string.detour_upload_changes));
	    		progressDialog.show();
			}
		}
		
		@Override
		protected ArrayList<MobileProfileDetourData> doInBackground(String... urls) {
			RemoteAccountService remoteAccountService = new RemoteAccountService();
			
			switch(function){
				// Obtener la configuración de desvíos
				case LOAD_CONFIGURATIONS:
					try {
						//usar msisdn
			            mobileProfileDetourDataList = remoteAccountService.getCustomerProfileDetourData(msisdn);
			        } catch (XmlPullParserException e) {
						// The empty message only wakes the handler, which calls showFailure on the
						// UI thread.
						handler.sendMessage(new Message());
						failure = true;
					} catch (IOException e) {
						handler.sendMessage(new Message());
						failure = true;
					}
					break;
				case MANAGEMENT_CONFIGURATIONS:
				// Guardar la configuración de desvíos
					try {
						
						for (MobileProfileDetourData mobileProfileDetourDataItem : mobileProfileDetourDataList)
						{
							if (mobileProfileDetourDataItem.getKey().equals("CFNRC"))
							{
								String s_CFNRC_active = String.valueOf(mobileProfileDetourDataItem.getActive());
							}
							if (mobileProfileDetourDataItem.getKey().equals("CFB"))
							{
								String s_CFB_active = String.valueOf(mobileProfileDetourDataItem.getActive());
							}
						}
						
				        // Sends the activity's current list, which onClick has already updated.
				        remoteAccountService.setCustomerProfileDetourData(msisdn, mobileProfileDetourDataList);
			        } catch (XmlPullParserException e) {					
						handler.sendMessage(new Message());
						failure = true;
					} catch (IOException e) {
						handler.sendMessage(new Message());
						failure = true;
					}
					catch (Exception e) {
						handler.sendMessage(new Message());
						failure = true;
					}
					break;
			}		
			
			// After a failed load this is null. After a failed save it is the locally edited list,
			// so the widgets keep the user's changes.
			return mobileProfileDetourDataList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<MobileProfileDetourData> detourData) {
			super.onPostExecute(detourData);
					
			switch(function){
				case MANAGEMENT_CONFIGURATIONS:
					// Closes the dialog opened in onPreExecute for a save.
					progressDialog.dismiss();
					break;
			}
			
			completeData(detourData);
		}
		
	}


	private void showFailure(){
		RelativeLayout relativeLayout_configuration_detour_failure = (RelativeLayout) findViewById(R.id.relativeLayout_configuration_detour_failure);
		relativeLayout_configuration_detour_failure.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Makes detourData the current list and mirrors it into the widgets. Switches start off, then
	 * each entry sets its own. For CFNRY the toggles are enabled only while active and are checked
	 * by timeout. Example: active with timeout 30 leaves both toggles enabled, 30 checked and 15
	 * unchecked. Any other timeout leaves the toggle states as they were.
	 */
	private void completeData(ArrayList<MobileProfileDetourData> detourData){
		this.mobileProfileDetourDataList = detourData;
		
		Switch switch_detour_CFNRC = (Switch) findViewById(R.id.switch_detour_CFNRC);
		Switch switch_detour_CFNRY = (Switch) findViewById(R.id.switch_detour_CFNRY);
		Switch switch_detour_CFB = (Switch) findViewById(R.id.switch_detour_CFB);

		ToggleButton toggle_15_seconds = (ToggleButton) findViewById(R.id.toggle_15_seconds);
		ToggleButton toggle_30_seconds = (ToggleButton) findViewById(R.id.toggle_30_seconds);
		
		// Reset first, so a key missing from the list, or a null list, shows as off.
		switch_detour_CFNRC.setChecked(false);
		switch_detour_CFNRY.setChecked(false);
		switch_detour_CFB.setChecked(false);
		
		// La lista no existe si la carga ha fallado
		if (detourData != null)
		{
			for (MobileProfileDetourData mobileProfileDetourDataItem : detourData)
			{
				if (mobileProfileDetourDataItem.getKey().equals("CFNRC"))
				{
					switch_detour_CFNRC.setChecked(mobileProfileDetourDataItem.getActive());
				}

				if (mobileProfileDetourDataItem.getKey().equals("CFNRY"))
				{
					switch_detour_CFNRY.setChecked(mobileProfileDetourDataItem.getActive());
					toggle_15_seconds.setEnabled(mobileProfileDetourDataItem.getActive());
					toggle_30_seconds.setEnabled(mobileProfileDetourDataItem.getActive());

					if (mobileProfileDetourDataItem.getActive())
					{
						if (mobileProfileDetourDataItem.getTimeOut() == TOGGLE_15_SECONDS)
						{
							toggle_15_seconds.setChecked(true);
							toggle_30_seconds.setChecked(false);
						}
						if (mobileProfileDetourDataItem.getTimeOut() == TOGGLE_30_SECONDS)
						{
							toggle_15_seconds.setChecked(false);
							toggle_30_seconds.setChecked(true);
						}
					}
				}
				if (mobileProfileDetourDataItem.getKey().equals("CFB"))
				{
					switch_detour_CFB.setChecked(mobileProfileDetourDataItem.getActive());
				}
			}
		}
		
		//Codigo que se ejecuta al mostrar la configuración para gestionar el Switch CFNRY
		switch_detour_CFNRY.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ToggleButton toggle_15_seconds = (ToggleButton) findViewById(R.id.toggle_15_seconds);
				ToggleButton toggle_30_seconds = (ToggleButton) findViewById(R.id.toggle_30_seconds);
				toggle_15_seconds.setEnabled(isChecked);
				toggle_30_seconds.setEnabled(isChecked);
			}	
	    });
		
		RelativeLayout relativeLayout_configuration_detour_loading = (RelativeLayout) findViewById(R.id.relativeLayout_configuration_detour_loading);
		// INVISIBLE hides the loading view but keeps its space; it runs whether or not any data
		// arrived.
		relativeLayout_configuration_detour_loading.setVisibility(View.INVISIBLE);
	}
}
