package es.melretra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.CreatePrepayBondResultData;
import es.melretra.dto.PrepayBondTypeData;
import es.melretra.dto.PrepayBondValidateData;
import es.melretra.utils.CustomAlertDialog;
import es.melretra.webservices.PrepayBondService;

import java.math.BigDecimal;

/**
 * A fragment showing the details of a prepayBond.
 * <p />
 * Activities containing this fragment MUST implement the {@link OnHeadlineSelectedListener}
 * interface.
 */
public class CreatePrepayBondFragment extends Fragment {
	/** Argument representing the prepay bond validate data. */
	public static final String ARG_PREPAY_BOND_VALIDATE = "argPrepayBondValidate";
	/** Argument representing the prepay bond type data. */
	public static final String ARG_PREPAY_BOND_TYPE_DATA = "argPrepayBondTypeData";
	
	/** Listener which processes the events of this fragment. */
	private OnHeadlineSelectedListener mCallback;

	/** Google Analytics app tracker. */
	private Tracker mTracker;
	
	/** Message information handler. */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showFailure();  
		}
	};
	
	/** Msisdn. */
	private String msisdn;
	
	/** Asynchronous request. */
	private AsyncRequest asynchronous;
	
	/** Flag to show the failure. */
	private boolean failure = false;
	
	/** Validate data for the bond. */
	public PrepayBondValidateData prepayBondValidateData;
	
	/** Type bond. */
	public PrepayBondTypeData prepayBondTypeData;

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
		 * Makes a request to change the fragment being displayed.
		 * 
		 * @param mode Operational mode.
		 */
		public void selectFragment(int mode);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Use this factory method to create a new instance of this fragment using the provided
	 * parameters.
	 *
	 * @param msisdn Msisdn of the card.
	 * @param sectionNumber Position in the main menu.
	 * @param prepayBondValidateData Validation data.
	 * @param prepayBondTypeData Type data.
	 * @return A new instance of fragment CreatePrepayBondFragment.
	 */
	public static CreatePrepayBondFragment newInstance(String msisdn, int sectionNumber,
			PrepayBondValidateData prepayBondValidateData, PrepayBondTypeData prepayBondTypeData) {
		CreatePrepayBondFragment fragment = new CreatePrepayBondFragment();
		
		Bundle args = new Bundle();
		// These keys must match the ones read in onAttach and onViewCreated; the parcelables are
		// read back under the ARG_ constants.
		args.putString("msisdn", msisdn);
		args.putInt("section.number", sectionNumber);
		args.putParcelable(ARG_PREPAY_BOND_VALIDATE, prepayBondValidateData);
		args.putParcelable(ARG_PREPAY_BOND_TYPE_DATA, prepayBondTypeData);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnHeadlineSelectedListener, or this cast throws
		// ClassCastException. The arguments must come from newInstance, since getArguments() is
		// dereferenced directly.
		mCallback = (OnHeadlineSelectedListener) activity;
		mCallback.onSectionAttached(getArguments().getInt("section.number"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setRetainInstance(true) keeps this instance and its fields across configuration changes;
		// the arguments are still read again in onViewCreated.
		setRetainInstance(true);
		
		// The application class must be AnalyticsApplication, or this cast throws
		// ClassCastException.
		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_createprepaybond, container, false);
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		prepayBondValidateData = getArguments().getParcelable(ARG_PREPAY_BOND_VALIDATE);
		prepayBondTypeData = getArguments().getParcelable(ARG_PREPAY_BOND_TYPE_DATA);
		getArguments().getInt("section.number");
		msisdn = getArguments().getString("msisdn");
		
		String details = "";
		String detailSeparator = "";
		String gprsDetails = "";
		String voiceDetails = "";
		String smsDetails = "";
		
		TextView nameTextView = ((TextView) getActivity().findViewById(R.id.textView_contractPrepayBondActivity_bondDetail_name));
		TextView priceTextView = ((TextView) getActivity().findViewById(R.id.textView_contractPrepayBondActivity_bondDetail_price));
		TextView priceWithTaxesTextView = ((TextView) getActivity().findViewById(R.id.textView_contractPrepayBondActivity_bondDetail_priceWithTaxes));
		TextView detailsTextView = ((TextView) getActivity().findViewById(R.id.textView_contractPrepayBondActivity_bondDetail_details));
		TextView acceptTextView = ((TextView) getActivity().findViewById(R.id.textView_contractPrepayBondActivity_ok));
		TextView renewalTextView = ((TextView) getActivity().findViewById(R.id.textView_contractPrepayBondActivity_bondDetail_renewalPrice));
		
		// With no type data the layout keeps its defaults and the accept button gets no listener.
		if (prepayBondTypeData != null) {
			BigDecimal bondPrice = prepayBondTypeData.getPrice();
			
			// Each detail fills at most one of the three parts. A later detail of the same unit
			// type overwrites an earlier one, and sizes of zero or less leave that part empty.
			for (PrepayBondTypeData.PrepayBondTypeDetailData bondTypeDataDetail : prepayBondTypeData.getPrepayBondTypeDetailData()) {
				switch (bondTypeDataDetail.getUnitType()) {
					case "GPRS":
						if (bondTypeDataDetail.getSize() > 0) {
							double sizeInBytes = (double) bondTypeDataDetail.getSize();
							// Bytes are divided by the R.integer.bites base cubed, and squared
							// below one unit. With a base of 1024, 1073741824 bytes show as 1 GB
							// and 536870912 bytes as 512 MB.
							double sizeInHumanRadableFormat = sizeInBytes / Math.pow(getResources().getInteger(R.integer.bites), 3);
							String unit = getString(R.string.gprs_unit_gb);
							
							if (sizeInHumanRadableFormat < 1) {
								sizeInHumanRadableFormat = sizeInBytes / Math.pow(getResources().getInteger(R.integer.bites), 2);
								unit = getString(R.string.gprs_unit_mb);
							}
							
							// Whole values drop the fractional part, so 2.0 prints as 2. Other
							// values print in full Double.toString form, so 1.5 prints as 1.5.
							if ((sizeInHumanRadableFormat % 1) == 0) {
								gprsDetails = Integer.toString((int) sizeInHumanRadableFormat) + unit;
							} else {
								gprsDetails = Double.toString(sizeInHumanRadableFormat) + unit;
							}
						}
						break;
					case "VOICE":
						if (bondTypeDataDetail.getSize() > 0) {
							// The size is divided by the R.integer.seconds resource before the
							// voice unit is appended.
							voiceDetails = String.valueOf((bondTypeDataDetail.getSize() / getResources().getInteger(R.integer.seconds))) + getString(R.string.voice_unit);
						}
						break;
					case "SMS":
						if (bondTypeDataDetail.getSize() > 0) {
							smsDetails = String.valueOf(bondTypeDataDetail.getSize()) + getString(R.string.sms_unit);
						}
						break;
					default:
						// Unknown unit types are only logged with an empty message and left out of
						// the details.
						Log.i(ContractPrepayBondFragment.class.getSimpleName() + "." + new Object() { }.getClass().getEnclosingMethod().getName(),"");
				}			
			}
			
			// A separator is added only after a part has been written, so the joined text never
			// starts with a space.
			if (!gprsDetails.isEmpty()) {
				details = gprsDetails;
				detailSeparator = " ";
			}
			if (!voiceDetails.isEmpty()) {
				details += detailSeparator + voiceDetails;
				detailSeparator = " ";
			}
			if (!smsDetails.isEmpty()) {
				details += detailSeparator + smsDetails;
			}
			
			nameTextView.setText(prepayBondTypeData.getName());
			// Total shown is price plus price times percent over 100, the quotient kept to five
			// decimals. For 10.00 at 21.00 percent: 210.0000 / 100 = 2.10000, plus 10.00 gives
			// 12.10000, which is shown as 12.10.
			priceTextView.setText(String.format("%s %s", bondPrice.add(bondPrice.multiply(prepayBondTypeData.getTaxApplicationPercentValue()).divide(new BigDecimal(100), 5, BigDecimal.ROUND_HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), getString(R.string.euro)));
			// Shows the base price and the tax amount separately. The tax uses the same expression
			// as the total, each rounded half up to two decimals.
			priceWithTaxesTextView.setText(String.format("(%s%s + %s %s)", bondPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString(), getString(R.string.euro), bondPrice.multiply(prepayBondTypeData.getTaxApplicationPercentValue()).divide(new BigDecimal(100), 5, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), prepayBondTypeData.getTaxTypeName().toUpperCase()));
			
			// prepayBondValidateData must be non-null and its charge value non-null, since a
			// switch on a null String throws NullPointerException.
			String chargePrepayBond = prepayBondValidateData.getChargePrepayBond();
			Boolean hasNewPrepayBond = false;
			BigDecimal renewalCost = new BigDecimal(0);
			
			// NOTHING hides the renewal line. FIRST and SECOND pick the matching renewal cost. Any
			// other value keeps the renewal line visible with a cost of 0.00.
			switch(chargePrepayBond) {
				case "NOTHING":
					hasNewPrepayBond = true;
					renewalCost = new BigDecimal(0);
					break;
				case "FIRST":
					renewalCost = prepayBondTypeData.getFirstRenewalCost();
					break;
				case "SECOND":
					renewalCost = prepayBondTypeData.getSecondRenewalCost();
					break;
				default:
					break;
			}
			
			if (!hasNewPrepayBond) {
				renewalTextView.setText(String.format("%s %s%s", getString(R.string.contractPrepayBond_renewal_price), renewalCost.add(renewalCost.multiply(prepayBondTypeData.getTaxApplicationPercentValue()).divide(new BigDecimal(100), 5, BigDecimal.ROUND_HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), getString(R.string.euro)));
				renewalTextView.setVisibility(View.VISIBLE);
			} else {
				renewalTextView.setVisibility(View.GONE);
			}
				
			detailsTextView.setText(details);
			
			acceptTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Every tap starts a new request; the non-cancelable progress dialog covers
					// the screen while one is running.
					asynchronous = new AsyncRequest(getActivity(), prepayBondValidateData, prepayBondTypeData);
					asynchronous.execute();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (failure) {
			showFailure();
		}
		
		// A request still running gets its progress dialog back, on this activity's window.
		if (asynchronous != null && asynchronous.getStatus() == AsyncTask.Status.RUNNING) {
			asynchronous.activity = getActivity();
			asynchronous.onPreExecute();
		}
		
		mTracker.setScreenName("CreatePrepayBondFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog belongs to the activity's window, which a rotation destroys; onResume shows
		// it again.
		if (asynchronous != null) {
			asynchronous.progressDialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only msisdn is saved here; the bond data is read again from the arguments.
		outState.putString("msisdn", msisdn);
	    
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/** Failure hook; this fragment shows nothing on failure. */
	private void showFailure() {
	}
	
	/**
	 * This class makes a connection to the server in the background, and is called when the form button is pressed.
	 * Displays an animation of progress to avoid interference UX.
	 * @see AsyncTask
	 */
	private class AsyncRequest extends AsyncTask<String, Void, Object> {
		public Activity activity;
		ProgressDialog progressDialog;
		PrepayBondValidateData prepayBondValidateData;
		PrepayBondTypeData prepayBondTypeData;
		
		/**
		 * Constructor.
		 * @param activity Caller activity.
		 * @param prepayBondValidateData Validation data.
		 * @param prepayBondTypeData Type data.
		 */
		public AsyncRequest (Activity activity, PrepayBondValidateData prepayBondValidateData, PrepayBondTypeData prepayBondTypeData) {
			this.activity = activity;
			this.prepayBondValidateData = prepayBondValidateData;
			this.prepayBondTypeData = prepayBondTypeData;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(getString(R.string.creating_prepayBond));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			PrepayBondService prepayBondService;
			CreatePrepayBondResultData createPrepayBondResultData = null;
		    String resultCode = "";
		    
			try {
				prepayBondService = new PrepayBondService();
				// An empty resultCode is the success signal for onPostExecute. An invalid result
				// is turned into a string resource name by appending the validation code, and a
				// failed call into the one for a missing code.
				createPrepayBondResultData = prepayBondService.createPrepayBond(msisdn, prepayBondTypeData.getId(), prepayBondTypeData.getName(), true, prepayBondValidateData.getOperationType(), prepayBondValidateData.getPrepayBondIdCancel());
				
				if (!createPrepayBondResultData.getIsValid()) {
					resultCode = "contractPrepayBond_createPrepayBond_" + createPrepayBondResultData.getValidationCode();
				}
			} catch (Exception e) {
				e.printStackTrace();    
				resultCode = "contractPrepayBond_createPrepayBond_null";
			}			    
			
			return resultCode;
		}
		
		@Override
		protected void onPostExecute(Object onPostExecuteData) {
			super.onPostExecute(onPostExecuteData);
			
			progressDialog.dismiss();
			// The value returned by doInBackground is always a String, so this cast holds.
			String errorLabel = (String) onPostExecuteData;
			
			if (errorLabel.equals("")) {
				mCallback.selectFragment(MainActivity.FRAGMENT_PREPAY_BOND);
			} else {
				// getIdentifier returns 0 when no string resource has that name, so each
				// validation code the server can send needs a matching
				// contractPrepayBond_createPrepayBond_ resource.
				int idMessage = getResources().getIdentifier(errorLabel, "string", getActivity().getPackageName());
				
				showsDialogPurchaseError(idMessage, true);
			}		    
		}

		/**
		 * Shows a information dialog about the results of the request.
		 * @param idMessage Message identifier for show in the dialog.
		 * @param isError it controls the icon shown. 
		 */
	    private void showsDialogPurchaseError(int idMessage, boolean isError) {
	    	// isError only switches the icon between fail and info; the title is the same either
	    	// way.
	    	CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity()); 
	    	
	    	if (isError) {
	    		customAlertDialog
	    			.setTitle(R.string.prepayBond)
	    			.setIcon(R.drawable.fail)
	    			.setMessage(idMessage);
	    	} else {
	    		customAlertDialog
		    		.setTitle(R.string.prepayBond)
		    		.setIcon(R.drawable.info)
		    		.setMessage(idMessage);
	    	}
	    	
	    	customAlertDialog.show();
	    }
	}
}
