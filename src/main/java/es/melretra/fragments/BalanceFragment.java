/*
 * Shows the account balance for the number given in the fragment arguments. On a fresh view it
 * starts a loading animation and runs AsyncRequest, which fetches a BalanceData through
 * CustomerService off the main thread and hands it to completeData to fill the title, balance and
 * expiration texts. A parse or I/O failure sets the failure flag and posts to the handler, which
 * reveals the failure layer; onResume reveals it again when a later view exists. The host activity
 * must implement OnHeadlineSelectedListener, which receives the section number on attach and a
 * switch to the top-up screen when the balance is zero.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.BalanceData;
import es.melretra.webservices.CustomerService;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

public class BalanceFragment extends Fragment {

    /**
     * Holds the same key that onSaveInstanceState and onViewCreated write and read as a literal,
     * so the two must stay equal.
     */
    private static final String ARG_BALANCE = "balanceList";
    private OnHeadlineSelectedListener mCallback;
    private String msisdn;
    private BalanceData balanceData;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private AsyncRequest asynchronous;
    /**
     * A Handler built with no looper binds to the thread that constructs the fragment, so messages
     * sent from doInBackground run showFailure on that thread rather than on the worker thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showFailure();
        }
    };
    /**
     * Written on the worker thread and read in onResume, so a failure that arrived while no view
     * existed is still shown once a view is back.
     */
    private boolean failure = false;
    private Tracker mTracker;

    // Required empty public constructor
    public BalanceFragment() {
    }

    // Use this factory method to create a new instance of this fragment using the provided parameters.
    public static BalanceFragment newInstance(String msisdn, int sectionNumber) {
        // Stores the number and section under the keys that onAttach and onViewCreated read back.
        BalanceFragment fragment = new BalanceFragment();
        Bundle args = new Bundle();
        args.putString("msisdn", msisdn);
        args.putInt("section.number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception.
        mCallback = (OnHeadlineSelectedListener) activity;
        // Assumes arguments were set, as newInstance does; without them getArguments() returns
        // null and this line throws.
        mCallback.onSectionAttached(getArguments().getInt("section.number"));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps balanceData and the running request across configuration
        // changes instead of starting a new fetch.
        this.setRetainInstance(true);

        // The cast requires the application class to be AnalyticsApplication, or it throws.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_balance, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView rocketImage = (ImageView) getActivity().findViewById(R.id.imageView_balance_loading);
        rocketImage.setBackgroundResource(R.drawable.frog_animation);
        AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        // The animation runs until completeData hides the loading layout that contains it.
        rocketAnimation.start();

        if (getArguments() != null) {
            msisdn = getArguments().getString("msisdn");

            // With a saved state the stored data is shown instead of fetching again; if it was
            // saved as null, completeData returns early and the loading layer stays until a
            // still-running request delivers its result.
            if (savedInstanceState != null) {
                balanceData = savedInstanceState.getParcelable("balanceList");
                completeData(balanceData);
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

        // A screen view hit is sent on every resume, not only on first display.
        mTracker.setScreenName("BalanceFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("msisdn", msisdn);
        // balanceData is still null here while the request has not finished.
        outState.putParcelable("balanceList", balanceData);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so completeData is
        // not reached for a destroyed fragment.
        if (asynchronous != null)
            asynchronous.cancel(true);
    }


    /**
     * Called from the handler when a request fails and from onResume while the failure flag is
     * set.
     */
    private void showFailure() {
        // The failure can arrive after the view is gone. onResume shows it again on a new view.
        if (getView() != null) {
            RelativeLayout relativeFailure = (RelativeLayout) getView().findViewById(R.id.relativeLayout_balance_failure);
            relativeFailure.setVisibility(View.VISIBLE);
        }
    }


    private void completeData(final BalanceData balanceData) {
        // Stored before the view check so onSaveInstanceState keeps the data even when nothing can
        // be shown yet.
        this.balanceData = balanceData;

        SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM yyyy");
        // For example, a balance of 12.5 formats as 12.50 followed by a space and the currency
        // string, using the default locale's decimal separator.
        NumberFormat formatBalance = new DecimalFormat("#0.00 " + getString(R.string.euro));

        if (getView() == null || balanceData == null) {
            return;
        }

        Date actualDate = new Date();

        TextView textViewBalanceTitle = (TextView) getActivity().findViewById(R.id.textView_balance_title);
        TextView textViewBalanceBalance = (TextView) getActivity().findViewById(R.id.textView_balance_balance);
        TextView textViewBalanceInfoData = (TextView) getActivity().findViewById(R.id.textView_balance_info_data);
        textViewBalanceTitle.setText(Html.fromHtml(String.format(getString(R.string.balance_title), formatDate.format(actualDate))));
        textViewBalanceBalance.setText(formatBalance.format(balanceData.getBalance()));
        textViewBalanceInfoData.setText(formatDate.format(balanceData.getExpirationDate()));

        // compareTo is used rather than equals because BigDecimal.equals also compares scale, so
        // 0.00 would not equal 0.
        if (balanceData.getBalance().compareTo(new BigDecimal(0)) == 0) {
            Button buttonViewTopUp = (Button) getView().findViewById(R.id.button_balance_topUp);
            TextView textViewBalanceInfoTitle = (TextView) getActivity().findViewById(R.id.textView_balance_info_title);
            buttonViewTopUp.setVisibility(View.VISIBLE);
            buttonViewTopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.selectFragment(MainActivity.FRAGMENT_TOP_UP);
                }
            });
            textViewBalanceInfoTitle.setText(getString(R.string.balance_infoAccount));
        }

        // Hidden last, so the loading layer covers the texts until they are all filled.
        RelativeLayout relativeLoading = (RelativeLayout) getView().findViewById(R.id.relativeLayout_balance_loading);
        relativeLoading.setVisibility(View.INVISIBLE);
    }

    private class AsyncRequest extends AsyncTask<Void, Object, BalanceData> {

        @Override
        protected BalanceData doInBackground(Void... params) {
            CustomerService customerService = new CustomerService();
            BalanceData balanceData = null;

            try {
                balanceData = customerService.getBalance(msisdn);
            } catch (XmlPullParserException e) {
                // The message is queued before the flag is set. onPostExecute then passes null to
                // completeData, which returns early, so the failure layer appears over the
                // still-visible loading layer.
                handler.sendMessage(new Message());
                failure = true;
            } catch (IOException e) {
                handler.sendMessage(new Message());
                failure = true;
            }

            return balanceData;
        }

        @Override
        protected void onPostExecute(BalanceData balanceData) {
            super.onPostExecute(balanceData);
            completeData(balanceData);
        }
    }

    /**
     * Contract the host activity implements: onSectionAttached gets the section number from the
     * arguments, and selectFragment gets a fragment id such as MainActivity.FRAGMENT_TOP_UP.
     */
    public interface OnHeadlineSelectedListener {
        public void onSectionAttached(int index);

        public void selectFragment(int index);
    }
}
