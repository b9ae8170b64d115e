/*
 * Builds the drawer list from the first SECTIONS titles of the section string array plus a log-out
 * row, and reports each pick to the hosting activity through NavigationDrawerCallbacks. The picked
 * position is kept in mCurrentSelectedPosition, saved with the instance state and restored in
 * onCreate. setUp must run after onCreateView, because selectItem uses mDrawerListView. setUp then
 * fills the msisdn label and selects the kept position again, which tells the activity which
 * section to show.
 */
package es.melretra;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The navigation drawer: the customer's msisdn and the sections of MainActivity, then log out.
 * Each row's position is the section number, and the last row is FRAGMENT_LOG_OUT.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Callbacks interface that the activity using this fragment must implement.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Bundle key that carries the picked position across recreation; onSaveInstanceState writes it
	 * and onCreate reads it.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	// Sections listed in the drawer, from FRAGMENT_WELCOME up to FRAGMENT_CONFIGURATION
	private static final int SECTIONS = MainActivity.FRAGMENT_CONFIGURATION + 1;

	private NavigationDrawerCallbacks mCallbacks;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	/**
	 * The first setUp selects the welcome section unless onCreate restored another position.
	 */
	private int mCurrentSelectedPosition = MainActivity.FRAGMENT_WELCOME;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the hosting activity does not implement
		// NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		// subList(0, SECTIONS) drops any titles past the last section, and throws
		// IndexOutOfBoundsException if the array has fewer than SECTIONS entries. The copy into a
		// new ArrayList is needed because the list from Arrays.asList has a fixed size and could
		// not take the log-out row.
		ArrayList<String> rows = new ArrayList<String>(Arrays.asList(
				getResources().getStringArray(R.array.title_section)).subList(0, SECTIONS));
		// The log-out row lands at position SECTIONS, just after the last section.
		rows.add(getString(R.string.drawer_logOut));

		mDrawerListView = (ListView) view.findViewById(R.id.listView_navigationDrawer);
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1, android.R.id.text1, rows));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return view;
	}

	/**
	 * Shows the msisdn and selects the current section, the welcome screen at start.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, String msisdn) {
		// The id is looked up in the activity, so the activity's content view must already be set;
		// the msisdn label is then searched inside that container.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		((TextView) mFragmentContainerView.findViewById(R.id.textView_navigationDrawer_msisdn)).setText(msisdn);
		// Selecting the position here notifies the activity, so the restored or welcome section is
		// shown as soon as setup ends.
		selectItem(mCurrentSelectedPosition);
	}

	public boolean isDrawerOpen() {
		// Returns false before setUp, when no drawer layout is known yet.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * If SECTIONS were 5, positions 0 to 4 would be reported unchanged and position 5, the log-out
	 * row, would be reported as FRAGMENT_LOG_OUT. Before setUp the drawer is not closed. After
	 * onDetach no callback is made.
	 */
	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		mDrawerListView.setItemChecked(position, true);
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position < SECTIONS ? position : MainActivity.FRAGMENT_LOG_OUT);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the activity reference means that picks made after detach notify nobody.
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the fragment is recreated.
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}
}
