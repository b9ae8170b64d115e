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
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.LineData;
import es.melretra.utils.ChangeLocale;
import es.melretra.utils.RestoreActionBar;
import es.melretra.webservices.CustomerService;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MyLineActivity extends ActionBarActivity {
	
	public final static String 	ARG_LINEDATA	= "lineData";

	// Object to store the specific tracker
	private Tracker mTracker;

	/**
	 * Async request to get my line data
	 */
	private AsyncRequest asynchronous;

	/**
	 * LineData bean to store the information necessary to show this screen
	 */
	private LineData lineData;
	
	/**
	 * Handler to get notified when an error occurs in the asynchronous request
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
	       @Override
	       public void handleMessage(Message msg) {
	    	   showFailure();
	    	}
		};
		
	/**
	 * Current user's MSISDN
	 */
	private String msisdn;
	
	private boolean failure	= false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// [START shared_tracker]
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // [END shared_tracker]
        // [START active_advertising_identifiers]
        // Enable Advertising Features
        mTracker.enableAdvertisingIdCollection(true);
        // [END active_advertising_identifiers]
		SharedPreferences sharedPreferences = getSharedPreferences("HitsPreferences", MODE_PRIVATE);
		String locale = sharedPreferences.getString("PREF_LOCALE", this.getResources().getConfiguration().locale.getLanguage());
        ChangeLocale changeLocale = new ChangeLocale(this);
        //Change locale
        changeLocale.change(locale);
		setContentView(R.layout.activity_configuration_my_line);
		
		//Recuperamos el bundle que necesitamos
		Bundle extras = getIntent().getExtras();
		
		//Obtenemos la action bar para cambiar el titulo
		RestoreActionBar restoreActionBar = new RestoreActionBar(this);
		
		//Cambiamos el titulo de la action bar
		if(extras != null) {
			int sectionNumber = extras.getInt("section.number");
			msisdn			  = extras.getString("msisdn");
			restoreActionBar.restore(sectionNumber, msisdn);
			restoreActionBar.showBackIcon();
		}
		
		
		
		// Without saved line data (the request had not finished or had failed) the load starts again
		if(savedInstanceState != null && savedInstanceState.getParcelable(ARG_LINEDATA) != null){
			
			// Get the line data model object
			lineData = savedInstanceState.getParcelable(ARG_LINEDATA);
			
			// Complete the fields for the user to see it
			completeData(lineData);
			
		} else {
			//Realizar la primera carga de la informacion de la linea
			
			//Show loading
			//Parse the imageView to animate
            ImageView rocketImage = (ImageView) findViewById(R.id.imageView_configuration_my_line_loading);

            rocketImage.setBackgroundResource(R.drawable.frog_animation);

            // Get the background, which has been compiled to an AnimationDrawable object.
            AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();

            // Start the animation (looped playback by default).
            rocketAnimation.start();
			
			//Inicializar la carga asincrona
			asynchronous = new AsyncRequest();
			
			//Launch
			asynchronous.execute();
		}
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		
		if(failure) {
			showFailure();
		}

		// [START screen_view_hit]
		mTracker.setScreenName("MyLineActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// [END screen_view_hit]
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("msisdn", msisdn);
        
        // Store it in the instance state to avoid more calls to web service
        savedInstanceState.putParcelable(ARG_LINEDATA, lineData);
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(asynchronous != null){
			asynchronous.cancel(true);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
        	case android.R.id.home:
        		finish();
        		return true;
        	default:
        		return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Private method that shows the failure layout in case an error occurs
	 */
	private void showFailure() {
		
		RelativeLayout failureLayout = (RelativeLayout)findViewById(R.id.relativeLayout_configuration_my_line_failure);
		failureLayout.setVisibility(View.VISIBLE);
		
	}
	
	private void completeData(LineData lineData){
		
		// Store the method argument into the internal lineData
		this.lineData = lineData;
		
		//Comprobamos que hemos obtenido respuesta del
		//servicio web
		if(lineData != null){
			TextView puk = (TextView) findViewById(R.id.textView_my_line_puk);
			puk.setText(lineData.getPuk());
			
			TextView icc = (TextView) findViewById(R.id.textView_my_line_icc);
			icc.setText(lineData.getIcc());
			
			TextView brand = (TextView) findViewById(R.id.textView_my_line_brand);
			brand.setText(lineData.getBrand());
			
			TextView model = (TextView) findViewById(R.id.textView_my_line_model);
			model.setText(lineData.getModel());
			
			TextView imei = (TextView) findViewById(R.id.textView_my_line_imei);
			imei.setText(lineData.getImei());
			
			//Ocultar el cargando
			RelativeLayout loadingLayout = (RelativeLayout)findViewById(R.id.relativeLayout_configuration_my_line_loading);
			loadingLayout.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * An asynchronous task to get the data to show when the service doesn't fail
	 */
	private class AsyncRequest extends AsyncTask<String, Void, LineData>{
		
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected LineData doInBackground(String... params) {
			LineData lineData = null;
			
			CustomerService customerService = new CustomerService();
			
			try {
				
				Thread.sleep(5000);
				
				lineData = customerService.getMyLineData(msisdn);
				
			} catch (XmlPullParserException e) {
				
				handler.sendMessage(new Message());
				failure = true;
			} catch (IOException e) {
				
				handler.sendMessage(new Message());
				failure = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return lineData;
		}
		
		@Override
		protected void onPostExecute(LineData lineData){
			
			super.onPostExecute(lineData);
			
			completeData(lineData);
			
		}
		
	}
	
}
