/*
 * Shows the prepay bonds for one phone number, held in msisdn, as a list. It fetches them with
 * PrepayBondService on a background AsyncRequest while a loading animation plays. newInstance
 * stores msisdn and the section number as arguments, and the lifecycle methods read them back.
 * onViewCreated either restores a list saved in the state bundle or starts the fetch, and
 * completeAdapter then fills the list or shows an empty state. A parse or IO failure is posted to
 * the handler to show a failure layout, and the failure flag lets onResume show it again. Tapping
 * a row opens PrepayBondDetailActivity with that bond's fields as extras.
 */
package es.melretra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.R;
import es.melretra.activities.PrepayBondDetailActivity;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.PrepayBondItemData;
import es.melretra.webservices.PrepayBondService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The host activity must implement OnHeadlineSelectedListener, because onAttach casts the activity
 * to it.
 */
public class PrepayBondFragment extends ListFragment {

    /**
     * Set from the host activity in onAttach; of its methods, only onSectionAttached is called
     * here.
     */
    private OnHeadlineSelectedListener mCallback;

    /**
     * Holds the last list given to completeAdapter, even when no view exists, so
     * onSaveInstanceState can store it; it is null after a failed fetch.
     */
    private ArrayList<PrepayBondItemData> prepayBondItems;

    /**
     * Stays null when the list is restored from saved state, which is why onDestroy checks it
     * before cancelling.
     */
    private AsyncRequest asynchronous;

    /**
     * Any message, whatever its content, shows the failure layout; it runs on the thread whose
     * looper the handler was created with, not on the background task's thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showFailure();
        }
    };

    /**
     * Set by the background task on failure and checked in onResume, so a failure that came while
     * no view existed is still shown later.
     */
    private boolean failure = false;

    private int sectionNumber;

    private Tracker mTracker;

    private String msisdn;

    /**
     * The keys "msisdn" and "section.number" must match the ones read in onAttach and
     * onViewCreated.
     */
    public static PrepayBondFragment newInstance(String msisdn, int sectionNumber) {
        PrepayBondFragment fragment = new PrepayBondFragment();
        Bundle args = new Bundle();
        args.putString("msisdn", msisdn);
        args.putInt("section.number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so state must come
     * from the arguments bundle.
     */
    public PrepayBondFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sectionNumber = getArguments().getInt("section.number");

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        mCallback = (OnHeadlineSelectedListener) activity;
        // Lets the host update itself for the section now showing.
        mCallback.onSectionAttached(sectionNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance and its fields, including a running AsyncRequest, across
        // configuration changes of the activity.
        setRetainInstance(true);

        // The application class must be AnalyticsApplication, or this cast throws.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prepaybond, container, false);
    }

    /**
     * Fetches on the calling thread and hands the result to completeAdapter; any exception is
     * dropped, so the list stays as it was.
     */
    public void Llamada(){
        PrepayBondService prepayBondService = new PrepayBondService();
        try {
            ArrayList<PrepayBondItemData> prepayBondItems = prepayBondService.getPrepayBondBundleList(msisdn);
            completeAdapter(prepayBondItems);
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up through the activity rather than this fragment's view; frog_animation must be
        // an AnimationDrawable for the cast below to work.
        ImageView rocketImage = (ImageView) getActivity().findViewById(R.id.imageView_prepayBond_loading);
        rocketImage.setBackgroundResource(R.drawable.frog_animation);

        AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        rocketAnimation.start();

        // Without arguments, nothing is loaded and the loading animation keeps running.
        if(getArguments() != null) {
            msisdn = getArguments().getString("msisdn");
            if (savedInstanceState != null) {
                // No network call is made when restoring; if the saved list is null,
                // completeAdapter only stores it and the loading layout stays visible.
                prepayBondItems = savedInstanceState.getParcelableArrayList("prepayBondItemDataList");
                completeAdapter(prepayBondItems);
            }

            else{
                asynchronous = new AsyncRequest();
                asynchronous.execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (failure)
            showFailure();

        // A screen-view hit is sent on every resume, not only the first.
        mTracker.setScreenName("PrepayBondFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onViewCreated reads msisdn from the arguments, not from this bundle.
        outState.putString("msisdn", msisdn);
        outState.putParcelableArrayList("prepayBondItemDataList", prepayBondItems);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cancel, onPostExecute does not run, so completeAdapter is not called once the
        // fragment is destroyed.
        if (asynchronous != null)
            asynchronous.cancel(true);
    }

    private void showFailure() {
        // The failure can arrive after the view is gone. onResume shows it again on a new view.
        if (getView() != null) {
            RelativeLayout failureLayout = (RelativeLayout) getView()
                    .findViewById(R.id.relativeLayout_prepayBond_failure);
            failureLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes no input and returns the bond list, or null when the fetch threw.
     */
    private class AsyncRequest extends AsyncTask<Void, Object, ArrayList<PrepayBondItemData>> {

        @Override
        protected ArrayList<PrepayBondItemData> doInBackground(Void... params) {
            PrepayBondService prepayBondService = new PrepayBondService();
            ArrayList<PrepayBondItemData> prepayBondBundle = null;
            try {
                prepayBondBundle = prepayBondService.getPrepayBondBundleList(msisdn);
            } catch (XmlPullParserException e) {
                // The view can't be touched from this background thread, so the failure layout is
                // shown through the handler, and the flag covers the case where no view exists
                // yet.
                handler.sendMessage(new Message());
                failure = true;
            } catch (IOException e) {
                handler.sendMessage(new Message());
                failure = true;
            }
            // Null after a failure; completeAdapter then only stores null and leaves the loading
            // layout showing.
            return prepayBondBundle;
        }

        @Override
        protected void onPostExecute(ArrayList<PrepayBondItemData> prepayBondBundle) {
            super.onPostExecute(prepayBondBundle);
            // Runs on the UI thread, so completeAdapter may touch views here.
            completeAdapter(prepayBondBundle);
        }
    }

    private void completeAdapter(ArrayList<PrepayBondItemData> prepayBondBundle){
        prepayBondItems = prepayBondBundle;
        // With no view or a null list, only the field is updated.
        if (getView() != null && prepayBondBundle != null) {
            setListAdapter(new CustomArrayAdapter(getActivity(), prepayBondBundle));
            RelativeLayout loadingLayout = (RelativeLayout) getView().findViewById(R.id.relativeLayout_prepayBond_loading);
            loadingLayout.setVisibility(View.INVISIBLE);
            
            // An empty list hides the list and title and shows the frog image and button container
            // in their place.
            if(prepayBondBundle.size() == 0){
                ListView prepayBondList = getListView();
                ImageView imageViewPrepayBondFrog = (ImageView) getView().findViewById(R.id.imageView_prepayBond_frog);
                TextView title = (TextView) getView().findViewById(R.id.textView_prepayBond_title);
                final RelativeLayout relativeLayoutButtonContainer = (RelativeLayout) getView().findViewById(R.id.relativeLayout_prepayBond_buttonContainer);

                prepayBondList.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                imageViewPrepayBondFrog.setVisibility(View.VISIBLE);
                relativeLayoutButtonContainer.setVisibility(View.VISIBLE);
                // The counter lives in this listener, so it restarts whenever a new empty list is
                // bound. Clicks 1 to 9 create a player and release it at once. Click 10 plays the
                // croak and resets the count, so click 11 counts as 1.
                imageViewPrepayBondFrog.setOnClickListener(new View.OnClickListener() {
                    private int count = 0;

                    @Override
                    public void onClick(View v) {
                        MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.frog_croaking);
                        count++;
                        
                        if (count == 10) {
                            // Released when the croak ends; a silent player is released at once.
                            mp.setOnCompletionListener(MediaPlayer::release);
                            mp.start();
                            count = 0;
                        } else {
                            mp.release();
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Caches the name TextView in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {

        TextView name;
    }

    /**
     * Keeps its own reference to the list so rows and click handlers can read items by position.
     */
    private class CustomArrayAdapter extends ArrayAdapter {

        final Context context;
        final ArrayList<PrepayBondItemData> prepayBondItems;

        public CustomArrayAdapter(Context context, ArrayList<PrepayBondItemData> objects) {
            super(context, R.layout.fragment_prepaybond_list_item, objects);
            this.context = context;
            prepayBondItems = objects;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            PrepayBondFragment.ViewHolder holder;

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with a null parent, which is why the InflateParams lint warning is
                // suppressed.
                view = inflater.inflate(R.layout.fragment_prepaybond_list_item, null);

                holder = new PrepayBondFragment.ViewHolder();

                holder.name = (TextView) view.findViewById(R.id.textView_prepayBond_item_name);
                view.setTag(holder);

            } else {
                holder = (PrepayBondFragment.ViewHolder) view.getTag();
            }

            holder.name.setText(prepayBondItems.get(position).getDescription());

            // A new listener is set on each bind, capturing this position, so a recycled view
            // opens the bond it now shows.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String dateFormat = "dd MMMM yyyy";
                    Intent intent = new Intent(getActivity(), PrepayBondDetailActivity.class);
                    intent.putExtra("section.number", sectionNumber);
                    intent.putExtra("msisdn", msisdn);
                    intent.putExtra("PrepayBondTypeName", prepayBondItems.get(position).getDescription());
                    intent.putExtra("PrepayBondId", prepayBondItems.get(position).getId());
                    intent.putExtra("PrepayBondTypeId", prepayBondItems.get(position).getTypeId());
                    intent.putExtra("PrepayBondTypeClassId", prepayBondItems.get(position).getTypeClassId());
                    intent.putParcelableArrayListExtra("prepayBondItemDataList", prepayBondItems.get(position).getDetailList());

                    Date prepayBondExpirationDate = prepayBondItems.get(position).getExpirationDate();

                    if(prepayBondExpirationDate != null) {
                        @SuppressWarnings("unused")
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(prepayBondExpirationDate);
                        // Builds the text from a format resource with the day, a localized month
                        // name and the year; Calendar.MONTH is zero-based, so index 2 picks the
                        // third name in months_name. The date is read in the device's default time
                        // zone.
                        String expirationDate = String.format(getString(R.string.format_date_language), calendar.get(Calendar.DAY_OF_MONTH), getResources().getStringArray(R.array.months_name)[calendar.get(Calendar.MONTH)], calendar.get(Calendar.YEAR));
                        intent.putExtra("PrepayBondExpirationDate", expirationDate);
                    }
                    else {
                        // The extra is always present, empty when the bond has no expiration date.
                        intent.putExtra("PrepayBondExpirationDate", "");
                    }
                    startActivity(intent);
                }
            });

            return view;
        }
    }

    // Container Activity must implement this interface
    public interface OnHeadlineSelectedListener {
        void selectFragment(int position);
        /**
         * Called from onAttach with the section number taken from the arguments.
         */
        void onSectionAttached(int section);
    }
}
