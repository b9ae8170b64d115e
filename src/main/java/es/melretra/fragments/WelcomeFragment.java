/*
 * Builds the welcome screen for one phone line: it shows the balance in one of three layouts and,
 * on large screens, a six-month voice, GPRS or SMS consumption chart. On a first start,
 * onViewCreated launches an AsyncRequest, which calls the customer, bond or top-up, balance and
 * event-summary services in the background. onPostExecute then hands the results to completeData,
 * which sorts them into fields, inflates a balance layout and draws the chart. A failure on the
 * worker thread reaches the UI thread through the Handler and leaves the failure flag set for
 * onResume. Fetched data is stored in the saved-state Bundle, and setRetainInstance keeps the
 * instance, its flags and a running task across activity recreation.
 */
package es.melretra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.paypal.android.sdk.payments.PayPalService;

import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.AutomaticTopUpSubscriptionData;
import es.melretra.dto.BalanceData;
import es.melretra.dto.CustomerData;
import es.melretra.dto.CustomerServicesData;
import es.melretra.dto.EventSummaryData;
import es.melretra.dto.EventSummaryItemData;
import es.melretra.dto.PrepayBondItemData;
import es.melretra.utils.SeveralUtils;
import es.melretra.webservices.AutomaticTopUpService;
import es.melretra.webservices.CustomerService;
import es.melretra.webservices.EventSummaryService;
import es.melretra.webservices.PrepayBondService;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The host activity must implement OnHeadlineSelectedListener; onAttach casts to it without a
 * check, and the balance layouts use it to switch sections.
 */
public class WelcomeFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Keys for the fetched data in the saved-state Bundle, written by onSaveInstanceState and read
	 * back by onViewCreated. The msisdn and section number use literal keys instead, shared by
	 * newInstance, onAttach and onSaveInstanceState.
	 */
	private static final String ARG_CUSTOMER_DATA = "customerData";
	private static final String ARG_CUSTOMER_SERVICES_DATA = "customerServicesData";
	private static final String ARG_BALANCE_DATA = "balanceData";
	private static final String ARG_AUTOMATIC_TOP_UP_SUBSCRIPTION_DATA = "automaticTopUpSubscriptionData";
	private static final String ARG_PREPAY_BOND_ITEM_DATA_ARRAY = "prepayBondItemDataArray";
	private static final String ARG_EVENT_SUMMARY_DATA_ARRAY = "eventSummaryDataArray";
	/**
	 * Saved as true when the last fetch failed or was still running, so a new instance knows the
	 * saved data cannot be used and must be fetched again.
	 */
	private static final String ARG_DATA_INCOMPLETE = "dataIncomplete";
	
	/**
	 * Chart selectors passed to completeChart by onClick and completeData. The bar arrays in
	 * findBalancePrepayBondBundle use a different order: voice 0, GPRS 1, SMS 2.
	 */
	private final int DATA_DETAIL_GPRS = 0;
	private final int DATA_DETAIL_SMS = 1;
	private final int DATA_DETAIL_VOICE = 2;
	

	/**
	 * Set in onAttach. It reports the section number and is used by the info and top-up listeners
	 * to switch to another section.
	 */
	private OnHeadlineSelectedListener mCallback;
	
	// Fragment's data
	private String msisdn;
	/**
	 * Each of these fields is written by doInBackground on the worker thread, by completeData, or
	 * from the saved Bundle in onViewCreated.
	 */
	private CustomerData customerData;
	private CustomerServicesData customerServicesData;
	private BalanceData balanceData;
	private ArrayList<PrepayBondItemData> prepayBondItemDataArray;
	private ArrayList<EventSummaryData> eventSummaryDataArray;
	private AutomaticTopUpSubscriptionData automaticTopUpSubscriptionData;
	
	// FLAGS asynk and failure
	private boolean asynkIsRunnig;
	/**
	 * Set by doInBackground when a service call throws. Together with asynkIsRunnig, which is set
	 * in onPreExecute and cleared in onPostExecute, it decides ARG_DATA_INCOMPLETE, whether
	 * onViewCreated restores data, and whether onPostExecute and onResume show data or the failure
	 * layout.
	 */
	private boolean failure;
	

	
	// Track google analytics
	private Tracker mTracker;
	
	
	/**
	 * Handler() binds to the Looper of the thread that builds the fragment. A message sent from
	 * doInBackground therefore runs showFailure on that thread instead of the worker thread. The
	 * message content is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() { 
        @Override 
        public void handleMessage(final Message msg) { 
        	showFailure();
        }
    };
	
	// Required empty public constructor
	public WelcomeFragment() {
		// Starts with no data and both flags cleared, so onSaveInstanceState on a new instance
		// reports the data as complete but empty.
		balanceData = null;
		prepayBondItemDataArray = null;
		eventSummaryDataArray = null;	
		asynkIsRunnig = false;
		failure = false;
	}

	/**
	 * The msisdn and section number travel in the arguments Bundle. onAttach reads
	 * "section.number" and onViewCreated reads "msisdn", so instances built without this method
	 * have neither.
	 */
	public static WelcomeFragment newInstance(String msisdn, int sectionNumber) {
		WelcomeFragment fragment = new WelcomeFragment();
		
		// Supply MSISDN and sectionNumber as an arguments.
        Bundle args = new Bundle();
        args.putString("msisdn", msisdn);
        args.putInt("section.number", sectionNumber);
        fragment.setArguments(args);
        
        return fragment;
	}
	
	@Override
	public void onAttach (Activity activity){
		super.onAttach(activity);
		
        // Throws ClassCastException if the activity does not implement the listener. The next line
        // also requires the arguments set by newInstance.
        mCallback = (OnHeadlineSelectedListener) activity;
        
        // Get number section
        mCallback.onSectionAttached(getArguments().getInt("section.number"));
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Because setRetainInstance(true) is set here, this method runs once per instance and not
		// on each rotation, so the tracker below is fetched only once.
		super.onCreate(savedInstanceState);
		
		// Retain Instance
		this.setRetainInstance(true);
		
		// Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
        View myInflatedView = inflater.inflate(R.layout.fragment_welcome, container, false);
        
        // The chart buttons get their listeners only on big screens, and completeData draws the
        // chart only in the same case.
        boolean isThisScreenBigEnough = SeveralUtils.isBigScreen(getActivity());
        if(isThisScreenBigEnough){
        	myInflatedView.findViewById(R.id.button_welcome_chart_voice).setOnClickListener(this);
        	myInflatedView.findViewById(R.id.button_welcome_chart_gprs).setOnClickListener(this);
        	myInflatedView.findViewById(R.id.button_welcome_chart_sms).setOnClickListener(this);
        }
        
        return myInflatedView;
    }
	
	@Override
	public void onViewCreated (View view, @Nullable Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		// LoadingLoader 
        ImageView img = (ImageView) getActivity().findViewById(R.id.imageView_welcome_loading);
        // The frog animation runs until hideLoading hides the loading layout, which happens after
        // the chart is drawn or, on small screens, after the balance is shown.
        img.setBackgroundResource(R.drawable.frog_animation);
        AnimationDrawable rocketAnimation = (AnimationDrawable) img.getBackground();
        rocketAnimation.start();
		
		// Get Arguments
        if(getArguments() != null){
        	// The msisdn is the only input the background services receive.
        	msisdn = getArguments().getString("msisdn");
        
	        // Get Saved Data
	        if (savedInstanceState == null || (asynchronous == null && savedInstanceState.getBoolean(ARG_DATA_INCOMPLETE))) {
	        	// A request starts when there is no saved state, or when a new instance (the
	        	// process was killed) finds that the saved fetch had failed or not finished. On
	        	// recreation, data is restored only if the last fetch finished without failure. If
	        	// it is still running, its onPostExecute fills the new view; if it failed, onResume
	        	// shows the failure layout.
	        	asynchronous = new AsyncRequest();
				asynchronous.execute();
	        } else if(!failure && !asynkIsRunnig){
	        	
	        	// Data
	        	customerData = savedInstanceState.getParcelable(ARG_CUSTOMER_DATA);
	        	customerServicesData = savedInstanceState.getParcelable(ARG_CUSTOMER_SERVICES_DATA);
	        	balanceData = savedInstanceState.getParcelable(ARG_BALANCE_DATA);
	        	prepayBondItemDataArray = savedInstanceState.getParcelableArrayList(ARG_PREPAY_BOND_ITEM_DATA_ARRAY);
	        	eventSummaryDataArray = savedInstanceState.getParcelableArrayList(ARG_EVENT_SUMMARY_DATA_ARRAY);
	        	automaticTopUpSubscriptionData = savedInstanceState.getParcelable(ARG_AUTOMATIC_TOP_UP_SUBSCRIPTION_DATA);
	        	
	        	
	        	// Generate a List ArrayList with the complete data
	    		ArrayList arrayListResponse = new ArrayList();
	    		// Builds a list with the same contents that doInBackground returns, so
	    		// completeData can handle both paths. Null entries fail every instanceof test and
	    		// are skipped, and the fields already hold these values.
	    		arrayListResponse.add(customerData);
	    		arrayListResponse.add(customerServicesData);
	    		arrayListResponse.add(balanceData);
	    		arrayListResponse.add(prepayBondItemDataArray);
	    		arrayListResponse.add(eventSummaryDataArray);
	    		arrayListResponse.add(automaticTopUpSubscriptionData);
	    		
	    		// completeData reads customerData and customerServicesData without null checks, so
	    		// the saved data must include both.
	    		completeData(arrayListResponse);
	        	
	        }
        }
	}
	
	@Override 
	public void onResume(){
		super.onResume();
		
		// Needed because a failure can be flagged while no view exists, or before rotation. A
		// retained instance keeps the flag, and this shows the failure layout in the new view.
		if(failure){
			showFailure();
		}
		
		// Sends one screen-view hit to Google Analytics on each resume.
		mTracker.setScreenName("WelcomeFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("msisdn", msisdn);
		
		// Data
		outState.putParcelable(ARG_CUSTOMER_DATA, customerData);
		outState.putParcelable(ARG_CUSTOMER_SERVICES_DATA, customerServicesData);
		outState.putParcelable(ARG_BALANCE_DATA, balanceData);
		outState.putParcelableArrayList(ARG_PREPAY_BOND_ITEM_DATA_ARRAY, prepayBondItemDataArray);
		outState.putParcelableArrayList(ARG_EVENT_SUMMARY_DATA_ARRAY, eventSummaryDataArray);
		outState.putParcelable(ARG_AUTOMATIC_TOP_UP_SUBSCRIPTION_DATA, automaticTopUpSubscriptionData);
		// Example: a rotation while the request runs saves true, so if the process is later
		// killed, the new instance starts a new fetch instead of showing partial data.
		outState.putBoolean(ARG_DATA_INCOMPLETE, failure || asynkIsRunnig);

		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy(){
		// Stops the PayPal SDK service for this activity whenever the fragment is destroyed.
		super.onDestroy();
		
		//Stop service when done
		getActivity().stopService(new Intent(getActivity(), PayPalService.class));
		
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so completeData does
		// not run after destruction. The true argument also interrupts the worker thread.
		if(asynchronous != null)
			asynchronous.cancel(true);
		
	}
	
	// Detect Click 
	@Override
	public void onClick(View v) {
	    // Only the three chart buttons are registered, and only on big screens. Each click redraws
	    // the whole chart for that type.
	    switch (v.getId()) {
		    case R.id.button_welcome_chart_voice:
		    	completeChart(DATA_DETAIL_VOICE);
		    	break;
		    case R.id.button_welcome_chart_gprs:
		    	completeChart(DATA_DETAIL_GPRS);
		    	break;
		    case R.id.button_welcome_chart_sms:
		    	completeChart(DATA_DETAIL_SMS);
		    	break;
		    default:
		    	break;
	    }
	}
	
	
	// Container Activity
	public interface OnHeadlineSelectedListener {
        /**
         * onSectionAttached receives the section number from newInstance. selectFragment receives
         * MainActivity section constants such as FRAGMENT_TOP_UP.
         */
        public void onSectionAttached(int sectionNumber);
        public void selectFragment(int position);
    }
	
	// AsyncTask
	private AsyncRequest asynchronous;
	/**
	 * Runs the service calls on a worker thread and returns a heterogeneous list whose entries
	 * completeData tells apart by type. The instance is stored in asynchronous so onDestroy can
	 * cancel it and onViewCreated can tell that a fetch already exists.
	 */
	private class AsyncRequest extends AsyncTask<Void, Void, ArrayList>{
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the flag is set before
            // any saved state can be written.
            asynkIsRunnig = true;
        }
		
		@Override
		protected ArrayList doInBackground(Void... params) {
			// Each result is stored both in its field and in the list. The fields already hold the
			// data even if the list is later ignored.
			ArrayList arrayListResponse = new ArrayList();
			CustomerService customerService = new CustomerService();
			EventSummaryService eventSummaryService = new EventSummaryService();
			PrepayBondService prepayBondService = new PrepayBondService();
			AutomaticTopUpService automaticTopUpService = new AutomaticTopUpService();
			

			try {
				customerData = customerService.getCustomerData(msisdn);
				arrayListResponse.add(customerData);
				
				customerServicesData = customerService.findCustomerServices(msisdn);
				arrayListResponse.add(customerServicesData);
				
				// Bond lines get only the bond list and other lines with a subscription get only
				// the subscription. completeData chooses the balance layout with the same checks
				// in the same order.
				if(customerServicesData.isHasPrepayBondBundle()){
					prepayBondItemDataArray = prepayBondService.getPrepayBondBundleList(msisdn);
					arrayListResponse.add(prepayBondItemDataArray);
				}
				else if(customerServicesData.isHasAutomaticTopUpSubscription()){
					automaticTopUpSubscriptionData = automaticTopUpService.findAutomaticTopUpSubscription(msisdn);
					arrayListResponse.add(automaticTopUpSubscriptionData);
				}
				
				balanceData = customerService.getBalance(msisdn);
				arrayListResponse.add(balanceData);
				
				eventSummaryDataArray = eventSummaryService.getHistoricEventSummary(msisdn);
				arrayListResponse.add(eventSummaryDataArray);

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// The first service that throws ends the sequence. The calls after it are skipped,
				// and the list returned holds only the results fetched so far.
				handler.sendMessage(new Message());
				failure = true;
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendMessage(new Message());
				failure = true;
			}
	       
			// On failure, the partial list is still returned, but onPostExecute ignores it because
			// failure is set before this return.
			return arrayListResponse;
		}
		
		@Override
	    protected void onPostExecute(ArrayList data) {
			super.onPostExecute(data);
			
			// Cleared before completeData runs, so a state save after this point treats the data
			// as complete unless failure is set.
			asynkIsRunnig = false;
			if(!failure){
		        completeData(data);
			}

	    }

	}
	
	// UI Information and Fragment's data
	private void showFailure(){
		// The view may be gone when the Handler message or onResume arrives. In that case nothing
		// is shown here, and onResume shows the failure once a view exists.
		if(getView() != null){
			RelativeLayout relativeLayout_welcome_failure = (RelativeLayout) getView().findViewById(R.id.relativeLayout_welcome_failure);
			relativeLayout_welcome_failure.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Copies each list entry into its field by runtime type, then shows the balance layout that
	 * matches the line's services and either draws the voice chart or only hides the loader.
	 * customerData and customerServicesData must be set, since both are dereferenced without
	 * checks.
	 */
	@SuppressWarnings("unchecked")
	private void completeData(ArrayList data){
		
		// Init "flag" variables
		boolean isRegulatory = false;
		
		// Separate data into the fragment's fields
		for(Object dataObject : data){
			
			// The order of the entries does not matter. A null entry matches no branch, so its
			// field keeps the value it already had.
			if(dataObject instanceof CustomerData){
				customerData = (CustomerData) dataObject;
			}
			else if(dataObject instanceof CustomerServicesData){
				customerServicesData = (CustomerServicesData) dataObject;
			}
			else if(dataObject instanceof AutomaticTopUpSubscriptionData){
				automaticTopUpSubscriptionData = (AutomaticTopUpSubscriptionData) dataObject;
			}
			else if(dataObject instanceof BalanceData){
				balanceData = (BalanceData) dataObject;
			}
			else if(dataObject instanceof ArrayList<?> && !((ArrayList<?>) dataObject).isEmpty()){
				
				// Lists are told apart by their first element, so empty lists are skipped and
				// their fields keep their previous value.
				if(((ArrayList<?>) dataObject).get(0) instanceof PrepayBondItemData){
					prepayBondItemDataArray = (ArrayList<PrepayBondItemData>) dataObject;
				}
				else if(((ArrayList<?>) dataObject).get(0) instanceof EventSummaryItemData){
					eventSummaryDataArray = (ArrayList<EventSummaryData>) dataObject;
				}
			}

		}
		
		//  SET isRegulatrory FLAG
		if (customerData.getCustomerRemoteStatusId() == CustomerData.REMOTE_STATUS_ID_REGULATORY){
			isRegulatory = true;
		}
		
		// SHOW BALANCE
		if(customerServicesData.isHasPrepayBondBundle()){				
			// The checks come in the same order as in doInBackground, so a line with a bond bundle
			// uses the bond layout even when it also has a subscription.
			findBalancePrepayBondBundle(isRegulatory, prepayBondItemDataArray);
		}
		else if(customerServicesData.isHasAutomaticTopUpSubscription()){
			findBalanceAutomaticTopUpSubscription(isRegulatory, balanceData, automaticTopUpSubscriptionData);
		}
		else{
			findBalancePrepay(isRegulatory, balanceData);
		}
		
		// Complete the charts
		if(SeveralUtils.isBigScreen(getActivity())){
			// Voice is the chart shown first. The chart path hides the loader itself, after
			// drawing.
			completeChart(DATA_DETAIL_VOICE);
		}
		else{
			// Hide all
			hideLoading();
		}

	}
	
	// SHOW BALANCE
	private void findBalancePrepayBondBundle(boolean isRegulatory, ArrayList<PrepayBondItemData> prepayBondItemDataArray){
		// Three display slots filled from the top. A slot is used only when the matching unit type
		// appears in an active bond.
		RelativeLayout[] relativeLayoutWelcomePrepayBondBundle = new RelativeLayout[3];
		ProgressBar[] progressbarWelcomePrepayBondBundle = new ProgressBar[3];
		TextView[] textViewWelcomePrepayBondBundleUnits = new TextView[3];
		TextView[] textViewWelcomePrepayBondBundleType = new TextView[3];

		// Pattern "#0" has no decimals, so remaining amounts are rounded to whole units, for
		// example 1535.4 becomes "1535".
		NumberFormat numberFormat = new DecimalFormat("#0");
		
		// Init variables, bars are shown in order: voice, GPRS, SMS
		int[] max = { 0, 0, 0 };
		// Indexed voice 0, GPRS 1, SMS 2. A max value of 0 marks a type that was not found, and
		// the packing loop below skips it.
		int[] barProgress = { 0, 0, 0 };
		int[] barsStyle = { 0, 0, 0 };
		String[] consumptionText = { "", "", "" };
		String[] typeText = { "", "", "" };
		double consumedData, amount;
		long size;
		
		// Without a view there is nothing to attach to, so the whole bond layout is skipped.
		if(getView() != null){
			RelativeLayout relativeLayout_welcome_container = (RelativeLayout) getView().findViewById(R.id.relative_welcome_container);
			
			// Add fragment_welcome_prepaybondbundle into fragment_welcome
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// Inflated with attachToRoot false so its layout parameters come from the container.
			// It is added only at the end, after every field is filled.
			View child = inflater.inflate(R.layout.fragment_welcome_prepaybondbundle, relativeLayout_welcome_container, false);
			
			TextView textView_welcome_prepayBondBundle_balanceTitle = (TextView) child.findViewById(R.id.textView_welcome_prepayBondBundle_balanceTitle);
			
			relativeLayoutWelcomePrepayBondBundle[0] = (RelativeLayout) child.findViewById(R.id.relativeLayout_welcome_prepayBondBundle00);
			relativeLayoutWelcomePrepayBondBundle[1] = (RelativeLayout) child.findViewById(R.id.relativeLayout_welcome_prepayBondBundle01);
			relativeLayoutWelcomePrepayBondBundle[2] = (RelativeLayout) child.findViewById(R.id.relativeLayout_welcome_prepayBondBundle02);
			
			progressbarWelcomePrepayBondBundle[0] = (ProgressBar) child.findViewById(R.id.verticalProgressbar_welcome_prepayBondBundle00);
			progressbarWelcomePrepayBondBundle[1] = (ProgressBar) child.findViewById(R.id.verticalProgressbar_welcome_prepayBondBundle01);
			progressbarWelcomePrepayBondBundle[2] = (ProgressBar) child.findViewById(R.id.verticalProgressbar_welcome_prepayBondBundle02);
			
			textViewWelcomePrepayBondBundleUnits[0] = (TextView) child.findViewById(R.id.textView_welcome_prepayBondBundle_consumption_00);
			textViewWelcomePrepayBondBundleUnits[1] = (TextView) child.findViewById(R.id.textView_welcome_prepayBondBundle_consumption_01);
			textViewWelcomePrepayBondBundleUnits[2] = (TextView) child.findViewById(R.id.textView_welcome_prepayBondBundle_consumption_02);
			
			textViewWelcomePrepayBondBundleType[0] = (TextView) child.findViewById(R.id.textView_welcome_prepayBondBundle_type_00);
			textViewWelcomePrepayBondBundleType[1] = (TextView) child.findViewById(R.id.textView_welcome_prepayBondBundle_type_01);
			textViewWelcomePrepayBondBundleType[2] = (TextView) child.findViewById(R.id.textView_welcome_prepayBondBundle_type_02);
			
			TextView textView_welcome_prepayBondBundl_regulatory = (TextView) child.findViewById(R.id.textView_welcome_prepayBondBundle_regulatory);
			TextView textView_welcome_prepayBondBundle_info = (TextView) child.findViewById(R.id.textView_welcome_prepayBondBundle_info);
			
			for (PrepayBondItemData prepayBondBalanceData : prepayBondItemDataArray) {
				// Only active bonds count. If more than one is active, the last one supplies the
				// title and overwrites any unit type it shares with an earlier one.
				if(prepayBondBalanceData.getTypeClassId() == PrepayBondItemData.ARG_PREPAY_BOND_ITEM_DATA_TYPE_CLASS_ID_ACTIVE){
					textView_welcome_prepayBondBundle_balanceTitle.setText(prepayBondBalanceData.getDescription());
					for (PrepayBondItemData.Detail detail : prepayBondBalanceData.getDetailList()) {
						
						consumedData = detail.getConsumedUnits();
						size = detail.getSize();
						// Computed before the unit switch as the remaining percentage. For
						// example, 250 consumed of 1000 gives 100 - 25 = 75, which becomes the
						// progress of a bar with max 100.
						amount = 100 - ((100 * consumedData) / size);
						switch (detail.getUnitType()) {
						case "GPRS":
							max[1] = 100;
							barProgress[1] = (int) amount;
							barsStyle[1] = R.drawable.progress_gprs;
							
							// Bytes to MB
							size = size / 1048576L;
							// Bytes are converted to MB; the size is divided as a long and so
							// truncated. For example, a size of 2147483648 and a consumption of
							// 536870912 give 2048 and 512.0, shown as "1536/2048" followed by the
							// MB unit.
							consumedData = detail.getConsumedUnits() / 1048576.0;
							double remainingData = size - consumedData;
							
							String remainingDataFormatted = numberFormat.format(remainingData);
							String capacityUnformatted = String.valueOf(size);
							consumptionText[1] = String.format("%s/%s %s", remainingDataFormatted, capacityUnformatted, getString(R.string.gprs_unit_mb).toUpperCase());
							typeText[1] = getString(R.string.gprs_name_capitalized);
							break;
						case "SMS":
							// An SMS detail with size 0 gets no bar, so its slot is not used and
							// the bars after it move up.
							if (size > 0) {
								max[2] = 100;
								barProgress[2] = (int) amount;
								barsStyle[2] = R.drawable.progress_sms;
								consumedData = detail.getConsumedUnits();
								remainingData = size - consumedData;
								
								remainingDataFormatted = numberFormat.format(remainingData);
								capacityUnformatted = String.valueOf(size);
								consumptionText[2] = String.format("%s/%s %s", remainingDataFormatted, capacityUnformatted, getString(R.string.sms_unit).toUpperCase());
								typeText[2] = getString(R.string.sms_name);
							}
							break;
						case "VOICE":
							max[0] = 100;
							barProgress[0] = (int) amount;
							barsStyle[0] = R.drawable.progress_voice;
							// Seconds to minutes
							size = size / 60L;
							// Seconds are converted to minutes. For example, a size of 6000 and a
							// consumption of 1500 give 100 and 25.0, shown as "75/100" followed by
							// the voice unit.
							consumedData = detail.getConsumedUnits() / 60.0;
							// The comparison uses the raw seconds. When more remain than
							// getUnlimitedMaxValueToShow, an unlimited label replaces the numbers,
							// but the bar still shows the percentage.
							if (detail.getSize() - detail.getConsumedUnits() > detail
									.getUnlimitedMaxValueToShow()) {
								consumptionText[0] = String.format("%s %s %s", getString(R.string.prepayBondDetail_are), getString(R.string.prepayBondDetail_voiceUnits), getString(R.string.prepayBondDetail_unlimited));
							} else {
								remainingData = size - consumedData;
								
								remainingDataFormatted = numberFormat.format(remainingData);
								capacityUnformatted = String.valueOf(size);
								consumptionText[0] = String.format("%s/%s %s", remainingDataFormatted, capacityUnformatted, getString(R.string.voice_unit).toUpperCase());
							}
							typeText[0] = getString(R.string.voice_name_capitalized);
							break;
						}
					}
				}
			} 
			
			// Complete Data Bars
			int position = 0;
			// Packs the found types into the first free slots. For example, a bond with only GPRS
			// and SMS puts GPRS in slot 0 and SMS in slot 1. Slot 2 keeps whatever visibility the
			// layout file gives it.
			for (int i = 0; i < 3; i++) {
				if(max[i] != 0){
					relativeLayoutWelcomePrepayBondBundle[position].setVisibility(View.VISIBLE);
					progressbarWelcomePrepayBondBundle[position].setMax(max[i]);
					progressbarWelcomePrepayBondBundle[position].setProgress(barProgress[i]);
					// Each bar gets the drawable of its own unit type.
					progressbarWelcomePrepayBondBundle[position].setProgressDrawable(getResources().getDrawable(barsStyle[i]));
					textViewWelcomePrepayBondBundleUnits[position].setText(consumptionText[i]);
					textViewWelcomePrepayBondBundleType[position].setText(typeText[i]);
					position++;
				}
			}
			
			// Regulatory
			if(isRegulatory){
				textView_welcome_prepayBondBundl_regulatory.setVisibility(View.VISIBLE);
			}
			
			// Info OnClickListener
			textView_welcome_prepayBondBundle_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Switches the host to the prepay-bond section through the listener.
					mCallback.selectFragment(MainActivity.FRAGMENT_PREPAY_BOND);
				}
			});
			
			// Balance and expiration date
			String BALANCE = "#0.00 ".concat(getString(R.string.euro));
			SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM yyyy");
			
			TextView textView_welcome_prepayBondBundle_balanceBalance = (TextView) child.findViewById(R.id.textView_welcome_prepayBondBundle_balance_balance);
			TextView textView_welcome_prepayBondBundle_expirationDate = (TextView) child.findViewById(R.id.textView_welcome_prepayBondBundle_expirationDate);
			
			// The pattern adds a space and the R.string.euro text as a suffix. For example, 5.5 is
			// shown as "5.50 " plus that text, using the default locale's decimal separator.
			NumberFormat numberFormatBalance = new DecimalFormat(BALANCE);
			textView_welcome_prepayBondBundle_balanceBalance.setText(numberFormatBalance.format(balanceData.getBalance()));
			
			Calendar date = Calendar.getInstance();
			date.setTime(balanceData.getExpirationDate());
			// R.string.format_date_language receives the day, a name from R.array.months_name and
			// the year. Calendar.MONTH is zero-based, so the array must list January first and
			// hold all twelve months.
			textView_welcome_prepayBondBundle_expirationDate.setText(String.format(getString(R.string.format_date_language), date.get(Calendar.DAY_OF_MONTH), getResources().getStringArray(R.array.months_name)[date.get(Calendar.MONTH)], date.get(Calendar.YEAR)));
			
			// Each call adds a new child to the container. completeData therefore runs once for
			// each view created.
			relativeLayout_welcome_container.addView(child);
		}
	}
	/**
	 * Shows the balance, expiration date and next top-up for a line with an automatic top-up
	 * subscription. The subscription data must be set, since it is read without a null check.
	 */
	private void findBalanceAutomaticTopUpSubscription(boolean isRegulatory, BalanceData balanceData, AutomaticTopUpSubscriptionData automaticTopUpSubscriptionData){
	
		// Format
		String BALANCE = "#0.00 ".concat(getString(R.string.euro));
		SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM yyyy");
		
		if(getView() != null){
			
			RelativeLayout relativeLayout_welcome_container = (RelativeLayout) getView().findViewById(R.id.relative_welcome_container);
			
			// Add fragment_welcome_automatictopupsubscription into fragment_welcome
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View child = inflater.inflate(R.layout.fragment_welcome_automatictopupsubscription, relativeLayout_welcome_container, false);
			
			TextView textView_welcome_automaticTopUpSubscription_balance = (TextView) child.findViewById(R.id.textView_welcome_automaticTopUpSubscription_balance);
			TextView textView_welcome_automaticTopUpSubscription_expirationDate = (TextView) child.findViewById(R.id.textView_welcome_automaticTopUpSubscription_expirationDate);
			TextView textView_welcome_automaticTopUpSubscription_nextTopUp = (TextView) child.findViewById(R.id.textView_welcome_automaticTopUpSubscription_nextTopUp);
			TextView textView_welcome_automaticTopUpSubscription_nextTopUpTitle = (TextView) child.findViewById(R.id.textView_welcome_automaticTopUpSubscription_nextTopUpTitle);
			TextView textView_welcome_automaticTopUpSubscription_regulatory = (TextView) child.findViewById(R.id.textView_welcome_automaticTopUpSubscription_regulatory);
			
			NumberFormat numberFormat = new DecimalFormat(BALANCE);
			textView_welcome_automaticTopUpSubscription_balance.setText(numberFormat.format(balanceData.getBalance()));
			
			// For threshold subscriptions, the balance limit and its title are filled in but
			// hidden.
			if(automaticTopUpSubscriptionData.getAutomaticTopUpTypeId() == AutomaticTopUpSubscriptionData.LIMIT_BY_THRESHOLD){
				numberFormat = new DecimalFormat("#0.00");
				textView_welcome_automaticTopUpSubscription_nextTopUp.setText(numberFormat.format(automaticTopUpSubscriptionData.getBalanceLimit()));
				textView_welcome_automaticTopUpSubscription_nextTopUpTitle.setText(getString(R.string.welcome_automaticTopUpSubscription_balanceLimit));

				textView_welcome_automaticTopUpSubscription_nextTopUp.setVisibility(View.INVISIBLE);
				textView_welcome_automaticTopUpSubscription_nextTopUpTitle.setVisibility(View.INVISIBLE);
			}
			
			textView_welcome_automaticTopUpSubscription_expirationDate.setText(formatDate.format(balanceData.getExpirationDate()));
			
			// When a next top-up date exists, it replaces any limit text and makes both views
			// visible. With no date, the views stay hidden after the threshold branch, or keep the
			// layout file's visibility.
			if(automaticTopUpSubscriptionData.getNextTopUpDate() != null){
				textView_welcome_automaticTopUpSubscription_nextTopUp.setText(automaticTopUpSubscriptionData.getNextTopUpDate());
				textView_welcome_automaticTopUpSubscription_nextTopUpTitle.setText(getString(R.string.welcome_automaticTopUpSubscription_nextTopUpDate));
				
				textView_welcome_automaticTopUpSubscription_nextTopUp.setVisibility(View.VISIBLE);
				textView_welcome_automaticTopUpSubscription_nextTopUpTitle.setVisibility(View.VISIBLE);
			}

			
			// Regulatory
			if(isRegulatory){
				textView_welcome_automaticTopUpSubscription_regulatory.setVisibility(View.VISIBLE);
			}
			
			relativeLayout_welcome_container.addView(child);
			
		}
		
	}
	/**
	 * The plain prepaid layout shows the balance, the expiration date with the default locale's
	 * "dd MMM yyyy" format, and a top-up button.
	 */
	private void findBalancePrepay(boolean isRegulatory, BalanceData balanceData){
		
		// Format
		NumberFormat formatBalance = new DecimalFormat("#0.00 ".concat(getString(R.string.euro)));
		SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM yyyy");

		if(getView() != null){
			
			RelativeLayout relativeLayout_welcome_container = (RelativeLayout) getView().findViewById(R.id.relative_welcome_container);
			
			// Add fragment_welcome_prepay into fragment_welcome
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View child = inflater.inflate(R.layout.fragment_welcome_prepay, relativeLayout_welcome_container, false);
			
			// Parameters
			TextView textView_welcomePrepay_balance = (TextView) child.findViewById(R.id.textView_welcomePrepay_balance);
			TextView textView_welcomePrepay_expirationDate = (TextView) child.findViewById(R.id.textView_welcomePrepay_expirationDate);
			Button button_welcomePrepay_topUp = (Button) child.findViewById(R.id.button_welcomePrepay_topUp);
			TextView textView_welcomePrepay_regulatory = (TextView) child.findViewById(R.id.textView_welcomePrepay_regulatory);
			
			// Uses the same "#0.00 " plus R.string.euro pattern as the other balance layouts.
			textView_welcomePrepay_balance.setText(formatBalance.format(balanceData.getBalance()));
			textView_welcomePrepay_expirationDate.setText(formatDate.format(balanceData.getExpirationDate()));
			
			button_welcomePrepay_topUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switches the host to the top-up section through the listener.
					mCallback.selectFragment(MainActivity.FRAGMENT_TOP_UP);
				}
			});
			
			// Regulatory
			if(isRegulatory){
				textView_welcomePrepay_regulatory.setVisibility(View.VISIBLE);
			}
			
			relativeLayout_welcome_container.addView(child);
			
		}
		
	}
	
	// Draw Charts !!!
	private void completeChart(int detailType){
		
		// Sets the x range. Points sit at x 0 to 5, and the viewport runs from minPoint 0 to
		// maxPoint 6.
		int monthsToShow = 6;
		int minPoint = 0;
		int maxPoint = monthsToShow;
		int maxValue = 0;
		int maxGprsValue = 0;
		int maxSmsValue = 0;
		int maxVoiceValue = 0;
		
		boolean hasPoints = true;
		boolean hasLabels = true;
		
		if(getView() != null){
			
			String nameY = "";

			// The buttons are looked up through the activity. Their text colour marks the selected
			// chart, and the two others turn light grey.
			TextView button_welcome_chart_gprs = (TextView) getActivity().findViewById(R.id.button_welcome_chart_gprs);
			TextView button_welcome_chart_sms = (TextView) getActivity().findViewById(R.id.button_welcome_chart_sms);
			TextView button_welcome_chart_voice = (TextView) getActivity().findViewById(R.id.button_welcome_chart_voice);
			
			List<Line> lines = new ArrayList<Line>();
			
			//Compile dates for the sixMonths
			String[] sixMonths = getMonthNames(monthsToShow);
			

			//Create 3 points list
			List<PointValue> gprsValues = new ArrayList<PointValue>();
			List<PointValue> smsValues = new ArrayList<PointValue>();
			List<PointValue> voiceValues = new ArrayList<PointValue>();
	
			Calendar date = Calendar.getInstance();
			// Iterate over months
			int iMax = sixMonths.length;
			// For each of the six months, starts the point at zero and then fills it from any
			// summary for that month.
			for (int i = 0; i < iMax; i++) {
				
				// We add a 0 consumption in each of ones, in case there is no
				// data associated to a month
				gprsValues.add(i, new PointValue(i, (float) 0));
				smsValues.add(i, new PointValue(i, (float) 0));
				voiceValues.add(i, new PointValue(i, (float) 0));
				
				// Iterate over event summaries
				
				if(eventSummaryDataArray != null){
					// Only the abbreviated month name is compared, not the year. When several
					// summaries match a month, the last one in the list sets the point.
					for (EventSummaryData eventSummary : eventSummaryDataArray) {
						
						date.setTime(eventSummary.getSummaryDate());
						if (getMonthName(date.get(Calendar.MONTH)).equals(
								sixMonths[i])) {
							if (eventSummary.getGprs() != null) {
								EventSummaryItemData gprs = eventSummary.getGprs();
								// The GPRS consumption is divided by R.integer.bites squared and
								// then rounded to a whole number.
								float currentConsumptionDetailPoint = Math.round((float) (gprs
										.getConsumption() / Math.pow(
										getResources().getInteger(R.integer.bites), 2)));
								gprsValues.set(i, new PointValue(i, currentConsumptionDetailPoint));
								// 5% margin, at least 1
								float margin = (5 * currentConsumptionDetailPoint) / 100;
								// The margin is 5% of the point, and at least 1. For example, 40
								// gives 42 and 10 gives 11 after the int cast. The margin keeps
								// the highest point below the top of the axis.
								if (margin < 1) {
									margin = 1;
								}
								int currentConsumptionDetailPointPlusMargin = (int) (currentConsumptionDetailPoint + margin);
								// Each running maximum is the highest point plus its margin across
								// all months. It is 0 when no summary matched.
								maxGprsValue = (maxGprsValue <= currentConsumptionDetailPointPlusMargin) ? currentConsumptionDetailPointPlusMargin
										: maxGprsValue;
							} else {
								gprsValues.set(i, new PointValue(i, (float) 0));
							}
	
							if (eventSummary.getSms() != null) {
								float currentConsumptionDetailPoint = Math.round((float) eventSummary
										.getSms().getConsumption());
								smsValues.set(i, new PointValue(i, currentConsumptionDetailPoint));
								float margin = (5 * currentConsumptionDetailPoint) / 100;
								if (margin < 1) {
									margin = 1;
								}
								int currentConsumptionDetailPointPlusMargin = (int) (currentConsumptionDetailPoint + margin);
								maxSmsValue = (maxSmsValue <= currentConsumptionDetailPointPlusMargin) ? currentConsumptionDetailPointPlusMargin
										: maxSmsValue;
							} else {
								smsValues.set(i, new PointValue(i, (float) 0));
							}
	
							if (eventSummary.getVoice() != null) {
								// The voice consumption is divided by R.integer.seconds and then
								// rounded.
								float currentConsumptionDetailPoint = Math.round((float) (eventSummary
										.getVoice().getConsumption() / getResources().getInteger(R.integer.seconds)));
								voiceValues.set(i, new PointValue(i, currentConsumptionDetailPoint));
								float margin = (5 * currentConsumptionDetailPoint) / 100;
								if (margin < 1) {
									margin = 1;
								}
								int currentConsumptionDetailPointPlusMargin = (int) (currentConsumptionDetailPoint + margin);
								maxVoiceValue = (maxVoiceValue <= currentConsumptionDetailPointPlusMargin) ? currentConsumptionDetailPointPlusMargin
										: maxVoiceValue;
	
							} else {
								voiceValues.set(i, new PointValue(i, (float) 0));
							}
						}
	
					}	
				}
			}
	
			//In most cases, the default line is enough
			if (detailType == DATA_DETAIL_GPRS) {
				// Only the selected type's line is drawn. Its colour and unit label match the
				// button that is now highlighted.
				Line line = new Line(gprsValues);
				line.setColor(getResources().getColor(R.color.gprs));
				line.setHasPoints(hasPoints);
				line.setHasLabels(hasLabels);
				lines.add(line);
				
				nameY = getString(R.string.gprs_unit_mb);
				maxValue = maxGprsValue;
				
				// Text colors
				button_welcome_chart_gprs.setTextColor(getResources().getColor(R.color.gprs));
				button_welcome_chart_sms.setTextColor(getResources().getColor(R.color.gray_Light));
				button_welcome_chart_voice.setTextColor(getResources().getColor(R.color.gray_Light));
			} else if (detailType == DATA_DETAIL_SMS) {
				
				Line line = new Line(smsValues);
				line.setColor(getResources().getColor(R.color.sms));
				line.setHasPoints(hasPoints);
				line.setHasLabels(hasLabels);
				lines.add(line);
				
				nameY = getString(R.string.sms_unit);
				maxValue = maxSmsValue;
				
				// Text colors
				button_welcome_chart_gprs.setTextColor(getResources().getColor(R.color.gray_Light));
				button_welcome_chart_sms.setTextColor(getResources().getColor(R.color.sms));
				button_welcome_chart_voice.setTextColor(getResources().getColor(R.color.gray_Light));
			} else if (detailType == DATA_DETAIL_VOICE) {
				
				Line line = new Line(voiceValues);
				line.setColor(getResources().getColor(R.color.voice));
				line.setHasPoints(hasPoints);
				line.setHasLabels(hasLabels);
				lines.add(line);
				
				nameY = getString(R.string.voice_unit_capitalized);
				maxValue = maxVoiceValue;
				
				// Text colors
				button_welcome_chart_gprs.setTextColor(getResources().getColor(R.color.gray_Light));
				button_welcome_chart_sms.setTextColor(getResources().getColor(R.color.gray_Light));
				button_welcome_chart_voice.setTextColor(getResources().getColor(R.color.voice));
			}

			/*
			 * Control the scale depending on the last value. The range is determined 
			 * according the maxValue ( never to the total page width )
			 */
			
			int bottomAxi = 0;
			int topAxi = maxValue;
			float stepAxi = 1.0f;
	
			// Rounds up the axis top. Values under 10 gain 1, so 7 becomes 8 and 0 becomes 1. The
			// post-increment loops stop one past a multiple, so 23 becomes 26 with step 5, and 123
			// becomes 131 with step 10.
			if (topAxi < 10) {
				topAxi++;
			} else if (topAxi < 50) {
				while ((topAxi++ % 5) != 0)
					;
				stepAxi = 5.0f;
	
			} else if (topAxi < 200) {
				while ((topAxi++ % 10) != 0)
					;
				stepAxi = 10.0f;
	
			} else {
				// From 200 up, the loop increments first and then tests. For example, 250 becomes
				// 300 and 300 becomes 400, with step 100.
				do {
					topAxi++;
				} while ((topAxi % 100) != 0);
				stepAxi = 100.0f;
			}
			
			// X axis 
			LineChartData data = new LineChartData(lines);
			List<AxisValue> axisValues = new ArrayList<AxisValue>();
			Axis axisX = new Axis();
	
			//Apply names of months to the units axes
			for (int i = minPoint; i < maxPoint; i++) {
				// Labels x positions 0 to 5 with the month names, oldest first, matching the
				// points built above.
				axisValues.add(new AxisValue(i, sixMonths[i].toCharArray()));
			}
	
			axisX.setValues(axisValues);
			
			data.setAxisXBottom(axisX);

			// Y axis
			Axis axisY = Axis.generateAxisFromRange(bottomAxi, topAxi, stepAxi);
			// The Y axis runs from 0 to the rounded top in the chosen step, named with the
			// selected type's unit.
			axisY.setName(nameY);
			data.setAxisYLeft(axisY);
			
			// Sets the chart data's base value to negative infinity.
			data.setBaseValue(Float.NEGATIVE_INFINITY);
			
			//Associate data to chart object
	
			LineChartView chart = (LineChartView) getView().findViewById(
					R.id.chart_welcome);
			chart.setLineChartData(data);
	
			// Sets the maximum and the current viewport to the same box, which, together with
			// disabled zoom, keeps the chart fixed to the six months and the rounded range.
			final Viewport v = new Viewport(chart.getMaximumViewport());
			v.bottom = bottomAxi;
			v.top = topAxi;
			v.left = minPoint;
			v.right = maxPoint;
			chart.setMaximumViewport(v);
			chart.setCurrentViewport(v);
	
			// Disable zoom
			chart.setZoomEnabled(false);
			
			hideLoading();
		}
	}
	
	private void hideLoading(){
		// Hides the loading layout, which also covers the view the frog animation runs in.
		RelativeLayout relativeLayout_loading = (RelativeLayout) getView().findViewById(R.id.relativeLayout_welcome_loading);
		relativeLayout_loading.setVisibility(View.GONE);
	}
	
	//Get abbreviated month name associated with a month number
	private String getMonthName(int monthNumber) {
	
		// Cuts the default locale's full month name to three letters. An index outside 0 to 11
		// gives "wro", which matches no real month.
		String month = "wrong";
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
	
		if (monthNumber >= 0 && monthNumber <= 11) {
			month = months[monthNumber];
		}
		return month.substring(0, Math.min(3, month.length()));
	}

	// Generate String array with the names of the last monthsToShow months
	private String[] getMonthNames(int monthsToShow) {
	
		// Returns the names, cut to at most three letters, in the default locale, of the
		// monthsToShow months before the current one, oldest first. The current month is never
		// included.
		String[] sixMonths = new String[monthsToShow];
		String[] invertedSixMonths = new String[monthsToShow];
		// Obtain current date
		Calendar rightNow = Calendar.getInstance();
		// Gets the current month
		int actualMonthNumber = rightNow.get(Calendar.MONTH);
	
		// Adds the names of the months and, cross the actual month and
		// the obtained from the string Month array
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] monthsOfTheYear = dfs.getMonths();
	
		int monthWeWant = 0;
		
		// Add information According last month
		for (int i = (monthsToShow - 1); i >= 0; i--) {
			// Counts back from the month before the current one, wrapping once by 12, which covers
			// up to twelve months. For example, in March (2) this gives Feb, Jan, Dec, Nov, Oct,
			// Sep, and the inversion below returns Sep, Oct, Nov, Dec, Jan, Feb.
			monthWeWant = actualMonthNumber - (i + 1);
			if (monthWeWant < 0) {
				monthWeWant = monthWeWant + 12;
			}
			sixMonths[i] = monthsOfTheYear[monthWeWant].substring(0, Math.min(3, monthsOfTheYear[monthWeWant].length()));
		}
		
		// Invert the months so the oldest comes first
		for(int i = 0; i < monthsToShow; i++){
			invertedSixMonths[i] = sixMonths[ (sixMonths.length - (i + 1)) ];
		}
	
		return invertedSixMonths;
	}


}
