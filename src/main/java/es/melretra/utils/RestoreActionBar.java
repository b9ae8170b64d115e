/*
 * Replaces an activity's support action bar with the custom action_bar_activity layout and fills
 * in its section title and phone number. showBackIcon then turns that bar's logo into a button
 * that closes the activity.
 */
package es.melretra.utils;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.melretra.R;

public class RestoreActionBar {
	private ActionBarActivity actionBarActivity;
	
	public RestoreActionBar(ActionBarActivity actionBarActivity) {
		this.actionBarActivity = actionBarActivity;
	}
	
	/**
	 * titlePosition indexes the title_section string array, so a value outside it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void restore(int titlePosition, String msisdn) {
		ViewGroup actionBarLayout = (ViewGroup) actionBarActivity.getLayoutInflater()
		.inflate(R.layout.action_bar_activity, null);
		ActionBar actionBar = actionBarActivity.getSupportActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		// The title and number views are looked up after setCustomView, because until the layout
		// is set as the bar's view they cannot be found through the activity.
		TextView actionBarTitle = (TextView) actionBarActivity.findViewById(R.id.textView_actionBarActivity_title);
		String title = actionBarActivity.getResources().getStringArray(R.array.title_section)[titlePosition]; 
		actionBarTitle.setText(title);

		TextView msisdnText = (TextView) actionBarActivity.findViewById(R.id.textView_actionBarActivity_msisdn);
		msisdnText.setText(msisdn);
	}
	
	// This method is used to change the logo and when it is click it has the same
	// effect as pressing the back button on the device
	public void showBackIcon() {
		// The logo is found through the activity, so this needs restore to have set the custom bar
		// first.
		ImageView icon = (ImageView) actionBarActivity.findViewById(R.id.imageView_actionBarActivity_logo);
		
		icon.setImageResource(R.drawable.arrow_back);
		icon.setPadding(0, 0, 5, 0);
		icon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The activity is closed
				actionBarActivity.finish();
			}
		});
		
		// The image is clickable
		icon.setClickable(true);
	}
}
