package es.melretra.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.MainActivity;
import es.melretra.R;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.utils.ChangeLocale;
import es.melretra.utils.CustomAlertDialog;
import es.melretra.utils.LoginActivityUtil;
import es.melretra.utils.SimpleCrypto;

/**
 * An Activity to manage the login
 */
public class LoginActivity extends Activity implements LoginActivityUtil.TaskCallbacks {

    // If a user doesn't check if they want to remember their data, this helps us to store it or not
    private static final String REMEMBER_SESSION  = "DoYouWantToSeeMe?";

    // If a user is a already logged or not, this it is used to store it
    public static final String  OPENED_SESSION = "AreYou?";

    // Identifier for the name of the account (phone number of this case)
    public static final String ARG_ACCOUNT_NAME = "PREF_MSISDN";

    // Identifier for the account's password
    public static final String ARG_USER_PASS = "PREF_PASSWORD";

    // Identifier for the error message
    public static final String ARG_ERROR_MESSAGE = "ARG_ERROR_MESSAGE";

    //Tag for the task fragment
    private static final String TAG_TASK_FRAGMENT = "task_fragment";

    // Tag for the time of the splash
    private static final String TIME_SPLASH = "time_splash";

    //Splash's dialog identifier
    private static final int SPLASH_DIALOG = 0;

    //Renew's dialog identifier
    private static final int DIALOG_RENEW = 1;

    //Loading's dialog identifier
    private static final int DIALOG_LOADING = 2;

    //Error's dialog identifier
    public static final int DIALOG_ERROR_0 = 3;
    private static final int DIALOG_ERROR_1 = 4;
    private static final int DIALOG_ERROR_2 = 5;
    private static final int DIALOG_ERROR_3 = 6;
    public static final int DIALOG_ERROR_4 = 7;
    public static final int DIALOG_ERROR_5 = 8;
    
    // Object to store the specific tracker
    private Tracker mTracker;

    // Worker fragment that runs the login task
    private LoginActivityUtil loginActivityUtil;

    // Saves if the login was successful
    private boolean checkOk = false;

    // Saves if the time of the splash has finished
    private boolean timeSplash;

    // Saves if the login's task is still running
    private boolean asyncTaskRunning = false;

    // Saves the account for welcome the user
    private String msisdnToWelcome;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // [START shared_tracker]
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // [END shared_tracker]
        // [START active_advertising_identifiers]
        // Enable Advertising Features
        mTracker.enableAdvertisingIdCollection(true);
        // [END active_advertising_identifiers]
        
        SharedPreferences sharedPreferences = getSharedPreferences("HitsPreferences", MODE_PRIVATE);
        String locale = sharedPreferences.getString("PREF_LOCALE", this.getResources().getConfiguration().locale.getLanguage());
        ChangeLocale changeLocale = new ChangeLocale(this);
        //Change locale
        changeLocale.change(locale);
        setContentView(R.layout.activity_login);
        
        //Get FragmentManager
        FragmentManager fragmentManager = getFragmentManager();

        // Check to see if we have retained the worker fragment.
        loginActivityUtil = (LoginActivityUtil)fragmentManager.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If not retained, we instantiate it.
        if (loginActivityUtil == null) {
            loginActivityUtil = new LoginActivityUtil();
            fragmentManager.beginTransaction().add(loginActivityUtil, TAG_TASK_FRAGMENT).commit();
        }

        // Button to login
        Button loginButton = (Button) findViewById(R.id.button_login);

        // Listener for control if the button is pulsed
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditText to enter the phone number
                EditText loginPhone = (EditText) findViewById(R.id.editText_login_phone);

                // Get the phone number
                String userName = loginPhone.getText().toString();

                // EditText to enter the password
                EditText loginPass = (EditText) findViewById(R.id.editText_login_pass);

                // Get the password
                String pass = loginPass.getText().toString();

                int errorCode = -1;

                // Check if there is internet connection
                if(!isThereInternetConnection()){
                    showDialog(DIALOG_ERROR_0);
                }

                else{

                    if(userName.length() != 9){
                        errorCode = DIALOG_ERROR_1;
                    }

                    if(pass.length() == 0){
                        errorCode = DIALOG_ERROR_2;
                    }

                    if(userName.length() != 9 && pass.length() == 0){
                        errorCode = DIALOG_ERROR_3;
                    }

                    // In this case, there was no error with the phone number or password
                    if(errorCode == -1){

                        // Not reclick
                        v.setClickable(false);

                        // Launch loading's dialog
                        showDialog(DIALOG_LOADING);

                        // Launch the login's task
                        asyncTaskRunning = loginActivityUtil.start(userName,pass);

                    }

                    else{

                        showDialog(errorCode);
                    }
                }
            }
        });

        // Create a TextView to renew password and bind it
        TextView renewPass = (TextView) findViewById(R.id.textView_login_renewpass);

        // Add the Listener to the TextView
        renewPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Launch a dialog with an information message
                showDialog(DIALOG_RENEW);
            }
        });

    }

    @Override
    public void onResume() {

        super.onResume();

        // [START screen_view_hit]
        mTracker.setScreenName("LoginActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }

    @Override
    protected void onStart(){
        super.onStart();

        // Check if we are logged or not
        SharedPreferences sharedPreferences = getSharedPreferences("HitsPreferences",
                MODE_PRIVATE);

        boolean rememberSession = sharedPreferences.getBoolean(REMEMBER_SESSION, false);

        if(rememberSession){

            String cypherUserName = sharedPreferences.getString(ARG_ACCOUNT_NAME, "");

            String cypherPass = sharedPreferences.getString(ARG_USER_PASS, "");

            String userName = SimpleCrypto.decrypt("accountName", cypherUserName);

            String pass = SimpleCrypto.decrypt("accountPassword", cypherPass);

            EditText loginPhone = (EditText) findViewById(R.id.editText_login_phone);

            loginPhone.setText(userName);

            EditText loginPass = (EditText) findViewById(R.id.editText_login_pass);

            loginPass.setText(pass);

            CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox_login_remember);

            checkBox.setChecked(true);

            boolean sessionOpened = sharedPreferences.getBoolean(OPENED_SESSION, false);

            // In this case we are in the same app session, so we have to do one request to obtain the data
            if(sessionOpened && isThereInternetConnection() && (userName != null && !userName.equals(""))){

                // We launch the asynchronous action
                asyncTaskRunning = loginActivityUtil.start(userName,pass);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(final int id) {
    	
        AlertDialog.Builder builder = new CustomAlertDialog(this);

        Dialog dialog = builder.create();
        
        ProgressDialog progressDialog = new ProgressDialog(this);
        
        switch (id){
        
            case SPLASH_DIALOG:
                dialog = showSplash();
            break;
            
            case DIALOG_RENEW:
            	builder.setIcon(R.drawable.ic_launcher)
            		   .setTitle(R.string.app_name)
                       .setMessage(R.string.login_rememberPass);
            break;
            
            case DIALOG_LOADING:
            	progressDialog.setMessage(getString(R.string.session_message));
            	progressDialog.setCancelable(false);
                return progressDialog;
            	
            case DIALOG_ERROR_0:

                builder.setIcon(R.drawable.fail)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.login_errorCode_0);

                break;

            case DIALOG_ERROR_1:

                builder.setIcon(R.drawable.fail)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.login_errorCode_1);

                break;

            case DIALOG_ERROR_2:

                builder.setIcon(R.drawable.fail)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.login_errorCode_2);

                break;

            case DIALOG_ERROR_3:

                builder.setIcon(R.drawable.fail)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.login_errorCode_3);

                break;

            case DIALOG_ERROR_4:

                builder.setIcon(R.drawable.fail)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.login_errorCode_4);
                break;

            case DIALOG_ERROR_5:

                builder.setIcon(R.drawable.fail)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.login_errorCode_5);

                break;
        }

        // Message dialogs get an OK button and the app's title colors
        if(id != SPLASH_DIALOG && id != DIALOG_LOADING){
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    LoginActivity.this.removeDialog(id);
                }
            });

            dialog = builder.create();
            
            dialog.show();
            
            // Get the title divider's id
            int dividerId = dialog.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null);
            
            // Get the title divider view
            View divider = dialog.findViewById(dividerId);

            // Change the divider color
            if(divider != null){
                divider.setBackgroundColor(getResources().getColor(R.color.greenHits));
            }

            // Get the alert dialog title id
            int textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle",
                    null, null);

            // Get the title view
            TextView tv = (TextView) dialog.findViewById(textViewId);

            // Change the title color
            if(tv != null){
                tv.setTextColor(getResources().getColor(R.color.greenHits));
            }
        }

        return dialog;
        
    }

    /**
     * Public method that launches the splash
     */
    @Override
    public void launchSplash(){
        showDialog(SPLASH_DIALOG);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);

        // We save at which state the inner runnable has
        bundle.putBoolean(TIME_SPLASH,timeSplash);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle){
        super.onRestoreInstanceState(bundle);

        // We retrieve the bundle info and initialize the internal boolean
        timeSplash = bundle.getBoolean(TIME_SPLASH);
    }

    /**
     * Private method that shows the splash
     */
    private Dialog showSplash(){

        // Get the time of the time of the splash
        final int SPLASH_DURATION = getResources().getInteger(R.integer.splashDuration);

        // Create a dialog passing him our context
        Dialog splashDialog = new Dialog(LoginActivity.this, R.style.Theme_AppCompat_Light_NoActionBar);

        // Inflate the splash and set it to the dialog
        splashDialog.setContentView(R.layout.splash);

        // Only if the async task finish the dialogs must disappear
        splashDialog.setCancelable(false);

        // Show the dialog in the screen
        splashDialog.show();

        // Get the textView for the app version
        TextView version = (TextView) splashDialog.findViewById(R.id.textView_splash_version);

        // Get the version to paint it in the splash
        try{
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            version.setText(String.format("%s%s%d", getString(R.string.splash_version), packageInfo.versionName, packageInfo.versionCode));

        }

        catch(Exception ex){

            ex.printStackTrace();

            version.setText("");
        }

        // Create a new handler and add to it a runnable to dismiss the splash after the indicated time
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                timeSplash = true;
                dismissSplash();
            }
        }, SPLASH_DURATION);

        return splashDialog;
    }

    /**
     * Private method that dismiss the splash dialog
     */
    private void dismissSplash(){

        // In this case, the login was successful and the time of the splash has finish,
        // so we can launch the screen to show information
        if(checkOk && timeSplash){

            // Launch the intent to show the MainActivity
            Intent launchPrincipalActivity = new Intent(LoginActivity.this,MainActivity.class);

            // Pass the account name for welcoming purposes
            launchPrincipalActivity.putExtra("msisdn",msisdnToWelcome);

            // Launch the activity
            startActivity(launchPrincipalActivity);

            // Finish this activity
            LoginActivity.this.finish();

            // Remove the dialog
            LoginActivity.this.removeDialog(SPLASH_DIALOG);
            LoginActivity.this.removeDialog(DIALOG_LOADING);
        }

        else if(timeSplash){

            //Remove this dialog
            LoginActivity.this.removeDialog(SPLASH_DIALOG);
            if(!isThereInternetConnection()){

                // Launch the error modal message indicating there is no Internet connection
                showDialog(DIALOG_ERROR_0);

            }

            else if(asyncTaskRunning){
                showDialog(DIALOG_LOADING);
            }
        }
    }

    /**
     * Private method that check if the phone has Internet connection
     * @return True if there is internet connection in other case false
     */
    private boolean isThereInternetConnection(){

        // Service that allow us to get network information
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Indicates if there is internet connection, false until a connected network is found
        boolean connectionAvailable = false;

        // If there isn't service to manage internet connection, return false
        if (connectivity == null) {

            return connectionAvailable;

        }

        // Else loop if this connection is available
        NetworkInfo[] info = connectivity.getAllNetworkInfo();

        // In this case, there is no internet connection
        if(info == null){
            return connectionAvailable;
        }

        else{
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    // If connection is OK, internet connection is available
                    connectionAvailable = true;
                }
            }
        }

        return connectionAvailable;
    }

    /**
     * Private method that finishes the login, storing the session data and dismissing the splash
     * @param intent Intent with the data
     */
    private void finishLogin(Intent intent){

        // CheckBox indicating if we want to remember the session
        CheckBox boxRememberSession = (CheckBox) findViewById(R.id.checkBox_login_remember);

        // Retrieve the account name from the intent
        String accountName = intent.getStringExtra(ARG_ACCOUNT_NAME);

        //Retrieve the account password from the intent
        String accountPassword = intent.getStringExtra(ARG_USER_PASS);

        // Retrieve the stored preferences
        SharedPreferences sharedPreferences = getSharedPreferences("HitsPreferences",
                MODE_PRIVATE);

        // Does the user has already an opened session?
        boolean sessionOpened = sharedPreferences.getBoolean(OPENED_SESSION, false);

        // Return SharedPreferences to editor for editing
        SharedPreferences.Editor editor = sharedPreferences.edit();

        //In this case we are logging by first time, so if the user checks to remember session
        // we have to store the changes and put the corresponding key, if not we put the default value
        if(!sessionOpened){

            // Check the CheckBox if we want to store it
            if(boxRememberSession.isChecked()){

                // If we remember we store the corresponding information to remember the session
                editor.putBoolean(REMEMBER_SESSION, true);

                // Encrypt the user name
                String cypherAccountName = SimpleCrypto.encrypt("accountName", accountName);

                // Encrypt the password
                accountPassword = SimpleCrypto.encrypt("accountPassword", accountPassword);

                // Store the phone number
                editor.putString(ARG_ACCOUNT_NAME,cypherAccountName);

                // Store the password
                editor.putString(ARG_USER_PASS,accountPassword);
                
            }

            else{

                // If we don't remember we store the corresponding information to do not remember the session
                editor.putBoolean(REMEMBER_SESSION, false);

                // Store empty data to indicate that there is no password stored
                editor.putString(ARG_ACCOUNT_NAME,"");
                
                editor.putString(ARG_USER_PASS,"");
                
            }

            // Save in the sharedPreference this variable indicating it that will not be the first session
            editor.putBoolean(OPENED_SESSION, true);

            // Apply the updates
            editor.apply();

        }

        else{

            // In this case we are in a session opened, so we store the pass and phone number
            // Put the account's name
            msisdnToWelcome = accountName;

            // Encrypt the user name
            String cypherAccountName = SimpleCrypto.encrypt("accountName", accountName);

            // Encrypt the password
            accountPassword = SimpleCrypto.encrypt("accountPassword", accountPassword);

            // Store the phone number
            editor.putString(ARG_ACCOUNT_NAME,cypherAccountName);

            // Store the password
            editor.putString(ARG_USER_PASS,accountPassword);
            
            // We have check to remember our data so we have to update them
            if(boxRememberSession.isChecked()){

                // If we remember we store the corresponding information to remember the session
                editor.putBoolean(REMEMBER_SESSION, true);
                
                editor.putBoolean(OPENED_SESSION, true);

                // Apply the updates
                editor.apply();

            }

            else{

                // If we don't remember, the next start neither fills in nor signs in
                editor.putBoolean(REMEMBER_SESSION, false);

                // Apply the updates
                editor.apply();
            }
        }

        // Put the account's name
        msisdnToWelcome = accountName;

        // Activate this boolean so dismiss splashes
        checkOk = true;

        // Call to the private splash method that dismiss the splash
        dismissSplash();

    }

    /**
     * Private method that repaints the views
     */
    private void refreshViews(){

        EditText loginPhone = (EditText) findViewById(R.id.editText_login_phone);

        EditText loginPass = (EditText) findViewById(R.id.editText_login_pass);

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox_login_remember);

        Button button = (Button) findViewById(R.id.button_login);

        TextView renewPass = (TextView) findViewById(R.id.textView_login_renewpass);

        loginPhone.setHint(R.string.login_msisdn);

        loginPass.setHint(R.string.login_pass);

        checkBox.setText(R.string.login_remember);

        button.setText(R.string.login_login);

        renewPass.setText(R.string.login_renewPass);
    }

    /**
     * Private method to write the new locale in shared preferences
     * @param locale New locale of the system
     */
    private void writeLocale(String locale){

        // Get the preferences file
        SharedPreferences sharedPreferences = getSharedPreferences("HitsPreferences",
                MODE_PRIVATE);


        // Get the editor
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("PREF_LOCALE", locale);

        editor.apply();
    }

    /**
     * Public method that change the locale
     * @param view Object that launches the method
     */
    public void changeLocale(View view){

        String locale = view.getTag().toString();

        ChangeLocale changeLocale = new ChangeLocale(this);

        //change locale
        changeLocale.change(locale);

        //refresh Views
        refreshViews();

        //writeLocale
        writeLocale(locale);
    }

    /**
     * Override method that execute the code after the session has been validated
     * @param intent Information from the request
     */
    @Override
    public void onPostExecute(Intent intent){

        // Enable the button
        ((Button) findViewById(R.id.button_login)).setClickable(true);

        // Remove the loading dialog
        removeDialog(DIALOG_LOADING);

        // Indicate that the asynchronous task has finished
        asyncTaskRunning = false;

        // Error when log this user, we show it
        if(intent.hasExtra(ARG_ERROR_MESSAGE)){

            // Launch the modal view to show the error message
            if(isThereInternetConnection()){

                showDialog(intent.getIntExtra(ARG_ERROR_MESSAGE,DIALOG_ERROR_0));

            }
        }

        else{

            finishLogin(intent);
        }

    }
}
