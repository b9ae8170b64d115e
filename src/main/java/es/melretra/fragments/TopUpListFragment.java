package es.melretra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.TopUpListItemData;
import es.melretra.webservices.TopUpService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Lists the top ups for the msisdn in the arguments. The list comes from the saved state if there
 * is one; otherwise AsyncRequest downloads it.
 */
public class TopUpListFragment extends ListFragment {

	// Fragment parameters
	private static final String ARG_TOP_UP_LIST = "topUpList";

	/**
	 * The running download. onDestroy cancels it. It is null when the list came from the saved
	 * state.
	 */
	private AsyncRequest asynchronous;

	/**
	 * The list last handed to completeAdapter. It is saved in onSaveInstanceState and is null
	 * until the download succeeds.
	 */
	private ArrayList<TopUpListItemData> topUpList;

	// Handler
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		// Runs on the main thread that created the handler, so the background task can show the
		// failure panel through a message.
		@Override
		public void handleMessage(Message msg) {
			// If something happens during the request, a failure message is shown
			showFailure();
		}
	};
	/**
	 * Lets onResume show the failure panel again after the view has been rebuilt.
	 */
	private boolean failure = false;

	// Fragment parameters
	private String msisdn;

	// Callbacks in MainActivity
	private OnHeadlineSelectedListener mCallback;
	
	// A Tracker instance is used to send hit to Google Analytics
	private Tracker mTracker;

	// Fragment constructor
	public static TopUpListFragment newInstance(String msisdn, int sectionNumber) {
		// onAttach reads "section.number" and onViewCreated reads "msisdn", so the fragment has to
		// be built here for both to exist.
		TopUpListFragment fragment = new TopUpListFragment();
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

		// The arguments are read without a null check, so the fragment must have been created
		// through newInstance.
		mCallback.onSectionAttached(getArguments().getInt("section.number"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields such as topUpList and the running task survive rotation, because onCreate and
		// onDestroy are skipped then.
		setRetainInstance(true);
		
		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getActivity()
				.getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the fragment layout
		return inflater.inflate(R.layout.fragment_topuplist, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Show the frog
		ImageView rocketImage = (ImageView) getActivity().findViewById(
				R.id.imageView_topUpList_loading);
		// The animation keeps running until completeAdapter hides the loading container.
		rocketImage.setBackgroundResource(R.drawable.frog_animation);
		AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage
				.getBackground();
		rocketAnimation.start();

		// Without arguments nothing is loaded, and the loading view stays shown.
		if (getArguments() != null) {

			// Save the parameters
			msisdn = getArguments().getString("msisdn");

			// If there is a savedInstanceState the list is passed
			// If not it downloads the top up list from the webservice
			if (savedInstanceState != null) {
				// This is null if the state was saved before the download finished, and then
				// completeAdapter leaves the loading view up.
				topUpList = savedInstanceState
						.getParcelableArrayList(ARG_TOP_UP_LIST);
				completeAdapter(topUpList);
			} else {
				asynchronous = new AsyncRequest();
				asynchronous.execute();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The view is new after recreation, so a failure recorded earlier has to be shown again.
		if (failure) {
			showFailure();
		}

		// Set screen name.
	    mTracker.setScreenName("TopUpListFragment");
	    // Send a screen view.
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save the parameters
		outState.putString("msisdn", msisdn);
		// This may store null when the download failed or has not finished.
		outState.putParcelableArrayList(ARG_TOP_UP_LIST, topUpList);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancel the asynchronous task
		if (asynchronous != null) {
			// Passing true interrupts the worker thread, and onPostExecute is not delivered after
			// a cancel.
			asynchronous.cancel(true);
		}
	}

	/**
	 * Does nothing when the view is gone; onResume shows the failure again on a new view.
	 */
	private void showFailure() {
		if (getView() != null) {
			RelativeLayout relativeLayout_topUpList_failure = (RelativeLayout) getView()
					.findViewById(R.id.relativeLayout_topUpList_failure);
			relativeLayout_topUpList_failure.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null list means the request failed, so the adapter is not set and the loading view stays.
	 * An empty list hides the list and shows a button instead.
	 */
	private void completeAdapter(ArrayList<TopUpListItemData> topUpList) {
		this.topUpList = topUpList;

		// Asign the arrayAdapter to the list
		if (getView() != null && topUpList != null) {
			setListAdapter(new CustomArrayAdapter(getActivity(), topUpList));

			// Make invisible the loading
			RelativeLayout relativeLayout_topUpList_loading = (RelativeLayout) getView()
					.findViewById(R.id.relativeLayout_topUpList_loading);
			relativeLayout_topUpList_loading.setVisibility(View.INVISIBLE);

			// If there are not any item in the list
			if (topUpList.size() == 0) {
				// Initialize
				LinearLayout linearLayout_topUpList_listContainer = (LinearLayout) getView()
						.findViewById(R.id.linearLayout_topUpList_listContainer);
				RelativeLayout relativeLayout_topUpList_buttonContainer = (RelativeLayout) getView()
						.findViewById(R.id.relativeLayout_topUpList_buttonContainer);
				Button button_topUpList_button = (Button) getView()
						.findViewById(R.id.button_topUpList_button);

				// Hide the list and show the button
				linearLayout_topUpList_listContainer.setVisibility(View.GONE);
				relativeLayout_topUpList_buttonContainer
						.setVisibility(View.VISIBLE);
				button_topUpList_button
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Asks the container activity to switch to position 1 of its
								// sections.
								mCallback.selectFragment(MainActivity.FRAGMENT_TOP_UP);
							}
						});
			}
		}
	}

	// Asynchronous request to get top ups from the web service
	private class AsyncRequest extends
			AsyncTask<Void, Object, ArrayList<TopUpListItemData>> {

		/**
		 * Runs off the main thread. A parse or IO error shows the failure panel through the
		 * handler and returns null.
		 */
		@Override
		protected ArrayList<TopUpListItemData> doInBackground(Void... params) {
			TopUpService topUpService = new TopUpService();

			ArrayList<TopUpListItemData> topUpList = null;

			try {
				// Request to the web service
				topUpList = topUpService.getTopUpList(msisdn);
			} catch (XmlPullParserException e) {
				// The UI can't be touched from this thread, so the failure panel is posted to the
				// main-thread handler.
				handler.sendMessage(new Message());
				failure = true;
			} catch (IOException e) {
				handler.sendMessage(new Message());
				failure = true;
			}

			return topUpList;
		}

		@Override
		protected void onPostExecute(ArrayList<TopUpListItemData> topUpList) {
			super.onPostExecute(topUpList);

			// Receives null when the request failed.
			completeAdapter(topUpList);
		}

	}
	
	private class CustomArrayAdapter extends ArrayAdapter {
		final Context context;
		final ArrayList<TopUpListItemData> topUpList;

		public CustomArrayAdapter(Context context,
				ArrayList<TopUpListItemData> topUpList) {
			super(context, R.layout.fragment_topuplist_list_item, topUpList);
			this.context = context;
			this.topUpList = topUpList;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			
			// The format for the amount
			DecimalFormat df = new DecimalFormat('#' + ".00"+ " " + getResources().getString(R.string.euro));

			// The optimization of the ListView is used to reduce memory use
			if (rowView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				// A null parent is passed, which is why InflateParams is suppressed.
				rowView = layoutInflater.inflate(
						R.layout.fragment_topuplist_list_item, null);

				// Save in a holder the information which is going to be shown
				ViewHolder holder = new ViewHolder();
				holder.date = ((TextView) rowView
						.findViewById(R.id.textView_topUpList_item_date));
				holder.channel = ((TextView) rowView
						.findViewById(R.id.textView_topUpList_item_channel));
				holder.amount = ((TextView) rowView
						.findViewById(R.id.textView_topUpList_item_amount));
				rowView.setTag(holder);
			}

			// Recover all the content for a row
			ViewHolder holder = (ViewHolder) rowView.getTag();

			// Create a calendar object with the topup date
			long topUpDate = topUpList.get(position).getDate();

			Date topUpDateDate = new Date(topUpDate);

			Calendar date = Calendar.getInstance();
			date.setTime(topUpDateDate);

			// Fill the holder with the necessary information
			holder.date.setText(String
					.format(getString(R.string.format_date_language), date
							.get(Calendar.DAY_OF_MONTH), getResources()
							.getStringArray(R.array.months_name)[date
							.get(Calendar.MONTH)], date.get(Calendar.YEAR)));
			holder.channel.setText(topUpList.get(position).getChannel());
			holder.amount.setText(df.format(topUpList.get(position).getAmount()));

			return rowView;
		}

	}

	// A holder is used to reduce memory using in the ListView
	static class ViewHolder {
		TextView date;
		TextView channel;
		TextView amount;
	}
}
