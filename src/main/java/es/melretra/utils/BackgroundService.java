package es.melretra.utils;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import es.melretra.dto.CompleteTopUpData;
import es.melretra.webservices.TopUpService;

import java.util.ArrayList;

/**
 * Handles intents one at a time on a worker thread. Pending top ups are kept in preferences as "id
 * ref id ref ..." under BANK_TRANSACTION, and each one is checked with completeTopUp.
 */
public class BackgroundService extends IntentService {

	// Constants
	public static final String BACKGROUND_SERVICE_EXTRAS_COMPLETE_TOP_UP_DATA = "backgroundServiceExtrasCompleteTopUpData";
	public static final String BANK_TRANSACTION = "BanckTransactionIdToCheck";
	/**
	 * Ids and references are split on this space, so a reference containing a space would shift
	 * every later pair.
	 */
	public static final String BANK_TRANSACTION_DATA_SEPARATOR = " ";

	// Variables
	private SharedPreferences sharedPreferences;

	// Static values
	private final int maxTimes = 5;
	/**
	 * 1000 * 60 * 5 = 300000 ms, which is five minutes.
	 */
	private final int timeToRepeat = 1000 * 60 * 5;

	public BackgroundService() {
		super("BackgroundHitsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		TopUpService topUpService = new TopUpService();
		CompleteTopUpData newCompleteTopUpData;
		ArrayList<CompleteTopUpData> completeTopUpDataArrayList = new ArrayList<CompleteTopUpData>();
		ArrayList<CompleteTopUpData> oldCompleteTopUpDataArrayList;
		// The loop runs while cont <= maxTimes after the increment, so there are at most 6 passes.
		int cont = 0;

		sharedPreferences = getSharedPreferences("HitsPreferences", MODE_PRIVATE);

		// Activity parameters
		if (intent.hasExtra(BACKGROUND_SERVICE_EXTRAS_COMPLETE_TOP_UP_DATA)) {
			completeTopUpDataArrayList
					.add((CompleteTopUpData) intent
							.getParcelableExtra(BACKGROUND_SERVICE_EXTRAS_COMPLETE_TOP_UP_DATA));

			oldCompleteTopUpDataArrayList = findOldCompleteTopUpData();

			if (oldCompleteTopUpDataArrayList != null) {
				completeTopUpDataArrayList.addAll(oldCompleteTopUpDataArrayList);
			}

			// After adding data in the shared preferences the old one is
			// checked and also should be written
			writeToPrefs(completeTopUpDataArrayList);
		} else {
			// In this case, when onCreate is called due to a crash, the prefs
			// are check in order to obtain the information
			oldCompleteTopUpDataArrayList = findOldCompleteTopUpData();

			if (oldCompleteTopUpDataArrayList != null) {
				completeTopUpDataArrayList.addAll(oldCompleteTopUpDataArrayList);
			}

			writeToPrefs(completeTopUpDataArrayList);
		}

		do {
			cont++;
			for (int i = 0; i < completeTopUpDataArrayList.size(); i++) {
				// Any exception in one entry, including a null result code, sleeps for
				// timeToRepeat and then moves on to the next entry.
				try {
					// Check the state for a topup
					newCompleteTopUpData = topUpService
							.completeTopUp(completeTopUpDataArrayList.get(i)
									.getBankTransactionId(),
									completeTopUpDataArrayList.get(i)
											.getExternalReference());

					// Any of these codes marks the entry "202", and writeToPrefs skips "202"
					// entries when it builds the stored string.
					if (newCompleteTopUpData.getResultCode().equalsIgnoreCase(
							"202")
							|| newCompleteTopUpData.getResultCode()
									.equalsIgnoreCase("409")
							|| newCompleteTopUpData.getResultCode()
									.equalsIgnoreCase("444")
							|| newCompleteTopUpData.getResultCode()
									.equalsIgnoreCase("445")) {
						// If the webserivce says that something is wrong, the
						// changes are not saved in the bank
						completeTopUpDataArrayList.get(i).setResultCode("202");

						//  After checking in the server the data is updated
						writeToPrefs(completeTopUpDataArrayList);
						
						// Check if there is more data or stop the for
						if (i < completeTopUpDataArrayList.size()) {
							continue;
						} else {
							break;
						}
						
					} else {
						// Still pending: wait before it is checked again
						timer();
					}
				} catch (Exception e) {
					// Web service sent back an exception, so there is a problem
					// with the connection
					timer();
				}
			}

			// After doing all the calls, I check if there is more old
			// transdactions
			completeTopUpDataArrayList = findOldCompleteTopUpData();
		} while (cont <= maxTimes && completeTopUpDataArrayList != null);
	}

	/**
	 * Returns null when nothing is stored, which also ends the polling loop.
	 */
	private ArrayList<CompleteTopUpData> findOldCompleteTopUpData() {
		String oldBankTransactions = sharedPreferences.getString(
				BANK_TRANSACTION, "");
		ArrayList<CompleteTopUpData> completeTopUpDataArrayList = null;
		
		if(!oldBankTransactions.isEmpty()) {
			completeTopUpDataArrayList = transformStringToArray(oldBankTransactions);
		}

		return completeTopUpDataArrayList;
	}

	/**
	 * "12 A 34 B" gives (12, A) and (34, B). A trailing unpaired token is dropped, trim removes
	 * any surrounding space, and a non-numeric id throws NumberFormatException.
	 */
	private ArrayList<CompleteTopUpData> transformStringToArray(
			String bankTransaction) {
		String[] stringBankTransactionList = bankTransaction.trim().split(
				BANK_TRANSACTION_DATA_SEPARATOR);
		ArrayList<CompleteTopUpData> completeTopUpDataArrayList = new ArrayList<CompleteTopUpData>();

		for (int cont = 1; cont < stringBankTransactionList.length; cont += 2) {
			CompleteTopUpData completeTopUpData = new CompleteTopUpData();
			completeTopUpData
					.setExternalReference(stringBankTransactionList[cont]);
			completeTopUpData.setBankTransactionId(Long
					.parseLong(stringBankTransactionList[cont - 1]));
			completeTopUpDataArrayList.add(completeTopUpData);
		}

		return completeTopUpDataArrayList;
	}

	/**
	 * An interruption only cuts the wait short and is not rethrown.
	 */
	private void timer() {
		try {
			Thread.sleep(timeToRepeat);
		} catch (InterruptedException e) {
		}
	}

	// This method write to the shared prefs adding all the info needed to
	// create the total string of data. If a data, which is inside the function
	// variable, is in a state, a constant of the CompleteTopUp webservice is
	// false the transaction id and the external references are not saved to the
	// shared prefs.
	private void writeToPrefs(
			ArrayList<CompleteTopUpData> completeTopUpDataArrayList) {
		// Shared preferences
		SharedPreferences.Editor editor = sharedPreferences.edit();

		String dataToStore = "";

		if (completeTopUpDataArrayList != null
				&& completeTopUpDataArrayList.size() != 0) {
			for (CompleteTopUpData item : completeTopUpDataArrayList) {
				if (!item.getResultCode().equalsIgnoreCase("202")) {
					dataToStore += item.getBankTransactionId()
							+ BANK_TRANSACTION_DATA_SEPARATOR
							+ item.getExternalReference()
							+ BANK_TRANSACTION_DATA_SEPARATOR;
				}
			}

			if (dataToStore.length() > 0) {
				// Bank transaction to check: the list already holds the stored
				// ones, so it replaces them
				editor.putString(BANK_TRANSACTION, dataToStore.trim());
			} else {
				// Bank transaction is removed from shared preferences
				editor.remove(BANK_TRANSACTION);
			}
		} else {
			// Bank transaction is removed from shared preferences
			editor.remove(BANK_TRANSACTION);
		}

		// apply updates the in-memory preferences at once, so the next findOldCompleteTopUpData
		// already sees this value.
		editor.apply();
	}
}
