/*
 * Lists call detail records for the number given in the fragment arguments, fetched off the main
 * thread by AsyncRequest through EventSummaryService and shown through CustomArrayAdapter. Each
 * row shows the destination, a contact name looked up in the device contacts, the duration, cost,
 * start hour and a date with a localized month name. Tapping a row opens a confirmation dialog and
 * then starts a phone call to that destination. The instance is retained and the list is kept in
 * saved state. A null list replaces the list container with a button container, and fetch failures
 * go through the handler and failure flag to the failure layer.
 */
package es.melretra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.CallDetailItemData;
import es.melretra.webservices.EventSummaryService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class CallDetailFragment extends ListFragment {

    /**
     * Read in the restore check of onViewCreated; it must stay equal to the literal key used when
     * saving and restoring the list.
     */
    private static final String ARG_CALL_DETAIL = "callDetailList";
    private OnHeadlineSelectedListener mCallback;
    private String msisdn;
    private ArrayList<CallDetailItemData> callDetailList;
    /**
     * Null until onViewCreated starts a request; because the instance is retained, it survives
     * view recreation and the restore check relies on that.
     */
    private AsyncRequest asynchronous;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showFailure();
        }
    };
    /**
     * Lets onResume show a failure that happened while no view existed.
     */
    private boolean failure = false;
    private Tracker mTracker;

    // Mandatory empty constructor
    public CallDetailFragment() {
    }

    // Use this factory method to create a new instance of this fragment using the provided parameters.
    public static CallDetailFragment newInstance(String msisdn, int sectionNumber) {
        CallDetailFragment fragment = new CallDetailFragment();
        Bundle args = new Bundle();
        args.putString("msisdn", msisdn);
        args.putInt("section.number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
        mCallback = (OnHeadlineSelectedListener) activity;
        // Assumes arguments were set through newInstance; otherwise getArguments() returns null
        // and this line throws.
        mCallback.onSectionAttached(getArguments().getInt("section.number"));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps callDetailList and asynchronous across configuration changes, which the
        // restore check in onViewCreated depends on.
        this.setRetainInstance(true);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calldetail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView rocketImage = (ImageView) getActivity().findViewById(R.id.imageView_callDetailList_loading);
        rocketImage.setBackgroundResource(R.drawable.frog_animation);
        AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        // Runs until completeAdapter hides the loading layout.
        rocketAnimation.start();

        if (getArguments() != null) {
            msisdn = getArguments().getString("msisdn");

            // A restored list skips the network call. A list saved as null is restored only when
            // this retained instance has its own request: while that still runs it fills the list
            // when it finishes, and once it failed the null list ends up in the empty-state branch
            // of completeAdapter. Otherwise, as after the process was killed, the request starts
            // again.
            if (savedInstanceState != null && (asynchronous != null || savedInstanceState.getParcelableArrayList(ARG_CALL_DETAIL) != null)) {
                callDetailList = savedInstanceState.getParcelableArrayList("callDetailList");
                // A task that is still pending or running is left to call completeAdapter from
                // onPostExecute, so the list is not set twice.
                if (asynchronous == null || asynchronous.getStatus() == AsyncTask.Status.FINISHED)
                    completeAdapter(callDetailList);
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

        mTracker.setScreenName("CallDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("msisdn", msisdn);
        // Saved even when null, which is the case the restore check in onViewCreated has to tell
        // apart from a real list.
        outState.putParcelableArrayList("callDetailList", callDetailList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so completeAdapter is
        // not reached afterwards.
        if (asynchronous != null)
            asynchronous.cancel(true);
    }


    private void showFailure() {
        // Without a view (the screen was left) there is nothing to show it on.
        if (getView() != null) {
            RelativeLayout relativeFailure = (RelativeLayout) getView().findViewById(R.id.relativeLayout_callDetailList_failure);
            relativeFailure.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Two separate checks: a non-null list with a view gets an adapter and a click handler, and a
     * null list swaps the list container for the button container. An empty but non-null list
     * takes the first path and shows an empty list.
     */
    private void completeAdapter(final ArrayList<CallDetailItemData> callDetailList) {
        this.callDetailList = callDetailList;

        if (getView() != null && callDetailList != null) {
            CustomArrayAdapter arrayAdapter = new CustomArrayAdapter(getActivity(), callDetailList);
            setListAdapter(arrayAdapter);
            ListView callDetailListView = getListView();
            callDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The number is read from the row's text view, which getView filled from the
                    // item at that position.
                    final String destinationNumber = ((TextView) view.findViewById(R.id.textview_callDetailListItem_destination_number_text)).getText().toString();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Not cancelable, so only the two buttons close the dialog.
                    builder.setMessage(String.format(getString(R.string.callDetailList_call), destinationNumber)).setCancelable(false)
                            .setPositiveButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer, and it needs the CALL_PHONE permission.
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    // The number is appended as it is, without URI encoding.
                                    callIntent.setData(Uri.parse("tel:" + destinationNumber));
                                    startActivity(callIntent);
                                }
                            })
                            .setNegativeButton(getString(R.string.message_cancel), new DialogInterface.OnClickListener() {
                                // The dialog dismisses itself when a button is pressed, so nothing
                                // else is needed here.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            RelativeLayout relativeLoading = (RelativeLayout) getView().findViewById(R.id.relativeLayout_callDetailList_loading);
            relativeLoading.setVisibility(View.INVISIBLE);
        }

        if (callDetailList == null) {
            RelativeLayout relativeLoading = (RelativeLayout) getView().findViewById(R.id.relativeLayout_callDetailList_loading);
            relativeLoading.setVisibility(View.INVISIBLE);
            LinearLayout listContainer = (LinearLayout) getView().findViewById(R.id.linearLayout_callDetailList_listContainer);
            RelativeLayout buttonContainer = (RelativeLayout) getView().findViewById(R.id.relativeLayout_callDetailList_buttonContainer);
            listContainer.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the contacts PhoneLookup filter with the encoded number and returns the display name
     * of the first match. It returns an empty string when the cursor is null or empty. It runs
     * once for each row bound by getView, on the calling thread.
     */
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "";
        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor contactLookup;

        contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                // A fresh cursor starts before the first row, so one moveToNext lands on the first
                // match.
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading the column throws.
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return name;
    }


    private class AsyncRequest extends AsyncTask<Void, Object, ArrayList<CallDetailItemData>> {

        @Override
        protected ArrayList<CallDetailItemData> doInBackground(Void... params) {
            EventSummaryService eventSummaryService = new EventSummaryService();
            ArrayList<CallDetailItemData> callDetailList = null;

            try {
                callDetailList = eventSummaryService.getCallDetailList(msisdn);
            } catch (XmlPullParserException e) {
                handler.sendMessage(new Message());
                failure = true;
            } catch (IOException e) {
                handler.sendMessage(new Message());
                failure = true;
            }
            return callDetailList;
        }

        @Override
        protected void onPostExecute(ArrayList<CallDetailItemData> callDetailList) {
            super.onPostExecute(callDetailList);
            completeAdapter(callDetailList);
        }
    }

    /**
     * Keeps its own reference to the list so getView can read the typed items by position.
     */
    private class CustomArrayAdapter extends ArrayAdapter {
        final Context context;
        final ArrayList<CallDetailItemData> callDetailList;

        public CustomArrayAdapter(Context context, ArrayList<CallDetailItemData> callDetailList) {
            super(context, R.layout.fragment_calldetail_item, callDetailList);
            this.context = context;
            this.callDetailList = callDetailList;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // Inflation and view lookups happen only for new rows; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // A null parent is passed, which is why the InflateParams lint check is
                // suppressed.
                view = inflater.inflate(R.layout.fragment_calldetail_item, null);

                holder = new ViewHolder();
                holder.destinationNumber = (TextView) view.findViewById(R.id.textview_callDetailListItem_destination_number_text);
                holder.customerName = (TextView) view.findViewById(R.id.textview_callDetailListItem_customer_name_text);
                holder.duration = (TextView) view.findViewById(R.id.textview_callDetailListItem_duration_text);
                holder.cost = (TextView) view.findViewById(R.id.textview_callDetailListItem_cost_text);
                holder.init_hour = (TextView) view.findViewById(R.id.textview_callDetailListItem_init_hour_text);
                holder.date = (TextView) view.findViewById(R.id.textview_callDetailListItem_date_text);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.destinationNumber.setText(callDetailList.get(position).getDestinationNumber());

            holder.customerName.setText(getContactDisplayNameByNumber(callDetailList.get(position).getDestinationNumber()));

            DecimalFormat decimalFormatTime = new DecimalFormat("00");
            String formattedDuration;

            int hour, minute, second;

            // Units are split as seconds: 3725 gives hour 1 and a remainder of 125, then minute 2
            // and second 5, shown as 01h 02m 05s.
            hour = (callDetailList.get(position).getUnits() / 3600);
            second = (callDetailList.get(position).getUnits() % 3600);
            minute = (second / 60);
            second %= 60;
            formattedDuration = decimalFormatTime.format(hour) + "h " + decimalFormatTime.format(minute) + "m " + decimalFormatTime.format(second) + "s";

            holder.duration.setText(formattedDuration);


            // Unlike the balance screen, there is no space before the currency string, so 1.5
            // shows as 1.50 directly followed by it.
            DecimalFormat decimalFormatPrice = new DecimalFormat("#0.00" + getResources().getString(R.string.euro));

            holder.cost.setText(decimalFormatPrice.format(callDetailList.get(position).getCost()));
            holder.init_hour.setText(callDetailList.get(position).getInitHour());

            // Format the call date with the localized month name
            long callDate = callDetailList.get(position).getDate();
            // getDate is treated as epoch milliseconds, since it goes straight into Date(long).
            Date callDateDate = new Date(callDate);
            Calendar date = Calendar.getInstance();
            date.setTime(callDateDate);
            // Calendar.MONTH is zero-based, so January indexes entry 0 of months_name, and the
            // array needs twelve entries.
            holder.date.setText(String.format(getString(R.string.format_date_language), date.get(Calendar.DAY_OF_MONTH), getResources().getStringArray(R.array.months_name)[date.get(Calendar.MONTH)], date.get(Calendar.YEAR)));

            return view;
        }
    }

    /**
     * Static because it only caches the six row views and needs nothing from the fragment.
     */
    static class ViewHolder {
        TextView destinationNumber;
        TextView customerName;
        TextView duration;
        TextView cost;
        TextView init_hour;
        TextView date;
    }

    /**
     * Same contract as the balance screen; this fragment calls only onSectionAttached, with the
     * section number from its arguments.
     */
    public interface OnHeadlineSelectedListener {
        public void onSectionAttached(int index);

        public void selectFragment(int index);
    }
}
