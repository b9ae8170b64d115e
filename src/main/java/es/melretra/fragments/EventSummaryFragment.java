/*
 * Shows consumption and cost per category for the msisdn argument. The data is fetched in the
 * background by AsyncRequest through EventSummaryService. onViewCreated either restores a saved
 * EventSummaryData from the bundle or starts the request, and both paths end in completeData,
 * which writes the figures into the layout and hides the loading overlay. Request failures reach
 * the UI thread through the Handler and also set the failure flag, which onResume reads to show
 * the failure layout again. The fragment is retained, so the task, summary and flag outlive
 * activity recreation, and tapping either voice row asks the host to switch to the call detail
 * section.
 */
package es.melretra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.EventSummaryData;
import es.melretra.webservices.EventSummaryService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment for event summary request.
 */
public class EventSummaryFragment extends Fragment {

    /**
     * Bundle key for the summary in saved state; the msisdn and section number arguments use the
     * literal keys "msisdn" and "section.number" instead.
     */
    public static final String ARG_EVENTSUMMARYLIST = "eventSummaryList";
    /**
     * Host activity, cast in onAttach; the voice row click listeners use it to switch section.
     */
    private OnHeadlineSelectedListener mCallback;
    private String msisdn;
    /**
     * Request started by this instance. Because the instance is retained, a non-null value on a
     * later onViewCreated means a request already ran or is running, so none is started again.
     */
    private AsyncRequest asynchronous = null;
    /**
     * Last summary passed to completeData, null until a request succeeds or a saved summary is
     * restored; onSaveInstanceState writes it to the bundle.
     */
    private EventSummaryData eventSummaryList;
    /**
     * Handler for control failed when we execute an AsyncRequest.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler () {
        // The handler is built on the UI thread together with the fragment, so a message sent from
        // doInBackground runs this on the UI thread, where views may be touched.
        public void handleMessage (Message msg) {
            showFailure();
        }
    };
    /**
     * Set from the background thread after a failed request and never cleared, so every later
     * onResume shows the failure layout.
     */
    private boolean failure = false;
    private Tracker mTracker;

    /**
     * Returns a new instance of this fragment.
     */
    public static EventSummaryFragment newInstance (String msisdn, int sectionNumber) {
        // The arguments survive recreation, so onAttach and onViewCreated read msisdn and the
        // section number from them rather than from fields alone.
        EventSummaryFragment fragment = new EventSummaryFragment();
        Bundle args = new Bundle();
        args.putString("msisdn", msisdn);
        args.putInt("section.number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // OnHeadlineSelectedListener.
        this.mCallback = (OnHeadlineSelectedListener) activity;
        // Needs the arguments set by newInstance; without them getArguments returns null and this
        // throws. The section number is reported through the listener here and through the
        // MainActivity cast below.
        this.mCallback.onSectionAttached(getArguments().getInt("section.number"));
        ((MainActivity)activity).onSectionAttached ( getArguments().getInt("section.number"));
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Keeps this instance across configuration changes, so onCreate and onDestroy run once
        // while the task, summary and flag carry over to each new view.
        this.setRetainInstance(true);

        // Tracking
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // Obtained once per retained instance; onResume sends a screen view through it on every
        // resume.
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eventsummary, container, false);
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the frame animation of the loading image, shown while the request runs.
        ImageView rocketImage = (ImageView) getActivity().findViewById(R.id.imageView_eventSummary_loading);
        rocketImage.setBackgroundResource(R.drawable.frog_animation);
        AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        rocketAnimation.start();
        if (getArguments() != null) {
            msisdn = getArguments().getString("msisdn");
            if (savedInstanceState != null && (asynchronous != null || savedInstanceState.getParcelable(ARG_EVENTSUMMARYLIST) != null)) {
                // A restored state skips the network call. A summary saved as null is restored only
                // while this retained instance's own request still fills it (or failed);
                // otherwise, as after the process was killed, the request starts again.
                eventSummaryList =  savedInstanceState.getParcelable(ARG_EVENTSUMMARYLIST);
                // Restored data takes the same path as a fresh response; a null summary draws
                // nothing and leaves the loading overlay in place.
                completeData (eventSummaryList);
            } else {
                // A new task each time, since an AsyncTask can be executed only once.
                asynchronous = new AsyncRequest();
                asynchronous.execute();
            }
        }
    }

    @Override
    public void onResume () {
        super.onResume();

        // Re-applies the failure layout to a view created after the request failed, for example
        // after rotation.
        if (failure) {
            showFailure();
        }
        //Tracking
        mTracker.setScreenName("EventSummaryFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        outState.putString("msisdn", msisdn);
        // May store null when no summary has arrived; onViewCreated then restarts the request
        // unless this retained instance still holds its task.
        outState.putParcelable(ARG_EVENTSUMMARYLIST, eventSummaryList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker thread and, per AsyncTask, stops onPostExecute from
        // running, so completeData is not called for a destroyed fragment.
        if (asynchronous != null) {
            asynchronous.cancel(true);
        }
    }

    /**
     * Requests the event summary in background.
     */
    private class AsyncRequest extends AsyncTask<Void, Object, EventSummaryData> {
        @Override
        protected EventSummaryData doInBackground(Void... params) {
            // Stays null on a parse or I/O failure, so onPostExecute passes null and completeData
            // draws nothing.
            EventSummaryData eventSummaryList = null;
            EventSummaryService eventSummaryService = new EventSummaryService();
            try {
                eventSummaryList = eventSummaryService.getEventSummaryList(msisdn);
            } catch (XmlPullParserException e) {
                // The message posts showFailure to the UI thread, and the flag lets onResume
                // repeat it in case no view exists when the message is handled.
                handler.sendMessage(new Message());
                failure = true;
            } catch (IOException e) {
                handler.sendMessage(new Message());
                failure = true;
            }
            return eventSummaryList;
        }

        @Override
        protected void onPostExecute(EventSummaryData eventSummaryList) {
            super.onPostExecute(eventSummaryList);
            // Runs on the UI thread once doInBackground returns, whatever its result.
            completeData(eventSummaryList);
        }
    }

    /**
     * Shows failure layout.
     */
    private void showFailure() {
        // Without a view (the screen was left) there is nothing to show it on; onResume shows it
        // again if the fragment comes back.
        if (getView() != null) {
            RelativeLayout relativeLayout = (RelativeLayout) getView().findViewById(R.id.relativeLayout_eventSummary_failure);
            relativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Complete data after response (calculate consumption in "MB" or "minutos" or "SMS").
     * @param eventSummaryList summary list of all types of consume.
     */
    private void completeData(EventSummaryData eventSummaryList) {

        // Stored before the view check, so a response that arrives while there is no view is still
        // kept and saved.
        this.eventSummaryList=eventSummaryList;

        // Cost keeps up to two decimals and drops trailing zeros, then appends the euro resource
        // after a space: 12.5 gives "12.5" and 3.0 gives "3".
        DecimalFormat dfCoste = new DecimalFormat("#.## " + this.getResources().getString(R.string.euro));
        // The "#" patterns round to whole units with DecimalFormat's default half-even rounding,
        // so 2.5 gives "2" and 3.5 gives "4", each followed by its unit string.
        DecimalFormat dfconsumptionGPRS = new DecimalFormat("# " + this.getResources().getString(R.string.gprs_unit_mb));
        DecimalFormat dfconsumptionVoice = new DecimalFormat("# " + this.getResources().getString(R.string.voice_unit));
        DecimalFormat dfconsumptionSMS = new DecimalFormat("# " + this.getResources().getString(R.string.sms_unit));
        // Without a view, or with a null summary, only the field is updated and the loading
        // overlay stays visible.
        if (getView() != null) {
            if (this.eventSummaryList != null) {
                TextView currentMonth = (TextView) getActivity().findViewById(R.id.textView_eventSummary_title);
                TextView typeGPRS = (TextView) getActivity().findViewById(R.id.textView_eventSummary_GPRS_text);
                TextView consumptionGPRS = (TextView) getActivity().findViewById(R.id.textView_eventSummary_GPRS_consumption);
                TextView costGPRS = (TextView) getActivity().findViewById(R.id.textView_eventSummary_GPRS_cost);
                TextView typeNationalVoice = (TextView) getActivity().findViewById(R.id.textView_eventSummary_nationalVoice_text);
                TextView consumptionNationalVoice = (TextView) getActivity().findViewById(R.id.textView_eventSummary_nationalVoice_consumption);
                TextView costNationalVoice = (TextView) getActivity().findViewById(R.id.textView_eventSummary_nationalVoice_cost);
                TextView typeInternationalVoice = (TextView) getActivity().findViewById(R.id.textView_eventSummary_internationalVoice_text);
                TextView consumptionInternationalVoice = (TextView) getActivity().findViewById(R.id.textView_eventSummary_internationalVoice_consumption);
                TextView costInternationalVoice = (TextView) getActivity().findViewById(R.id.textView_eventSummary_internationalVoice_cost);
                TextView typeSMS = (TextView) getActivity().findViewById(R.id.textView_eventSummary_SMS_text);
                TextView consumptionSMS = (TextView) getActivity().findViewById(R.id.textView_eventSummary_SMS_consumption);
                TextView costSMS = (TextView) getActivity().findViewById(R.id.textView_eventSummary_SMS_cost);
                TextView typeRoaming = (TextView) getActivity().findViewById(R.id.textView_eventSummary_roaming_text);
                TextView consumptionRoaming = (TextView) getActivity().findViewById(R.id.textView_eventSummary_roaming_consumption);
                TextView costRoaming = (TextView) getActivity().findViewById(R.id.textView_eventSummary_roaming_cost);

                // Calendar.MONTH is zero-based, so it indexes months_name directly; in March it is
                // 2, the third entry. The month shown is the device's current month, not one taken
                // from the summary.
                currentMonth.setText(Html.fromHtml(this.getResources().getString(R.string.eventSummary_month_text, this.getResources().getStringArray(R.array.months_name)[Calendar.getInstance().get(Calendar.MONTH)])));

                // Consumption is divided by 1048576.0 (2^20) for the MB unit: 3145728 gives 3.0,
                // shown as "3" followed by the unit.
                double consumedUnitsGprs = this.eventSummaryList.getGprs().getConsumption() / 1048576.0;
                typeGPRS.setText(this.getResources().getString(R.string.gprs_name));
                consumptionGPRS.setText(dfconsumptionGPRS.format(consumedUnitsGprs));
                costGPRS.setText(dfCoste.format(this.eventSummaryList.getGprs().getCost()));

                typeSMS.setText(this.getResources().getString(R.string.sms_name));
                // SMS consumption is formatted as received, with no conversion.
                consumptionSMS.setText(dfconsumptionSMS.format(this.eventSummaryList.getSms().getConsumption()));
                costSMS.setText(dfCoste.format(this.eventSummaryList.getSms().getCost()));

                // Voice consumption is divided by 60.0 for the voice unit: 150 gives 2.5, which
                // the "#" pattern shows as "2". The same variable is reused for national voice and
                // roaming.
                double consumedUnitsVoice = this.eventSummaryList.getInternationalVoice().getConsumption() / 60.0;
                typeInternationalVoice.setText(this.getResources().getString(R.string.eventSummary_internationalVoice_text));
                consumptionInternationalVoice.setText(dfconsumptionVoice.format(consumedUnitsVoice));
                costInternationalVoice.setText(dfCoste.format(this.eventSummaryList.getInternationalVoice().getCost()));

                consumedUnitsVoice = this.eventSummaryList.getNationalVoice().getConsumption() / 60.0;
                typeNationalVoice.setText(this.getResources().getString(R.string.eventSummary_nationalVoice_text));
                consumptionNationalVoice.setText(dfconsumptionVoice.format(consumedUnitsVoice));
                costNationalVoice.setText(dfCoste.format(this.eventSummaryList.getNationalVoice().getCost()));

                // Roaming uses the voice formatter and the same division by 60, so it is shown in
                // the voice unit.
                consumedUnitsVoice = this.eventSummaryList.getRoaming().getConsumption() / 60.0;
                typeRoaming.setText(this.getResources().getString(R.string.eventSummary_roaming_text));
                consumptionRoaming.setText(dfconsumptionVoice.format(consumedUnitsVoice));
                costRoaming.setText(dfCoste.format(this.eventSummaryList.getRoaming().getCost()));


                LinearLayout layoutNationalVoice = (LinearLayout) getActivity().findViewById(R.id.layout_eventSummary_nationalVoice);
                // Both voice rows open the same call detail section through the host listener; the
                // GPRS, SMS and roaming rows get no listener.
                layoutNationalVoice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick (View v) {
                        mCallback.selectFragment(MainActivity.FRAGMENT_CALLDETAIL);
                    }
                });

                LinearLayout layoutInternationalVoice = (LinearLayout) getActivity().findViewById(R.id.layout_eventSummary_internationalVoice);
                layoutInternationalVoice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick (View v) {
                        mCallback.selectFragment(MainActivity.FRAGMENT_CALLDETAIL);
                    }
                });
                // The overlay is hidden only after every row is filled, so the user never sees the
                // rows while they are empty.
                RelativeLayout relativeLoading = (RelativeLayout) getView().findViewById(R.id.relativeLayout_eventSummary_loading);
                relativeLoading.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Callback listener.
     */
    public interface OnHeadlineSelectedListener {

        /**
         * Called from onAttach with the section number taken from the arguments.
         */
        public void onSectionAttached (int sectionNumber);

        /**
         * Called with a MainActivity fragment constant, here FRAGMENT_CALLDETAIL, to switch the
         * visible section.
         */
        public void selectFragment (int fragmentNumber);
    }


}
