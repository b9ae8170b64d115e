package es.melretra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import es.melretra.R;
import es.melretra.activities.TopUpOkActivity;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.CompleteTopUpData;
import es.melretra.dto.TopUpItemData;
import es.melretra.utils.BackgroundService;
import es.melretra.utils.CustomAlertDialog;
import es.melretra.webservices.TopUpService;
import es.melretra.webservices.UtilsService;

import java.math.BigDecimal;

/**
 * Tops up the msisdn in the arguments. It offers the amounts the customer may still top up today,
 * creates the top up, has it paid in the payment activity and then completes or terminates it.
 */
public class TopUpFragment extends Fragment {

	// Fragment parameters
	private static final String ARG_TOP_UP_ITEM_DATA = "topUpItemData";
	private static final String ARG_ABLE_TO_BUY = "ableToBuy";

	// Request code of the payment activity
	public static final int REQUEST_CODE_PAYMENT = 1;

	// Payment configuration, also handed to the payment service
	private static final PayPalConfiguration config = new PayPalConfiguration()
			.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION);

	/**
	 * The running download of the limits. onDestroy cancels it.
	 */
	private AsyncRequest asynchronous;

	// Handler
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		// Runs on the main thread, so the background task can show the failure panel.
		@Override
		public void handleMessage(Message msg) {
			showFailure();
		}
	};
	/**
	 * Lets onResume show the failure panel again after the view has been rebuilt.
	 */
	private boolean failure = false;

	// Fragment parameters
	private String msisdn;

	// Data from the web service
	private TopUpItemData topUpItemData;
	private boolean ableToBuy;

	/**
	 * The top up created before the payment. onActivityResult completes or terminates it.
	 */
	private long bankTransactionId;

	// Callbacks in MainActivity
	private OnHeadlineSelectedListener mCallback;

	// A Tracker instance is used to send hit to Google Analytics
	private Tracker mTracker;

	// Fragment constructor
	public static TopUpFragment newInstance(String msisdn, int sectionNumber) {
		TopUpFragment fragment = new TopUpFragment();
		Bundle args = new Bundle();
		args.putString("msisdn", msisdn);
		args.putInt("section.number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public interface OnHeadlineSelectedListener {
		public void onSectionAttached(int number);

		public void selectFragment(int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The container activity has to implement the callback interface
		mCallback = (OnHeadlineSelectedListener) activity;
		mCallback.onSectionAttached(getArguments().getInt("section.number"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The data, the running task and the pending bank transaction survive rotation.
		setRetainInstance(true);

		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getActivity()
				.getApplication();
		mTracker = application.getDefaultTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the fragment layout
		return inflater.inflate(R.layout.fragment_topup, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Show the frog
		ImageView rocketImage = (ImageView) view
				.findViewById(R.id.imageView_topUp_loading);
		rocketImage.setBackgroundResource(R.drawable.frog_animation);
		AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage
				.getBackground();
		rocketAnimation.start();

		if (getArguments() != null) {

			// Save the parameters
			msisdn = getArguments().getString("msisdn");

			// The saved data is shown again, otherwise it is downloaded
			if (savedInstanceState != null) {
				ableToBuy = savedInstanceState.getBoolean(ARG_ABLE_TO_BUY);
				completeData((TopUpItemData) savedInstanceState
						.getParcelable(ARG_TOP_UP_ITEM_DATA));
			} else {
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

		// Set screen name.
		mTracker.setScreenName("TopUpFragment");
		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save the parameters
		outState.putString("msisdn", msisdn);
		outState.putParcelable(ARG_TOP_UP_ITEM_DATA, topUpItemData);
		outState.putBoolean(ARG_ABLE_TO_BUY, ableToBuy);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stop the payment service
		getActivity().stopService(new Intent(getActivity(), PayPalService.class));

		// Cancel the asynchronous task
		if (asynchronous != null) {
			asynchronous.cancel(true);
		}
	}

	/**
	 * The payment activity answers here. A paid top up is completed with the payment id as
	 * external reference; any other answer terminates it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != REQUEST_CODE_PAYMENT) {
			return;
		}

		PaymentConfirmation confirmation = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			confirmation = data
					.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
		}

		if (confirmation != null) {
			new CompleteTopUpRequest().execute(confirmation.getProofOfPayment()
					.getPaymentId());
		} else {
			new TerminateTopUpRequest().execute();
			showLoading(false);
			showDialog(R.string.topUp_notPaid, R.drawable.info);
		}
	}

	private void showFailure() {
		RelativeLayout relativeLayout_topUp_failure = (RelativeLayout) getView()
				.findViewById(R.id.relativeLayout_topUp_failure);
		relativeLayout_topUp_failure.setVisibility(View.VISIBLE);
	}

	private void showLoading(boolean show) {
		getView().findViewById(R.id.relativeLayout_topUp_loading).setVisibility(
				show ? View.VISIBLE : View.INVISIBLE);
	}

	private void showDialog(int idMessage, int idIcon) {
		new CustomAlertDialog(getActivity()).setTitle(R.string.topUp_title)
				.setIcon(idIcon).setMessage(idMessage).show();
	}

	/**
	 * With no view or null data the loading view stays. A customer who may not top up, or an app
	 * version the service does not accept, gets a message instead of the amounts.
	 */
	private void completeData(TopUpItemData topUpItemData) {
		this.topUpItemData = topUpItemData;

		if (getView() == null || topUpItemData == null) {
			return;
		}

		TextView textView_topUp_message = (TextView) getView().findViewById(
				R.id.textView_topUp_message);

		if (!topUpItemData.getIsValid()) {
			textView_topUp_message.setText(R.string.topUp_notValid);
			textView_topUp_message.setVisibility(View.VISIBLE);
		} else if (!ableToBuy) {
			textView_topUp_message.setText(R.string.topUp_oldVersion);
			textView_topUp_message.setVisibility(View.VISIBLE);
		} else {
			final Spinner spinner_topUp_amount = (Spinner) getView().findViewById(
					R.id.spinner_topUp_amount);
			Button button_topUp_pay = (Button) getView().findViewById(
					R.id.button_topUp_pay);

			spinner_topUp_amount.setAdapter(new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, topUpItemData
							.getTopUpAmountList()));
			button_topUp_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The labels are "<n> €", so the amount is the text before the space
					String label = spinner_topUp_amount.getSelectedItem()
							.toString();
					showLoading(true);
					new CreateTopUpRequest().execute(Integer.parseInt(label
							.substring(0, label.indexOf(" "))));
				}
			});

			getView().findViewById(R.id.linearLayout_topUp_payment)
					.setVisibility(View.VISIBLE);
		}

		showLoading(false);
	}

	// Asynchronous request to get the limits and the version check from the web service
	private class AsyncRequest extends AsyncTask<Void, Object, TopUpItemData> {

		@Override
		protected TopUpItemData doInBackground(Void... params) {
			TopUpItemData topUpItemData = null;

			try {
				// The smallest amount offered is the one validated
				topUpItemData = new TopUpService().validateTopUpCustomer(msisdn, "5");
				ableToBuy = new UtilsService().ableToBuyThroughPayPal(getActivity()
						.getApplicationContext());
			} catch (Exception e) {
				handler.sendMessage(new Message());
				failure = true;
				topUpItemData = null;
			}

			return topUpItemData;
		}

		@Override
		protected void onPostExecute(TopUpItemData topUpItemData) {
			super.onPostExecute(topUpItemData);
			completeData(topUpItemData);
		}
	}

	// Creates the top up and then opens the payment activity for the amount
	private class CreateTopUpRequest extends AsyncTask<Integer, Object, Long> {
		private int amount;

		@Override
		protected Long doInBackground(Integer... params) {
			amount = params[0];
			try {
				return new TopUpService().createTopUp(msisdn, amount);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);

			if (result == null) {
				showLoading(false);
				showDialog(R.string.topUp_error, R.drawable.fail);
				return;
			}
			bankTransactionId = result;

			// Start the payment service with its configuration
			Intent serviceIntent = new Intent(getActivity(), PayPalService.class);
			serviceIntent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
			getActivity().startService(serviceIntent);

			// Pay the amount in euros
			PayPalPayment payment = new PayPalPayment(new BigDecimal(amount),
					"EUR", getString(R.string.topUp_paymentDescription),
					PayPalPayment.PAYMENT_INTENT_SALE);
			Intent intent = new Intent(getActivity(), PaymentActivity.class);
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
			intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
			startActivityForResult(intent, REQUEST_CODE_PAYMENT);
		}
	}

	/**
	 * Completes the paid top up. A completion that is not confirmed with "202" is left to
	 * BackgroundService, which keeps checking it.
	 */
	private class CompleteTopUpRequest extends AsyncTask<String, Object, CompleteTopUpData> {
		private String externalReference;

		@Override
		protected CompleteTopUpData doInBackground(String... params) {
			externalReference = params[0];
			try {
				return new TopUpService().completeTopUp(bankTransactionId, externalReference);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(CompleteTopUpData result) {
			super.onPostExecute(result);
			showLoading(false);

			if (result != null && result.getResultCode().equals("202")) {
				startActivity(new Intent(getActivity(), TopUpOkActivity.class));
			} else {
				CompleteTopUpData completeTopUpData = new CompleteTopUpData();
				completeTopUpData.setBankTransactionId(bankTransactionId);
				completeTopUpData.setExternalReference(externalReference);

				Intent intent = new Intent(getActivity(), BackgroundService.class);
				intent.putExtra(BackgroundService.BACKGROUND_SERVICE_EXTRAS_COMPLETE_TOP_UP_DATA,
						completeTopUpData);
				getActivity().startService(intent);

				showDialog(R.string.topUp_pending, R.drawable.info);
			}
		}
	}

	// Cancels the unpaid top up. The reply is ignored.
	private class TerminateTopUpRequest extends AsyncTask<Void, Object, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new TopUpService().terminateTopUp(bankTransactionId);
			} catch (Exception e) {
			}
			return null;
		}
	}
}
