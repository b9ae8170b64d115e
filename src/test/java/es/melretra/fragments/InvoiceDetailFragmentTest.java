/*
 * Tests the invoice section. It checks the list's rows, and that tapping one downloads its PDF
 * under MelreTra/Invoices in external storage and opens it with a view intent. It also checks that
 * a failed save or download shows the error message and starts nothing, and that a customer
 * without invoices sees the button container instead of the list. tapAndWaitForMessage works out
 * the outcome by waiting until the latest dialog message is no longer the progress text.
 */
package es.melretra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import es.melretra.AppTest;
import es.melretra.MainActivity;
import es.melretra.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Test;

public class InvoiceDetailFragmentTest extends AppTest {

	/**
	 * Set by openInvoices and read by the tap helper, so each test opens the section before
	 * tapping.
	 */
	private MainActivity main;

	private ListView openInvoices(String msisdn, String password) {
		main = openSection(msisdn, password, MainActivity.FRAGMENT_INVOICEDETAIL, R.id.relativeLayout_invoiceList_loading);
		return (ListView) main.findViewById(android.R.id.list);
	}

	/** Taps the row and returns the message shown once the download's progress dialog has gone. */
	private String tapAndWaitForMessage(ListView list, int position) {
		// The position is passed as the item id is 0, and the tap goes through the list's item
		// click path.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		String progress = main.getString(R.string.invoiceListItem_download_file);
		// The progress dialog's message is the download text, so any other latest message is the
		// result of the download.
		waitFor(() -> !progress.equals(latestMessage()));
		return latestMessage();
	}

	@Test
	public void invoicesListAndTappingOneSavesAndOpensItsPdf() throws Exception {
		ListView list = openInvoices("600000001", "1234");
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The newest invoice is dated 20 days back.
		LocalDate day = LocalDate.now().minusDays(20);
		assertEquals(day.getDayOfMonth() + " de " + main.getResources().getStringArray(R.array.months_name)[day.getMonthValue() - 1]
				+ " de " + day.getYear(), text(row, R.id.textView_invoiceList_item_date));
		assertEquals("FA-000101", text(row, R.id.textView_invoiceList_item_id));
		// 12.40 plus 21 % tax
		assertEquals("15.00 €", text(row, R.id.textView_invoiceList_item_total));

		assertEquals(main.getString(R.string.invoiceListItem_success_download_file), tapAndWaitForMessage(list, 0));
		File pdf = new File(Environment.getExternalStorageDirectory(), "MelreTra/Invoices/FA-000101.pdf");
		// ISO-8859-1 maps each byte to one character, so the binary PDF can be searched for its
		// header and invoice id.
		String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(content.startsWith("%PDF"));
		assertTrue(content.contains("FA-000101"));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(pdf.getAbsolutePath(), view.getData().getPath());
	}

	@Test
	public void failedSaveOrDownloadAfterAGoodOneShowsErrorAndNoInvoicesShowsTheButton() {
		ListView list = openInvoices("600000001", "1234");
		assertEquals(main.getString(R.string.invoiceListItem_success_download_file), tapAndWaitForMessage(list, 0));
		// Removes the view intent left by the first download, so the null checks below only see
		// what later taps start.
		shadowOf(main).getNextStartedActivity();
		// Saving the third invoice fails: a folder holds its file name.
		new File(Environment.getExternalStorageDirectory(), "MelreTra/Invoices/FA-000064.pdf").mkdirs();
		// mkdirs puts a folder where the PDF would be written, so saving fails, the error message
		// shows and no viewer starts.
		assertEquals(main.getString(R.string.invoiceListItem_error_download_file), tapAndWaitForMessage(list, 2));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// With the server stopped, downloading the second invoice fails in the same way.
		server.stop();
		assertEquals(main.getString(R.string.invoiceListItem_error_download_file), tapAndWaitForMessage(list, 1));
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// Restarts the server so the customer without invoices can sign in.
		startServer();
		openInvoices("600000004", "4567");
		// With no invoices, the list container is gone and the button container shows in its
		// place.
		assertEquals(View.GONE, main.findViewById(R.id.linearLayout_invoiceList_listContainer).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout_invoiceList_buttonContainer).getVisibility());
	}
}
