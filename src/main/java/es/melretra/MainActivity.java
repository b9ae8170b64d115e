package es.melretra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.activities.LoginActivity;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.PrepayBondTypeData;
import es.melretra.dto.PrepayBondValidateData;
import es.melretra.fragments.BalanceFragment;
import es.melretra.fragments.CallDetailFragment;
import es.melretra.fragments.ConfigurationFragment;
import es.melretra.fragments.ContractPrepayBondFragment;
import es.melretra.fragments.CreatePrepayBondFragment;
import es.melretra.fragments.EventSummaryFragment;
import es.melretra.fragments.InvoiceDetailFragment;
import es.melretra.fragments.PrepayBondFragment;
import es.melretra.fragments.TopUpFragment;
import es.melretra.fragments.TopUpListFragment;
import es.melretra.fragments.WelcomeFragment;
import es.melretra.utils.BackgroundService;
import es.melretra.utils.MessagePushService;

import java.util.Locale;

public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks,
		TopUpFragment.OnHeadlineSelectedListener,
		WelcomeFragment.OnHeadlineSelectedListener,
		BalanceFragment.OnHeadlineSelectedListener,
		PrepayBondFragment.OnHeadlineSelectedListener,
		TopUpListFragment.OnHeadlineSelectedListener,
		CallDetailFragment.OnHeadlineSelectedListener,				
		ContractPrepayBondFragment.OnHeadlineSelectedListener,
		CreatePrepayBondFragment.OnHeadlineSelectedListener,
		InvoiceDetailFragment.OnHeadlineSelectedListener, 
		ConfigurationFragment.OnHeadlineSelectedListener, 
		EventSummaryFragment.OnHeadlineSelectedListener {

	/**
	 * For the configuration and message at background
	 */
	public static final String PREFERENCES_FILE = "HitsPreferences";

	public static final int FRAGMENT_WELCOME = 0;

	public static final int FRAGMENT_TOP_UP = 1;

	public static final int FRAGMENT_CONTRACT_PREPAY_BOND = 2;

	public static final int FRAGMENT_PREPAY_BOND = 3;
	
	public static final int FRAGMENT_EVENT_SUMMARY = 4;

	public static final int FRAGMENT_CALLDETAIL = 5;
	
	public static final int FRAGMENT_TOP_UP_LIST = 6;
	
	public static final int FRAGMENT_INVOICEDETAIL = 7;
	
	public static final int FRAGMENT_CONFIGURATION = 8;
	
	public static final int FRAGMENT_CREATE_PREPAY_BOND = 9;

	public static final int FRAGMENT_LOG_OUT = -1;
	
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	private String msisdn;

	private PrepayBondTypeData prepayBondTypeData;

	private PrepayBondValidateData prepayBondValidateData;

	private boolean mIsUserInitiatedNavItemSelection;

	private Tracker mTracker;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		
		final SharedPreferences pref = getSharedPreferences(PREFERENCES_FILE,
				Context.MODE_PRIVATE);
		// Value stored when there is no pending top up to check
		final String noPendingTopUp = "-1";
		String banckTransactionIdToCheck = pref.getString(
				"BanckTransactionIdToCheck",
				noPendingTopUp);

		msisdn= getIntent().getStringExtra(ARG_MSISDN);
		if (!banckTransactionIdToCheck.equalsIgnoreCase(noPendingTopUp)) {
			// Talking with background
			Intent intent = new Intent(this, BackgroundService.class);			
			startService(intent);
		}

		Intent messagePushIntent = new Intent(this, MessagePushService.class);		
		startService(messagePushIntent);

		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), msisdn);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.melretra.NavigationDrawerFragment.NavigationDrawerCallbacks#
	 * onNavigationDrawerItemSelected(int)
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Recover the fragmentManager
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment newFragment = null;

		
		switch (position) {
		case FRAGMENT_TOP_UP:
			newFragment = TopUpFragment.newInstance(msisdn, position);
			break;
		case FRAGMENT_CONTRACT_PREPAY_BOND:
			newFragment = ContractPrepayBondFragment.newInstance(msisdn, position);
			break;
		case FRAGMENT_PREPAY_BOND:
			newFragment = PrepayBondFragment.newInstance(msisdn, position);
			break;
		case FRAGMENT_EVENT_SUMMARY:
			newFragment = EventSummaryFragment.newInstance(msisdn, position);
			break;
		case FRAGMENT_CALLDETAIL:
			newFragment = CallDetailFragment.newInstance(msisdn, position);
			break;
		case FRAGMENT_TOP_UP_LIST:
			newFragment = TopUpListFragment.newInstance(msisdn, position);
			break;
		case FRAGMENT_INVOICEDETAIL:
			newFragment = InvoiceDetailFragment.newInstance(msisdn, position);
			break;
			case FRAGMENT_CONFIGURATION:
				newFragment = ConfigurationFragment.newInstance(msisdn, position);
				break;
		case FRAGMENT_CREATE_PREPAY_BOND:
			newFragment = CreatePrepayBondFragment.newInstance(msisdn,
					position, prepayBondValidateData, prepayBondTypeData);
			break;
		case FRAGMENT_WELCOME:
			newFragment = WelcomeFragment.newInstance(msisdn, position);
			break;
		case FRAGMENT_LOG_OUT:
			// Reset the preferences
			final SharedPreferences pref = getSharedPreferences(PREFERENCES_FILE,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor preferenceEditor = pref.edit();
			preferenceEditor.putBoolean("AreYou?", false);
			preferenceEditor.apply();			

			//Launch LoginActivity to ensure that a login screen is the next screen the user will get.
			Intent relaunchMelretra = new Intent(this, LoginActivity.class);
			startActivity(relaunchMelretra);			
			finish();		
			break;
		default:
			//Any other position falls back to the welcome screen
			newFragment = WelcomeFragment.newInstance(msisdn, position);
			break;
		}
		
		if (position != FRAGMENT_LOG_OUT) {
			//It is necessary that we include the fragment if the user has initiated a menu selection or if the fragment is null 
			boolean includeFragment = true;
			if (!mIsUserInitiatedNavItemSelection) {
				mIsUserInitiatedNavItemSelection = true;
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
				
				if (fragment != null && fragment.getClass().equals(newFragment.getClass())) {
					includeFragment = false;
				}
			}
			if (includeFragment) {			
				// Insert the fragment by replacing any existing fragment
				fragmentTransaction.replace(R.id.container, newFragment);
				fragmentTransaction.commit();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.melretra.NavigationDrawerFragment.NavigationDrawerCallbacks#onSectionAttached
	 * (int)
	 */
	@Override
	public void onSectionAttached(int number) {
		//Language management
		final SharedPreferences pref = getSharedPreferences(PREFERENCES_FILE,
				Context.MODE_PRIVATE);
		changeLocale(pref);
		
		mTitle = getResources().getStringArray(R.array.title_section)[number];
		restoreActionBar();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v7.app.ActionBarActivity#onCreateOptionsMenu(android
	 * .view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retorno;
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.menu, menu);
			restoreActionBar();
			retorno = true;
		} else {
			retorno = super.onCreateOptionsMenu(menu);
		}
		return retorno;

	}

	@Override
	public void onBackPressed() {
		if (mTitle.equals(getResources().getStringArray(R.array.title_section)[FRAGMENT_WELCOME])) {
					super.onBackPressed();
		}else{
			selectFragment(FRAGMENT_WELCOME);
		}
		
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// [START set_current_screen]
		mTracker.setScreenName("MainActivity");
		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// [END set_current_screen]
	}

	private void restoreActionBar() {
		
		LayoutInflater inflator = this.getLayoutInflater();
		ViewGroup v = (ViewGroup) inflator
				.inflate(R.layout.action_bar_activity, null);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);// hide the
														// back key
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(v);
			TextView actionBarTitle = (TextView) findViewById(R.id.textView_actionBarActivity_title);
			actionBarTitle.setText(mTitle);
			TextView actionBarMsisdn = (TextView) findViewById(R.id.textView_actionBarActivity_msisdn);
			actionBarMsisdn.setText(msisdn);
		}

	}

	private void changeLocale(SharedPreferences prefs) {
		// Information on the SharedPreferences			
		final String mainLanguagePreference = prefs.getString(
				ARG_LOCALE, getResources().getConfiguration().locale.getLanguage());
		
		Resources res = getResources();
		// Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(mainLanguagePreference);
		res.updateConfiguration(conf, dm);
	}

	/**
	 * This function stores the prepay bond data and selects a fragment.
	 * 
	 * @param position
	 *            fragment position within the navigation drawer
	 * @param prepayBondValidateData
	 *            Data with bond validation information
	 * @param prepayBondTypeData
	 *            Data with bonds types information
	 */
	@Override
	public void selectFragmentWithParameter(int position,
			PrepayBondValidateData prepayBondValidateData,
			PrepayBondTypeData prepayBondTypeData) {
		this.prepayBondValidateData = prepayBondValidateData;
		this.prepayBondTypeData = prepayBondTypeData;
		onNavigationDrawerItemSelected(position);
	}

	/**
	 * This function select a fragment without parameters.
	 * 
	 * @param position
	 *            fragment position within the navigation drawer
	 */
	@Override
	public void selectFragment(int position) {
		onNavigationDrawerItemSelected(position);
	}

	public static final String ARG_SECTION_NUMBER = "section.number";

	public static final String ARG_MSISDN = "msisdn";

	public static final String ARG_LOCALE = "PREF_LOCALE";
}
