/*
 * Lists the prepaid bonds that can be bought for the msisdn in the fragment's arguments, with a
 * spinner of category names that filters the list, and lets the user start a purchase from an
 * expanded row. On the first view creation an AsyncRequest calls the services in the background,
 * and its result goes to completeSpinner. The spinner's selection listener filters the list and
 * passes it to completeAdapter, which fills the ExpandableListView. The fetched list and the list
 * view's state are saved in onSaveInstanceState and read back in onViewCreated, so a recreated
 * view skips the service calls. Each child row's button runs the purchase checks in a background
 * task and, on success, asks the host activity (which must implement OnHeadlineSelectedListener)
 * to open the creation screen.
 */
package es.melretra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.BalanceData;
import es.melretra.dto.CustomerData;
import es.melretra.dto.PrepayBondItemData;
import es.melretra.dto.PrepayBondTypeData;
import es.melretra.dto.PrepayBondValidateData;
import es.melretra.dto.ValidateFraudData;
import es.melretra.utils.CustomAlertDialog;
import es.melretra.webservices.CustomerService;
import es.melretra.webservices.PrepayBondService;
import es.melretra.webservices.ValidationsCustomerService;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ContractPrepayBondFragment extends Fragment {
    public static final String ARG_SECTION_ATTACHED = "argSectionAttached";
    public static final String ARG_CONTRACT_PREPAY_BOND_ACTIVITY = "argContractPrepayBondActivity";
    public static final String ARG_VALIDATE_CONTRACT_PREPAY_BOND_ACTIVITY = "argValidateContractPrepayBondActivity";

    /**
     * Bundle key for the ExpandableListView state that onSaveInstanceState writes and
     * onViewCreated reads back.
     */
    private static final String ARG_STATE_PRESERVE_EXPANDABLE_LIST_VIEW = "argStatePreserveExpandableListView";

    /**
     * The host activity, cast in onAttach. It receives the section number and the navigation
     * request made after a successful purchase check.
     */
    private OnHeadlineSelectedListener mCallback;

    private Tracker mTracker;

    /**
     * The full fetched list, never the filtered one. completeSpinner assigns it even when it is
     * null, and onSaveInstanceState stores it as it is.
     */
    private ArrayList<PrepayBondTypeData> prepayBondTypeDataArrayList;

    /**
     * Expansion and scroll state of the list view. completeAdapter applies it every time it
     * installs a new adapter, and nothing clears it.
     */
    private Parcelable state;

    /**
     * Written on the AsyncRequest worker thread when a service call throws. onResume shows the
     * failure panel again while it is set, and onSaveInstanceState then skips saving the list
     * state.
     */
    private boolean failure = false;

    private int sectionNumber;

    private String msisdn;

    private ExpandableListView expandableListView;

    /**
     * Only set when the services are actually called, which happens when there is no saved state.
     * onDestroy cancels it.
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
     * Contract the host activity must meet. onAttach casts the activity to this interface, and the
     * purchase button calls selectFragmentWithParameter.
     */
    public static interface OnHeadlineSelectedListener {
        public abstract void onSectionAttached(int section);
        public abstract void selectFragment(int section);
        public abstract void selectFragmentWithParameter(int section, PrepayBondValidateData prepayBondValidateData, PrepayBondTypeData prepayBondTypeData);
    }

    public ContractPrepayBondFragment() {
    }

    //region Layout Override
    public static ContractPrepayBondFragment newInstance(String msisdn, int sectionNumber) {
        ContractPrepayBondFragment fragment = new ContractPrepayBondFragment();
        Bundle args = new Bundle();
        args.putString("msisdn", msisdn);
        args.putInt("section.number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement
        // OnHeadlineSelectedListener.
        this.mCallback = (OnHeadlineSelectedListener) activity;

        this.mCallback.onSectionAttached(getArguments().getInt("section.number"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance survives configuration changes while its view is rebuilt, so the fields and
        // a running AsyncRequest outlive the old view.
        setRetainInstance(true);

        // Assumes that the application object is an AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contractprepaybond, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView rocketImage = (ImageView) getActivity().findViewById(R.id.imageView_contractPrepayBond_loading);
        rocketImage.setBackgroundResource(R.drawable.frog_animation);
        AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        rocketAnimation.start();

        // Without arguments nothing is loaded, and the loading layout stays on screen.
        if (getArguments() != null) {
            this.msisdn = getArguments().getString("msisdn");

            // A recreated view reuses the saved list and list state instead of calling the
            // services again.
            if (savedInstanceState != null) {
                this.prepayBondTypeDataArrayList = savedInstanceState.getParcelableArrayList("prepayBondTypeDataList");
                this.state = savedInstanceState.getParcelable(ARG_STATE_PRESERVE_EXPANDABLE_LIST_VIEW);

                completeSpinner(this.prepayBondTypeDataArrayList);
            } else {
                this.asynchronous = new AsyncRequest();
                this.asynchronous.execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // showFailure does nothing while there is no view, so a failure that arrived in the
        // meantime is shown here on the new view.
        if (this.failure) {
            showFailure();
        }

        // Sends a screen view hit on every resume, not only on the first one.
        mTracker.setScreenName("ContractPrepayBondFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("msisdn", this.msisdn);
        outState.putParcelableArrayList("prepayBondTypeDataList", this.prepayBondTypeDataArrayList);
        // The list view state is only saved when a list was built and the load did not fail.
        if (!this.failure && this.expandableListView != null) {
            this.state = this.expandableListView.onSaveInstanceState();
            outState.putParcelable(ARG_STATE_PRESERVE_EXPANDABLE_LIST_VIEW, this.state);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.asynchronous != null) {
            this.asynchronous.cancel(true);
        }
    }
    //endregion

    private void showFailure() {
        // The failure can arrive after the view is gone. onResume shows it again on a new view.
        if (getView() != null) {
            // Shows the failure panel. The loading layout is not hidden here.
            RelativeLayout relativeLayoutFailure = (RelativeLayout) getView().findViewById(R.id.relativeLayout_contractPrepayBond_failure);
            relativeLayoutFailure.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call replaces the adapter, which collapses every group, and then reapplies the saved
     * state. Because the state is never cleared, the same state is applied again after every
     * filter change. Nothing happens while there is no view or when the list is null.
     */
    private void completeAdapter(ArrayList<PrepayBondTypeData> prepayBondTypeDataArrayList) {
        if (getView() != null && prepayBondTypeDataArrayList != null) {
            this.expandableListView = (ExpandableListView) getView().findViewById(R.id.expandableListView_contractPrepayBond);
            CustomArrayAdapter customArrayAdapter = new CustomArrayAdapter(getActivity(), prepayBondTypeDataArrayList);
            this.expandableListView.setAdapter(customArrayAdapter);

            if (this.state != null) {
                this.expandableListView.onRestoreInstanceState(this.state);
            }

            RelativeLayout relativeLayoutLoading = (RelativeLayout) getView().findViewById(R.id.relativeLayout_contractPrepayBond_loading);
            // The loading layout is hidden only after a list has been shown.
            relativeLayoutLoading.setVisibility(View.INVISIBLE);
        }
    }

    private void completeSpinner(final ArrayList<PrepayBondTypeData> prepayBondTypeDataArrayList) {
        // Stored before the view check, so onSaveInstanceState can keep the list even if there is
        // no view yet.
        this.prepayBondTypeDataArrayList = prepayBondTypeDataArrayList;

        if (getView() != null && prepayBondTypeDataArrayList != null) {
            Spinner spinner = (Spinner) getView().findViewById(R.id.spinner_contractPrepayBond);

            ArrayList<String> spinnerItems = new ArrayList<String>();
            // The "all" label always comes first, and each category name follows once, in
            // first-seen order. For example, bonds in categories A, B and A give the entries [all,
            // A, B]. The duplicate check is case-sensitive.
            spinnerItems.add(getString(R.string.contractPrepayBond_allPrepayBonds));

            for (int cont = 0; cont < prepayBondTypeDataArrayList.size(); cont++) {
                String typeClass = prepayBondTypeDataArrayList.get(cont).getCategoryName();
                if (!spinnerItems.contains(typeClass)) {
                    spinnerItems.add(typeClass);
                }
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, spinnerItems);
            spinner.setAdapter(arrayAdapter);
            // Once the spinner has its adapter, it reports its initial selection, the "all" entry
            // at position 0. This is how the full list first reaches completeAdapter, because
            // nothing else calls it.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    ArrayList<PrepayBondTypeData> prepayBondTypeDataSelectedList = new ArrayList<PrepayBondTypeData>();
                    // Selections are matched by label text, ignoring case. A category whose name
                    // equals the "all" label is treated as "all".
                    if (!adapterView.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.contractPrepayBond_allPrepayBonds))) {
                        for (PrepayBondTypeData prepayBondTypeDataItem : prepayBondTypeDataArrayList) {
                            if (prepayBondTypeDataItem.getCategoryName().equalsIgnoreCase(adapterView.getSelectedItem().toString())) {
                                prepayBondTypeDataSelectedList.add(prepayBondTypeDataItem);
                            }
                        }
                    } else {
                        // Passes the stored list itself, not a copy, so the adapter and the stored
                        // list share one object.
                        prepayBondTypeDataSelectedList = prepayBondTypeDataArrayList;
                    }

                    completeAdapter(prepayBondTypeDataSelectedList);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * The title is always the same. isError only chooses between the fail and info icons.
     */
    private void showsDialogPurchaseError(int idMessage, boolean isError) {
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity());
        if (isError) {
            customAlertDialog.setTitle(R.string.prepayBond).setIcon(R.drawable.fail).setMessage(idMessage);
        } else {
            customAlertDialog.setTitle(R.string.prepayBond).setIcon(R.drawable.info).setMessage(idMessage);
        }
        customAlertDialog.show();
    }

    private class AsyncRequest extends AsyncTask<Void, Object, ArrayList<PrepayBondTypeData>> {
        @Override
        protected ArrayList<PrepayBondTypeData> doInBackground(Void... params) {
            // Runs the service calls off the main thread and returns the list that onPostExecute
            // hands to completeSpinner.
            PrepayBondService prepayBondService = new PrepayBondService();
            ArrayList<PrepayBondTypeData> prepayBondTypeDataArrayList = null;

            long categoryId = -1;
            long channelTypeId = -1;
            ArrayList<PrepayBondItemData> prepayBondItems = null;

            try {
                // Calls are made in this order: available bonds, bonds already on the line, then
                // tax. The tax call returns the list that replaces the one fetched first.
                prepayBondTypeDataArrayList = prepayBondService.getAvailablePrepayBondList("PREPAGO", categoryId, channelTypeId);
                prepayBondItems = prepayBondService.getPrepayBondBundleList(msisdn);

                prepayBondTypeDataArrayList = prepayBondService.getTaxApplication(msisdn, prepayBondTypeDataArrayList);
            } catch (XmlPullParserException e) {
                handler.sendMessage(new Message());
                failure = true;
            } catch (IOException e) {
                handler.sendMessage(new Message());
                failure = true;
            }

            // Only the first item on the line is compared. For example, with items of typeId 7 and
            // 9 and bond ids 7, 9 and 12, only bond 7 is marked contracted.
            if (prepayBondItems != null && prepayBondItems.size() > 0) {
                for (int cont = 0; cont < prepayBondTypeDataArrayList.size(); cont++) {
                    prepayBondTypeDataArrayList.get(cont).setContracted(prepayBondTypeDataArrayList.get(cont).getId() == prepayBondItems.get(0).getTypeId());
                }
            }
            return prepayBondTypeDataArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<PrepayBondTypeData> prepayBondTypeDataArrayList) {
            super.onPostExecute(prepayBondTypeDataArrayList);

            // Runs on the main thread. It is not called if onDestroy cancelled the task.
            completeSpinner(prepayBondTypeDataArrayList);
        }
    }

    /**
     * Each bond is one group with exactly one child, and the child shows the same bond's details.
     * The list it receives is either the full list or a filtered one, and positions refer to that
     * list.
     */
    private class CustomArrayAdapter extends BaseExpandableListAdapter {
        private final ArrayList<PrepayBondTypeData> prepayBondTypeDataArrayList;
        private final LayoutInflater inflater;

        public CustomArrayAdapter(Context context, ArrayList<PrepayBondTypeData> prepayBondTypeDataArrayList) {
            super();

            this.prepayBondTypeDataArrayList = prepayBondTypeDataArrayList;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return prepayBondTypeDataArrayList.size();
        }

        @Override
        public int getChildrenCount(int i) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return prepayBondTypeDataArrayList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return prepayBondTypeDataArrayList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds returns false, so ids change whenever the
            // filter changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View rowView = convertView;

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.fragment_contractprepaybond_list_item, null);

                // Configure view holder
                viewHolder = new ViewHolder();

                viewHolder.name = (TextView) rowView.findViewById(R.id.textView_contractPrepayBondListItem_name);
                viewHolder.price = (TextView) rowView.findViewById(R.id.textView_contractPrepayBondListItem_price);

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            viewHolder.name.setText(this.prepayBondTypeDataArrayList.get(position).getName());

            BigDecimal price = this.prepayBondTypeDataArrayList.get(position).getPrice();

            // Price plus tax, rounded to two decimals
            final String valorPresupuesto = String.format("%s %s", price.add(price.multiply(this.prepayBondTypeDataArrayList.get(position).getTaxApplicationPercentValue()).divide(new BigDecimal(100), 5, BigDecimal.ROUND_HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), ContractPrepayBondFragment.this.getString(R.string.euro));
            viewHolder.price.setText(valorPresupuesto);

            return rowView;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
            ViewHolderSelectedItem viewHolder;
            View rowView = convertView;

            // A unit type the bond does not have keeps "0", and the data unit stays GB.
            String gPRSQuantity = "0";
            String gPRSUnit = getString(R.string.gprs_unit_gb);
            String voiceQuantity = "0";
            String sMSQuantity = "0";

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.fragment_contractprepaybond_list_selecteditem, null);

                // Configure view holder
                viewHolder = new ViewHolderSelectedItem();

                viewHolder.gprsQuantity = (TextView) rowView.findViewById(R.id.textView_contractPrepayBondListSelectedItem_GPRSQuantity);
                viewHolder.gprsUnit = (TextView) rowView.findViewById(R.id.textView_contractPrepayBondListSelectedItem_GPRSUnit);
                viewHolder.voiceQuantity = (TextView) rowView.findViewById(R.id.textView_contractPrepayBondListSelectedItem_voiceQuantity);
                viewHolder.smsQuantity = (TextView) rowView.findViewById(R.id.textView_contractPrepayBondListSelectedItem_SMSQuantity);
                viewHolder.contracted = (Button) rowView.findViewById(R.id.button_contractPrepayBondListSelectedItem);

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderSelectedItem) rowView.getTag();
            }

            for (PrepayBondTypeData.PrepayBondTypeDetailData prepayBondTypeDetailData : this.prepayBondTypeDataArrayList.get(groupPosition).getPrepayBondTypeDetailData()) {
                switch (prepayBondTypeDetailData.getUnitType()) {
                    case "GPRS":
                        // The size is divided by the bites resource cubed. A value below 1 is
                        // divided by its square instead and shown in MB.
                        double gprsUnitsUnformatted = prepayBondTypeDetailData.getSize() / Math.pow(getResources().getInteger(R.integer.bites), 3);

                        if (gprsUnitsUnformatted < 1) {
                            gPRSUnit = getString(R.string.gprs_unit_mb);
                            gprsUnitsUnformatted = prepayBondTypeDetailData.getSize() / Math.pow(getResources().getInteger(R.integer.bites), 2);
                        }

                        // A whole value is shown without decimals, so 2.0 becomes "2", while 1.5
                        // stays "1.5".
                        if (gprsUnitsUnformatted % 1 == 0) {
                            gPRSQuantity = Integer.toString((int) gprsUnitsUnformatted);
                        } else {
                            gPRSQuantity = Double.toString(gprsUnitsUnformatted);
                        }
                        break;
                    case "VOICE":
                        // Voice size is shown divided by the seconds resource.
                        voiceQuantity = String.valueOf(prepayBondTypeDetailData.getSize() / getResources().getInteger(R.integer.seconds));
                        break;
                    case "SMS":
                        sMSQuantity = String.valueOf(prepayBondTypeDetailData.getSize());
                        break;
                    default:
                        // Other unit types only log the enclosing method name (getChildView) with
                        // an empty message and change nothing.
                        Log.i(ContractPrepayBondFragment.class.getSimpleName() + "." + new Object() {
                        }.getClass().getEnclosingMethod().getName(), "");
                        break;
                }
            }

            viewHolder.gprsQuantity.setText(gPRSQuantity);
            viewHolder.gprsUnit.setText(gPRSUnit);
            viewHolder.voiceQuantity.setText(voiceQuantity);
            viewHolder.smsQuantity.setText(sMSQuantity);
            // Recycled rows may carry another bond's state, so the button is reset to enabled with
            // the "contract" text before the contracted check. A contracted bond only gets the
            // "active" text, and its button stays enabled.
            viewHolder.contracted.setEnabled(true);
            viewHolder.contracted.setText(R.string.contractPrepayBondSelectedItem_contract);

            if (this.prepayBondTypeDataArrayList.get(groupPosition).isContracted()) {
                viewHolder.contracted.setText(R.string.contractPrepayBondSelectedItem_active);
            }

            viewHolder.contracted.setTextColor(getResources().getColor(R.color.black));

            // A new listener is set on every bind, so the button always acts on the group it
            // currently shows.
            viewHolder.contracted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks call the services, so they run off the main thread; the answer is
                    // shown in onPostExecute.
                    new AsyncTask<Void, Void, Void>() {
                        // Written in doInBackground and read in onPostExecute. resultCode holds
                        // the name of a string resource, which onPostExecute looks up.
                        String resultCode = "";
                        Boolean isValid = false;
                        PrepayBondValidateData prepayBondValidateData = null;

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // The name resolves to the adapter's own list, so groupPosition
                                // picks the bond from the filtered list that is shown.
                                PrepayBondTypeData prepayBondTypeSelected = prepayBondTypeDataArrayList.get(groupPosition);
                                ValidationsCustomerService validationsCustomerService = new ValidationsCustomerService();
                                // Checks run in this order: fraud, account status, service
                                // validation, then balance. The first check that fails sets
                                // resultCode and stops the chain.
                                ValidateFraudData validateFraudDto = validationsCustomerService.validateFraudPrepayBondService(msisdn);
                                if (validateFraudDto.getIsValid()){
                                    CustomerService customerService = new CustomerService();
                                    CustomerData customerData = customerService.getCustomerData(msisdn);

                                    // Account statuses 3, 9 and 6 share one message, and 2 and 8
                                    // share another. Any other status goes on to validation.
                                    if (customerData.getAccountData().getStatusId() == Long.valueOf("3")
                                            || customerData.getAccountData().getStatusId() == Long.valueOf("9")
                                            || customerData.getAccountData().getStatusId() == Long.valueOf("6")) {
                                        resultCode = "contractPrepayBond_invalidAccountState";
                                    } else if (customerData.getAccountData().getStatusId() == Long.valueOf("2")
                                            || customerData.getAccountData().getStatusId() == Long.valueOf("8")) {
                                        resultCode = "contractPrepayBond_invalidAccountStateInvalid";
                                    } else {
                                        PrepayBondService prepayBondService = new PrepayBondService();
                                        prepayBondValidateData = prepayBondService.createPrepayBondValidate(msisdn, prepayBondTypeSelected.getId());

                                        if (prepayBondValidateData.getIsOk()) {
                                            BigDecimal renewalPrice= new BigDecimal(0);
                                            // The charge kind chooses which renewal cost to add.
                                            // Any value not listed keeps zero.
                                            switch (prepayBondValidateData.getChargePrepayBond()) {
                                                case "NOTHING":
                                                    renewalPrice= new BigDecimal(0);
                                                    break;
                                                case "FIRST":
                                                    renewalPrice = prepayBondTypeSelected.getFirstRenewalCost();
                                                    break;
                                                case "SECOND":
                                                    renewalPrice = prepayBondTypeSelected.getSecondRenewalCost();
                                                    break;
                                            }

                                            BalanceData balanceData = customerService.getBalance(msisdn);

                                            // The balance must be strictly greater than the
                                            // untaxed price plus the renewal cost. For example,
                                            // with price 5 and renewal 2, a balance of 7 fails and
                                            // 7.01 passes.
                                            if (balanceData.getBalance().doubleValue() > (prepayBondTypeSelected.getPrice().doubleValue() + renewalPrice.doubleValue())) {
                                                // A positive result code on a valid purchase only
                                                // adds an informational dialog before navigating.
                                                if (prepayBondValidateData.getResultCode() > 0) {
                                                    resultCode = "contractPrepayBond_validations_" + prepayBondValidateData.getResultCode();
                                                }
                                                isValid = true;
                                            } else {
                                                resultCode = "contractPrepayBond_validations_balance";
                                            }
                                        } else {
                                            if (prepayBondValidateData.getResultCode() == Integer.valueOf("9999")){
                                                resultCode = "contractPrepayBond_PrepayBondBundleExists";
                                            }else{
                                                resultCode = "contractPrepayBond_validations_" + prepayBondValidateData.getResultCode();
                                            }
                                        }
                                    }
                                }else{
                                    resultCode = "contractPrepayBond_validations_fraud_" + validateFraudDto.getValidationCode();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Network and parse errors both map to one generic message, and
                                // isValid stays false.
                                resultCode = "contractPrepayBond_createPrepayBond_null";
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                                resultCode = "contractPrepayBond_createPrepayBond_null";
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Nothing is shown once the user has left the screen.
                            if (!isAdded()) {
                                return;
                            }
                            if (isValid) {
                                if (!resultCode.isEmpty()) {
                                    // The resource name is turned into an id at run time through
                                    // getIdentifier, which returns 0 when no string has that name.
                                    showsDialogPurchaseError(getResources().getIdentifier(resultCode, "string", getActivity().getPackageName()), false);
                                }

                                // Navigates with the validation result and the bond from the list
                                // the adapter shows.
                                mCallback.selectFragmentWithParameter(MainActivity.FRAGMENT_CREATE_PREPAY_BOND, prepayBondValidateData, prepayBondTypeDataArrayList.get(groupPosition));
                            } else {
                                showsDialogPurchaseError(getResources().getIdentifier(resultCode, "string", getActivity().getPackageName()), true);
                            }
                        }
                    }.execute();
                }
            });

            return rowView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children cannot be selected; the purchase starts only from the row's button.
            return false;
        }
    }

    /**
     * Caches the group row's views in the row's tag.
     */
    private static class ViewHolder {
        public TextView name;
        public TextView price;
    }

    /**
     * Caches the detail row's views, including the purchase button.
     */
    private static class ViewHolderSelectedItem {
        public TextView gprsQuantity;
        public TextView gprsUnit;
        public TextView voiceQuantity;
        public TextView smsQuantity;
        public Button contracted;
    }
}
