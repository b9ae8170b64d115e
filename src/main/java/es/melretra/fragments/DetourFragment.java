package es.melretra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.webservices.RemoteAccountService;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Show information about current detour activations and allows to activate new detours programmatically.
 * <p/>
 * Activities containing this fragment must implement the 
 * {@link OnHeadlineSelectedListener} interface.
 * <p/>
 */
public class DetourFragment extends Fragment implements View.OnClickListener {
	/** Control variable for the asynchronous task load detour data. */
	private static final int LOAD_DETOUR = 0;
	
	/** Control variable for the asynchronous task activate detour data. */
	private static final int ACTIVATE_DETOUR = 1;
	
	/** Control variable for the asynchronous task deactivate detour data. */
	private static final int DEACTIVATE_DETOUR = 2;
	
	/** Argument for the detour list. */
	private static final String ARG_DETOUR = "detourList";
	
	/** Argument to identify if the detour is on. */
	private static final String ARG_ABLE_TO_DETOUR = "ARG_ableToDetour";
	
	/** Activity for backing call. Get data from the parent. */
	private OnHeadlineSelectedListener mCallback;

	/** Google Analytics app tracker. */
	private Tracker mTracker;
	
	private static final int REQUEST_CODE_DETOUR = 1;

	/** Current detour number, empty when no detour is active. */
	private String detourNumber;
	
	/** Whether a new detour can be activated (no detour is active), as the screen first shows. */
	private boolean ableToDetour = true;
	
	/** Msisdn. */
	private String msisdn;
	
	/** Asynchronous request. */
	private AsyncRequest asynchronous;
	
	/** Function called by the asynchronous request exchange: 
	 * {@link #LOAD_DETOUR} for read detour data; 
	 * {@link #ACTIVATE_DETOUR} for activate a detour; 
	 * {@link #DEACTIVATE_DETOUR} for deactivate the detour. 
	 * */
	private int asyncFunction;
	
	/** Flag to show the failure. */
	private boolean failure = false;
	
	/** Message information handler. */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		// The handler is built on the thread that creates the fragment, so messages sent from
		// doInBackground run showFailure on that thread rather than on the worker.
		@Override
		public void handleMessage(Message msg) {
			switch (asyncFunction) {
				case LOAD_DETOUR:
					showFailure();
					break;
				default:
					showFailure();
			}
		}
	};
	
	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface OnHeadlineSelectedListener {
		/**
		 * Callback for when an item has been selected.
		 * 
		 * @param sectionNumber The number of the selected section.
		 */
		public void onSectionAttached(int sectionNumber);
		
		/**
		 * Makes a request to change the main display in the main interface.
		 *
		 * @param mode Operational mode.
		 */
		public void selectFragment(int mode);
	}

	/**
	 * Use this factory method to create a new instance of this fragment using the provided
	 * parameters.
	 *
	 * @param msisdn Msisdn of the card.
	 * @param sectionNumber Position in the main menu.
	 * @return A new instance of fragment DetourFragment.
	 */
	public static DetourFragment newInstance(String msisdn, int sectionNumber) {
		DetourFragment fragment = new DetourFragment();
		
		Bundle args = new Bundle();
		args.putString("msisdn", msisdn);
		args.putInt("section.number", sectionNumber);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallback = (OnHeadlineSelectedListener) activity;
		
		mCallback.onSectionAttached(getArguments().getInt("section.number"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retain this fragment across configuration changes
		setRetainInstance(true);
		
		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_detour, container, false);
		// The listener is attached to the inflated view here; the other views are later looked up
		// through the activity.
		Button buttonDetour = (Button) view.findViewById(R.id.button_detour);
		
		buttonDetour.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The animation stays running until completeData hides the loading layout.
		ImageView myImageView = (ImageView)getActivity().findViewById(R.id.imageView_detour_loading);	
	    myImageView.setBackgroundResource(R.drawable.frog_animation);
	    AnimationDrawable myFrogAnimation = (AnimationDrawable) myImageView.getBackground();
	    myFrogAnimation.start();
		
		if (getArguments() != null) {
			msisdn = getArguments().getString("msisdn");
			
			// With saved state the detour is restored without a network call, unless it was saved
			// before any answer (null) and this instance has no request of its own, as after the
			// process was killed. Otherwise the load request starts. Without arguments neither
			// happens, and the loading layout stays visible.
			if (savedInstanceState != null && (asynchronous != null || savedInstanceState.getString(ARG_DETOUR) != null)) {
				detourNumber = savedInstanceState.getString(ARG_DETOUR);
				ableToDetour = savedInstanceState.getBoolean(ARG_ABLE_TO_DETOUR);
				completeData(detourNumber);
			} else {
				asyncFunction = LOAD_DETOUR;
				asynchronous = new AsyncRequest();
				asynchronous.execute();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (failure) {
			showFailure();
		}
		
		mTracker.setScreenName("DetourFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
	    outState.putString("msisdn", msisdn);
	    // These keys must match the ones read in onViewCreated.
	    outState.putString(ARG_DETOUR, detourNumber); 
	    outState.putBoolean(ARG_ABLE_TO_DETOUR, ableToDetour);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    if (asynchronous != null) {
	        // asynchronous holds the latest task: the load, or an activate or deactivate request.
	        asynchronous.cancel(true);	
	    }
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.button_detour:
			// ableToDetour decides the button's meaning: activate with the typed number, or
			// deactivate the current one.
			if (ableToDetour) {
				EditText editTextdetour = (EditText)getActivity().findViewById(R.id.editText_detour_detourNumber);
				String detourNumber = editTextdetour.getText().toString();
				
				// asyncFunction must be set before the task is built, because the task keeps its own
				// copy of it for every callback.
				asyncFunction = ACTIVATE_DETOUR;
				asynchronous = new AsyncRequest();
				asynchronous.execute(detourNumber);
			} else {
				asyncFunction = DEACTIVATE_DETOUR;
				asynchronous = new AsyncRequest();
				asynchronous.execute();
			}
			break;
		}
	}

	/** Shows a failure message. */
	private void showFailure() {
		// Without a view (the screen was left) there is nothing to show it on.
		if (getView() != null)
			((RelativeLayout) getView().findViewById(R.id.relativeLayout_detour_failure)).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fills the view with the detour data and hides the loading layout.
	 * @param detourNumber Current detour number, or null when there is none.
	 */
	private void completeData(String detourNumber) {
		// Null becomes empty, so the isEmpty check below and the saved state never hold null.
		if (detourNumber == null) {
	    	detourNumber = "";
	    }
	    
	    this.detourNumber = detourNumber;
	    TextView textViewTitle = (TextView) getActivity().findViewById(R.id.textView_detour_title);
		Button buttonDetour = (Button) getActivity().findViewById(R.id.button_detour);
		
		// The view is first reset to the activate state and switched to the deactivate state only
		// when a number is present.
		buttonDetour.setText(getString(R.string.detour_activate));
	    EditText editTextdetourNumber = (EditText)getActivity().findViewById(R.id.editText_detour_detourNumber);
	    editTextdetourNumber.setVisibility(View.VISIBLE);
		
		((TextView) getActivity().findViewById(R.id.textView_detour_detour)).setText("");

	    if (getView() != null && !detourNumber.isEmpty()) {
		    TextView textViewDetourNumber = (TextView) getActivity().findViewById(R.id.textView_detour_detour);
		
			textViewDetourNumber.setText(detourNumber);
			textViewTitle.setText(getString(R.string.detour_title_activate));
		    buttonDetour.setText(getString(R.string.detour_deActivate));
		    editTextdetourNumber.setVisibility(View.GONE);
	    }
	    // The loading layout is hidden on every path, including after a failed load, which then
	    // shows the activate state.
	    RelativeLayout RelativeLayoutLoading = (RelativeLayout) getView().findViewById(R.id.relativeLayout_detour_loading);
	    RelativeLayoutLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * This class makes a connection to the server in the background, and is called when the form button is pressed.
	 * Displays an animation of progress to avoid interference UX.
	 * @see AsyncTask
	 */
	private class AsyncRequest extends AsyncTask<String, Void, Object> {
		ProgressDialog progressDialog;
		/** This task's function, so a later task changing the fragment's field does not change it. */
		final int asyncFunction = DetourFragment.this.asyncFunction;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				
			// Loading shows no dialog because the animated loading layout already covers it.
			if (asyncFunction != LOAD_DETOUR) {
				if (asyncFunction == ACTIVATE_DETOUR) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage(getString(R.string.detour_activating));
					progressDialog.show();
				} 
				if (asyncFunction == DEACTIVATE_DETOUR) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage(getString(R.string.detour_deactivating));
					progressDialog.show();
				} 
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			RemoteAccountService remoteAccountService = new RemoteAccountService();
			
			Object result = null;
		    switch(asyncFunction) {			    
		        case LOAD_DETOUR:
		        	try {
						result = remoteAccountService.getDetourService(msisdn);
						detourNumber = (String) result;
						// An empty detour number means none is active, so a new one may be
						// activated.
						ableToDetour = detourNumber.isEmpty();
					} catch (XmlPullParserException e) {
						// Sets failure so onResume shows the failure layout again later.
						handler.sendMessage(new Message());
						failure = true;
					} catch (IOException e) {
						handler.sendMessage(new Message());
						failure = true;
					}					    				            
		        	        	
		        	break;
		        case ACTIVATE_DETOUR:
		        	// The fields change only when the service made the change; otherwise the
		        	// failure is shown and onPostExecute renders the state as it was.
		        	result = remoteAccountService.setDetourService(msisdn, params[0], true);
		        	if ((Boolean) result) {
		        		detourNumber = params[0];
		        		ableToDetour = false;
		        	} else {
		        		handler.sendMessage(new Message());
		        	}
		        	break;	    
		    	case DEACTIVATE_DETOUR:
		    		result = remoteAccountService.setDetourService(msisdn, "", false);
		    		if ((Boolean) result) {
		    			detourNumber = "";
		    			ableToDetour = true;
		    		} else {
		    			handler.sendMessage(new Message());
		    		}

		    		break;
				default:
					break;
		    }				   			    
		    
		    return result;

		}
		
		@Override
		protected void onPostExecute(Object onPostExecuteData) {
			super.onPostExecute(onPostExecuteData);
			
			switch (asyncFunction) {
				case LOAD_DETOUR:
					break;
				case ACTIVATE_DETOUR:
				case DEACTIVATE_DETOUR:
					// Only activate and deactivate created a dialog in onPreExecute, so only they
					// dismiss one.
					progressDialog.dismiss();
					break;
			}

			completeData(detourNumber);
		}
	}
}
