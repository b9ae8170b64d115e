/*
 * Lists the invoices for the msisdn argument, fetched in the background through
 * EventSummaryService, and downloads and opens an invoice when its row is tapped. onViewCreated
 * either restores a saved list or starts AsyncRequest, and both paths end in completeAdapter.
 * completeAdapter binds CustomArrayAdapter, hides the loading overlay and shows the button
 * container instead of the list when the list is empty. A row tap reads the invoice id from the
 * row's text view and runs DownloadFile, which writes the document under external storage and
 * hands its path to onPostExecute through the shared absolutePath field, to be opened with a PDF
 * viewer. List request failures reach the UI through the Handler and the failure flag, while a
 * failed download ends in an error dialog.
 */
package es.melretra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import es.melretra.dto.InvoiceBinaryDocument;
import es.melretra.dto.InvoiceDetailItemData;
import es.melretra.utils.CustomAlertDialog;
import es.melretra.webservices.EventSummaryService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment for invoice detail list request.
 */
public class InvoiceDetailFragment extends ListFragment {

    /**
     * Bundle key for the saved invoice list; the arguments use the literal keys "msisdn" and
     * "section.number".
     */
    private static final String ARG_INV_DETAIL = "invoiceDetailList";
    private OnHeadlineSelectedListener mCallback;
    private String msisdn;
    /**
     * Request started by this retained instance; a non-null value on a later onViewCreated
     * prevents a second request.
     */
    private AsyncRequest asynchronous = null;
    /**
     * Last list passed to completeAdapter; it is null until a response arrives or a list is
     * restored, and it is saved with putParcelableArrayList.
     */
    private ArrayList<InvoiceDetailItemData> invoiceDetailList;
    /**
     * Handler for control failed when we execute an AsyncRequest.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler () {
        // Built on the UI thread with the fragment, so messages sent from the worker thread run
        // this on the UI thread.
        public void handleMessage (Message msg) {
            showFailure();
        }
    };
    /**
     * Set from the worker thread after a failed list request and never cleared; onResume reads it
     * on every resume.
     */
    private boolean failure = false;
    private Tracker mTracker;
    /**
     * Cleared when each download starts, set by DownloadFile once the file name passes the
     * directory check, and cleared again when the download fails. onPostExecute reads this field
     * instead of the task result, which is always null.
     */
    String absolutePath;
    /**
     * Written by DownloadFile on the worker thread; the last fetched document, whose file name and
     * content drive the write and the progress count.
     */
    InvoiceBinaryDocument invoiceBinaryDocument = null;

    /**
     * Returns a new instance of this fragment.
     */
    public static InvoiceDetailFragment newInstance (String msisdn, int sectionNumber) {
        // The arguments survive recreation; onAttach reads the section number and onViewCreated
        // reads msisdn from them.
        InvoiceDetailFragment fragment = new InvoiceDetailFragment();
        Bundle args = new Bundle();
        args.putString("msisdn", msisdn);
        args.putInt("section.number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement this fragment's
        // OnHeadlineSelectedListener.
        this.mCallback = (OnHeadlineSelectedListener) activity;
        // Requires the arguments from newInstance; without them getArguments returns null and this
        // throws.
        this.mCallback.onSectionAttached(getArguments().getInt("section.number"));
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Retained across configuration changes, so the list, task and flag carry over and
        // onDestroy runs once.
        this.setRetainInstance(true);

        // Tracking
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invoicedetail, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the frame animation of the loading image, shown while the list request runs.
        ImageView rocketImage = (ImageView) getActivity().findViewById(R.id.imageView_invoiceList_loading);
        rocketImage.setBackgroundResource(R.drawable.frog_animation);
        AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        rocketAnimation.start();
        if (getArguments() != null) {
            msisdn = getArguments().getString("msisdn");
            if (savedInstanceState != null && (asynchronous != null || savedInstanceState.getParcelableArrayList(ARG_INV_DETAIL) != null)) {
                // A restored state skips the request. A list saved as null is restored only while
                // this retained instance's own request still fills it (or failed); otherwise, as
                // after the process was killed, the request starts again.
                invoiceDetailList =  savedInstanceState.getParcelableArrayList(ARG_INV_DETAIL);
                // Restored data goes through the same path as a fresh response; a null list draws
                // nothing and keeps the loading overlay.
                completeAdapter(invoiceDetailList);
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
        mTracker.setScreenName("InvoiceDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        outState.putString("msisdn", msisdn);
        // May store null when no list has arrived; onViewCreated then restarts the request unless
        // this retained instance still holds its task.
        outState.putParcelableArrayList(ARG_INV_DETAIL, invoiceDetailList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the list request and, per AsyncTask, keeps its onPostExecute
        // from running after destruction.
        if (asynchronous != null) {
            asynchronous.cancel(true);
        }
    }

    /**
     * Shows failure layout.
     */
    private void showFailure() {
        // Without a view (the screen was left) there is nothing to show it on.
        if (getView() != null) {
            RelativeLayout relativeLayout = (RelativeLayout) getView().findViewById(R.id.relativeLayout_invoiceList_failure);
            relativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Complete adapter after response.
     * @param invoiceDetailList list of invoices.
     */
    private void completeAdapter(ArrayList<InvoiceDetailItemData> invoiceDetailList) {

        // Stored before the view check, so a response arriving while there is no view is still
        // kept and saved.
        this.invoiceDetailList=invoiceDetailList;
        if (getView() != null) {
            if (this.invoiceDetailList != null) {
                // The adapter receives the same list object that the fragment keeps and saves.
                CustomArrayAdapter adapter = new CustomArrayAdapter (getActivity(), invoiceDetailList);
                setListAdapter(adapter);
                ListView invoiceDetailListView = getListView();
                invoiceDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick (AdapterView<?> parent,
                        View view,
                        int position,
                        long id) {
                        // The id is read back from the tapped row's TextView, which getView filled
                        // from getInvoiceId, rather than looked up by position.
                        String invoiceId = ((TextView)view.findViewById (R.id.textView_invoiceList_item_id)).getText().toString();
                        // A new task per tap, since an AsyncTask runs only once; the
                        // non-cancelable progress dialog from onPreExecute covers the list until
                        // the download ends.
                        DownloadFile downloadFile = new DownloadFile();//Creating object for DownloadFile class
                        downloadFile.execute (invoiceId);
                    }
                });
                RelativeLayout relativeLoading = (RelativeLayout) getView().findViewById(R.id.relativeLayout_invoiceList_loading);
                relativeLoading.setVisibility(View.INVISIBLE);

                // An empty but non-null list hides the list container and shows the button
                // container; a null list never reaches this branch.
                if (this.invoiceDetailList.size() == 0) {
                    LinearLayout listContainer = (LinearLayout) getView().findViewById(R.id.linearLayout_invoiceList_listContainer);
                    RelativeLayout buttonContainer = (RelativeLayout) getView().findViewById(R.id.relativeLayout_invoiceList_buttonContainer);
                    listContainer.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Requests the invoice list in background.
     */
    private class AsyncRequest extends AsyncTask<Void, Object, ArrayList<InvoiceDetailItemData>> {
        @Override
        protected ArrayList<InvoiceDetailItemData> doInBackground(Void... params) {
            // Stays null on a parse or I/O failure, so completeAdapter draws nothing and the
            // loading overlay remains.
            ArrayList<InvoiceDetailItemData> invoiceDetailList = null;
            EventSummaryService eventSummaryService = new EventSummaryService();
            try {
                invoiceDetailList = eventSummaryService.getInvoiceDetailList(msisdn);
            } catch (XmlPullParserException e) {
                // The message posts showFailure to the UI thread, and the flag lets onResume show
                // it again on a later view.
                handler.sendMessage(new Message());
                failure = true;
            } catch (IOException e) {
                handler.sendMessage(new Message());
                failure = true;
            }
            return invoiceDetailList;
        }

        @Override
        protected void onPostExecute(ArrayList<InvoiceDetailItemData> invoiceDetailList) {
            super.onPostExecute(invoiceDetailList);
            // Runs on the UI thread once doInBackground returns, including a null result.
            completeAdapter(invoiceDetailList);
        }
    }

    /**
     * Callback listener.
     */
    public interface OnHeadlineSelectedListener {

        public void onSectionAttached (int sectionNumber);

        public void selectFragment (int fragmentNumber);
    }

    /**
     * Adapter data for list loading.
     */
    private class CustomArrayAdapter extends ArrayAdapter {
        /**
         * Context for inflating rows, and the list that getView reads items from by position.
         */
        final Context context;
        final ArrayList<InvoiceDetailItemData> invoiceDetailList;

        public CustomArrayAdapter (final Context context, final ArrayList<InvoiceDetailItemData> invoiceDetailList) {
            // ArrayAdapter takes its row count from this list, and each position maps to the same
            // index in the kept field.
            super (context, R.layout.fragment_invoicedetail_item, invoiceDetailList);
            this.context = context;
            this.invoiceDetailList = invoiceDetailList;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView (final int position, View convertView, final ViewGroup parent) {
            // Reuses convertView when one is given; the inflated row carries its ViewHolder as a
            // tag, so findViewById runs only for new rows.
            View rowView = convertView;
            ViewHolder viewHolder;

            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from (context);

                rowView = inflater.inflate (R.layout.fragment_invoicedetail_item, null);
                viewHolder = new ViewHolder();
                viewHolder.invoiceDate = (TextView) rowView.findViewById (R.id.textView_invoiceList_item_date);
                viewHolder.invoiceId = (TextView) rowView.findViewById (R.id.textView_invoiceList_item_id);
                viewHolder.invoiceTotal = (TextView) rowView.findViewById (R.id.textView_invoiceList_item_total);

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }


            // The invoice date is taken as epoch milliseconds, and Calendar splits it in the
            // device's default time zone.
            long invoiceDate = invoiceDetailList.get(position).getInvoiceDate();
            Date invoiceDateDate = new Date(invoiceDate);
            Calendar date = Calendar.getInstance();
            date.setTime(invoiceDateDate);
            // format_date_language receives day of month, month name and year in that order. MONTH
            // is zero-based and indexes months_name, so day 5 of month index 2 passes 5, the third
            // name and the year.
            viewHolder.invoiceDate.setText(String.format(getString(R.string.format_date_language), date.get(Calendar.DAY_OF_MONTH), getResources().getStringArray(R.array.months_name)[date.get(Calendar.MONTH)], date.get(Calendar.YEAR)));
            viewHolder.invoiceId.setText(invoiceDetailList.get(position).getInvoiceId());
            // "#.00" always prints two decimals and omits a zero integer part: 42 gives "42.00"
            // and 0.5 gives ".50", each followed by a space and the euro resource.
            DecimalFormat df = new DecimalFormat("#.00 " + InvoiceDetailFragment.this.getResources().getString(R.string.euro));
            viewHolder.invoiceTotal.setText(df.format(invoiceDetailList.get(position).getInvoiceTotal()));

            return rowView;
        }
    }

    /**
     * Holds the three text views of one row and is stored as the row's tag, so a recycled row
     * skips the lookups.
     */
    static class ViewHolder {
        TextView invoiceDate;
        TextView invoiceId;
        TextView invoiceTotal;
    }


    /**
     * Calls CustomAlertDialog method with message and boolean value informing about alert type.
     * @param idMessage string resource id of the message
     * @param isError boolean
     */
    private void showsDialogPurchaseError (int idMessage, boolean isError) {
        // Both kinds of dialog share the invoice title; isError only chooses the fail icon or the
        // info icon.
        CustomAlertDialog customAlertDialog = new CustomAlertDialog (getActivity());
        if (isError) {
            customAlertDialog.setTitle(R.string.invoice).setIcon(R.drawable.fail).setMessage(idMessage);
        } else {
            customAlertDialog.setTitle(R.string.invoice).setIcon(R.drawable.info).setMessage(idMessage);
        }
        customAlertDialog.show();
    }

    private class DownloadFile extends AsyncTask<String, Integer, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so that an earlier download's path is never opened when this one fails
            // before setting its own.
            absolutePath = null;
            progressDialog = new ProgressDialog (getActivity());
            progressDialog.setMessage(getString(R.string.invoiceListItem_download_file));
            // Not cancelable, so the user waits for onPostExecute, which dismisses it in every
            // outcome.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground (String... sInvoiceId) {
            try {
                EventSummaryService eventSummaryService = new EventSummaryService();
                // Any exception from the request, including a null document failing on
                // getFileName, reaches the outer catch and clears the path.
                invoiceBinaryDocument = eventSummaryService.getInvoiceFile(sInvoiceId[0]);

                // Download File
                File sdCard = Environment.getExternalStorageDirectory();

                // Files go under MelreTra/Invoices in the external storage root; mkdirs does
                // nothing when the directory already exists.
                File DataDirectory = new File(sdCard.getAbsolutePath() + "/MelreTra/Invoices");
                DataDirectory.mkdirs();
                File file = new File (DataDirectory, invoiceBinaryDocument.getFileName());
                // The canonical path must lie inside the directory. A name such as "../x.pdf"
                // resolves outside it and is rejected, and so is a name resolving to the directory
                // itself, because the separator must follow.
                if (!file.getCanonicalPath().startsWith(DataDirectory.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name");
                }
                // The path is recorded before writing, so onPostExecute also checks that the file
                // exists before opening it. A failed write clears it again in the catch below.
                absolutePath = file.getAbsolutePath();
                // The buffered stream is closed in the finally block, which also closes the file
                // stream, even when the write throws.
                FileOutputStream fos = new FileOutputStream (file);
                BufferedOutputStream bos = new BufferedOutputStream (fos);
                try {
                    bos.write(invoiceBinaryDocument.getContent());
                    bos.flush();
                } finally {
                    bos.close();
                }
                // Calculate Total
                int fileLength = invoiceBinaryDocument.getContent().length;
                long total = 0;
                byte[] data = new byte[(int)file.length()];
                int count;
                FileInputStream in = null;
                try {
                    in = new FileInputStream (file);
                    while ((count = in.read(data)) != -1) {
                        total += count;
                        publishProgress((int) ((total * 100) / fileLength));
                    }
                } catch (FileNotFoundException e) {
                    // Read-back errors are only printed and leave absolutePath set, because the
                    // file was already written.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            } catch (Exception e) {
                // A failure in the request, the name check or the write clears the path, so
                // onPostExecute reports an error.
                absolutePath = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute (String result) {
            super.onPostExecute(result);
            // Dismissed before any dialog or viewer is shown, whatever the outcome.
            progressDialog.dismiss();
            File file = absolutePath != null ? new File (absolutePath) : null;
            // Both a recorded path and an existing file are required; otherwise the error dialog
            // is shown.
            if (file != null && file.exists()) {
                Uri filepath = Uri.fromFile (file);
                Intent intent = new Intent (Intent.ACTION_VIEW);
                // The MIME type is always PDF, whatever the document's file name.
                intent.setDataAndType (filepath, "application/pdf");
                intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    // The success dialog is shown before startActivity. If starting the viewer
                    // throws, for example ActivityNotFoundException when no app handles PDF, the
                    // error dialog is shown after it.
                    showsDialogPurchaseError(R.string.invoiceListItem_success_download_file, false);
                    startActivity(intent);
                } catch (Exception e) {
                    showsDialogPurchaseError (R.string.invoiceListItem_error_download_file, true);
                }
            } else {
                showsDialogPurchaseError (R.string.invoiceListItem_error_download_file, true);
            }
        }

        @Override
        protected void onProgressUpdate (Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }
}
