package es.melretra.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import es.melretra.activities.LoginActivity;
import es.melretra.webservices.ValidationsCustomerService;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.xmlpull.v1.XmlPullParserException;

// This class is a fragment that only excecute the asynchronous task to check
// the session and tries to restore the execution.
public class LoginActivityUtil extends Fragment {

	/**
	 * This is null between onDetach and the next onAttach, so onPostExecute checks it before use.
	 */
	private TaskCallbacks mCallbacks;
	private CheckSessionAsync checkSessionAsync;
	/**
	 * Allows only one CheckSessionAsync at a time. It is cleared in onPostExecute and in cancel.
	 */
	private boolean mRunning = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (TaskCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Because the instance is retained, this runs only on first creation, so the splash is not
		// relaunched on rotation. onAttach has already set mCallbacks by this point.
		super.onCreate(savedInstanceState);
		// This sets the retain the onCretate and the onDestroy are not called
		// in the screen rotation case, but it does in the back case
		setRetainInstance(true);
		// This is called to launch the splash
		mCallbacks.launchSplash();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancel();
	}
	
	/**
	 * A call made while a check is running is ignored. The method returns true in every case.
	 */
	public boolean start(String userName, String pass) {
		// One asynchronous task is only allowed to run
		if (!mRunning) {
			checkSessionAsync = new CheckSessionAsync();
			checkSessionAsync.execute(userName, pass);
			mRunning = true;
		} 

		return true;
	}

	public void cancel() {
		if (mRunning) {
			// With false the background call is not interrupted, but onPostExecute is not
			// delivered, so the callback never fires.
			checkSessionAsync.cancel(false);
			checkSessionAsync = null;			
			mRunning = false;
		}
	}

	// This is an interface to add a callback method when an asynchronous task
	// is finished and also pass some parameters
	public interface TaskCallbacks {
		public void onPostExecute(Intent intent);
		public void launchSplash();
	}

	// This is the asynchronous task to check if the user and password are valid
	private class CheckSessionAsync extends AsyncTask<String, Void, Intent> {

		// Taken when the task is created in start, while the fragment is attached, so the check
		// still has a context if the activity goes away meanwhile
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected Intent doInBackground(String... params) {
			ValidationsCustomerService validationsCustomerService = new ValidationsCustomerService();

			boolean accountCheckOk = false;
			boolean timeOutException = false;
			// The order must match start: user name first, then password.
			String userName = params[0];
			String pass = params[1];

			Bundle bundle = new Bundle();
			Intent intent = new Intent();

			// SocketTimeoutException is an IOException, so its catch must come first. A parse
			// error is a service error too and ends in code 8.
			try {
				// User and password validation
				accountCheckOk = validationsCustomerService.validateUser(
						userName, pass);
			} catch (XmlPullParserException e) {
				timeOutException = true;
			} catch (SocketTimeoutException e) {
				timeOutException = true;
			} catch (IOException e) {
				timeOutException = true;
			}

			if (accountCheckOk) {
				bundle.putString("PREF_MSISDN", userName);
				bundle.putString("PREF_PASSWORD", pass);
			} else if (timeOutException) {
				// 8. User and password are incorrect and the device is time
				// outed
				bundle.putInt("ARG_ERROR_MESSAGE", LoginActivity.DIALOG_ERROR_5);
			} else if (isThereInternetConnection()) {
				// 7. User and password are incorrect and the device has
				// internet connection
				bundle.putInt("ARG_ERROR_MESSAGE", LoginActivity.DIALOG_ERROR_4);
			} else {
				// 3. User and password are incorrect and the device does not
				// have internet connection
				bundle.putInt("ARG_ERROR_MESSAGE", LoginActivity.DIALOG_ERROR_0);
			}

			// The intent carries either PREF_MSISDN and PREF_PASSWORD or just ARG_ERROR_MESSAGE.
			intent.putExtras(bundle);

			return intent;
		}

		protected void onPostExecute(Intent intent) {
			super.onPostExecute(intent);
			mRunning = false;

			// Execute the callback method once the task is finished
			if (mCallbacks != null) {
				mCallbacks.onPostExecute(intent);
			}
		}

		/**
		 * Returns true if any network is CONNECTED. It uses the application context, so it works
		 * while the fragment is detached.
		 */
		public boolean isThereInternetConnection() {
			boolean isConnected = false;
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager != null) {
				NetworkInfo info[] = connectivityManager
						.getAllNetworkInfo();

				if (info != null) {
					for (NetworkInfo anInfo : info) {
						if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
							isConnected = true;
						}
					}
				}
			}

			return isConnected;
		}

	}
}
