/*
 * Shows a settings menu as a list and opens one of four settings screens when a row is tapped.
 * When the view is created, a loading animation starts and an AsyncTask builds four menu entries
 * from string resources. Its result goes to completeData, which installs a CustomArrayAdapter and
 * hides the loading layout. Each row keeps its option id in a TextView, and a click parses that
 * text back into an int for LoadConfigurationMenu. The msisdn and the section number arrive as
 * arguments from newInstance and are passed on as intent extras to every screen this fragment
 * opens.
 */
package es.melretra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.melretra.R;
import es.melretra.activities.ChangePasswordActivity;
import es.melretra.activities.DetourActivity;
import es.melretra.activities.MyLineActivity;
import es.melretra.activities.RoamingActivity;
import es.melretra.analytics.AnalyticsApplication;
import es.melretra.dto.ConfigurationMenuData;
import es.melretra.webservices.RemoteAccountService;

import java.util.ArrayList;

/**
 * @brief Fragment en el que se muestra el menú de configuración. Desde aquí
 *        se pueden lanzar actividades de configuración y/o listas de configuración.
 * 
 */
public class ConfigurationFragment extends ListFragment {
	
	/**
	 * Any message sent to this handler reveals the network-failure panel; handleMessage runs on
	 * the thread that built the fragment.
	 */
	@SuppressLint("HandlerLeak") // TODO: Pensar un poco mejor lo class static OuterClass.
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showFailure();
		}
	};

	/**
	 * When true, onResume shows the failure panel again, so a stored failure reappears after the
	 * fragment returns to the foreground.
	 */
	private boolean failure = false;
	
	private String msisdn;
	/** Hilo. */
	private AsyncRequest asynchronous;
	/**
	 * Not read or written by any code in this class.
	 */
	private int asyncFunction;
	private OnHeadlineSelectedListener mCallback;
	private Tracker mTracker;
	
	/**
	 * Creador del fragmento.
	 * @param msisdn MSISDN del usuario.
	 * @param sectionNumber Número del fragmento.
	 * @return Fragmento Configuración.
	 */
	public static ConfigurationFragment newInstance(
			final String msisdn, final int sectionNumber) {
		// Both argument keys must match the ones read in onAttach, onViewCreated and
		// LoadConfigurationMenu; a fragment built without this factory has no arguments, and
		// onAttach would fail on them.
		final ConfigurationFragment fragment = new ConfigurationFragment();
		final Bundle args = new Bundle();
		args.putString("msisdn", msisdn);
		args.putInt("section.number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // OnHeadlineSelectedListener, so every host must implement it.
        this.mCallback = (OnHeadlineSelectedListener) activity;
        mCallback.onSectionAttached(getArguments().getInt("section.number"));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance outlives activity recreation, so onDestroy, and with it task
        // cancellation, runs only when the fragment is really removed. onViewCreated still runs
        // for each new view, so it starts a fresh request and replaces the stored reference.
        setRetainInstance(true);
        
        // Obtain the shared Tracker instance.
        final AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
    }
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_configuration, container, false);
    }
	
	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Carga la imagen de "cargando...".
		final ImageView rocketImage = (ImageView) getActivity().findViewById(R.id.imageView_configuration_loading);
		rocketImage.setBackgroundResource(R.drawable.frog_animation);
		final AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
		rocketAnimation.start();
		// Without arguments no msisdn is set and no task runs, so the loading layout stays visible
		// and the list stays empty.
		if (getArguments() != null) {
			msisdn = getArguments().getString("msisdn");
			asynchronous = new AsyncRequest();
			asynchronous.execute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (failure) {
			showFailure();
		}
		// Interfaz de google.
		mTracker.setScreenName("ConfigurationFragment");
        // A screen-view hit is sent on every resume, not just on the first display.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// onViewCreated reads msisdn from the arguments, not from this saved state.
		outState.putString("msisdn", msisdn);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelamos la tarea en curso si se destruye el fragmento.
		if (asynchronous != null) {
			// With true, a running doInBackground may be interrupted, and AsyncTask then skips
			// onPostExecute, so completeData is not reached.
			asynchronous.cancel(true);
		}
	}
	
	private void showFailure() {
		// getView() is dereferenced directly, so this must only run while the fragment has a view;
		// otherwise it throws NullPointerException.
		final RelativeLayout networkFailure = (RelativeLayout) getView().findViewById(R.id.relativeLayout_configuration_failure);
		networkFailure.setVisibility(View.VISIBLE);
	}
	
	private void LoadConfigurationMenu(final Integer menuOption) {
		Intent intent;
		// Each option opens its activity with the same msisdn and section number extras. Unknown
		// options do nothing.
		switch (menuOption) {
			case 1:// Desvíos
				intent = new Intent(getActivity(), DetourActivity.class);
				intent.putExtra("msisdn", msisdn);
				intent.putExtra("section.number", getArguments().getInt("section.number"));
				this.startActivity(intent);
				break;
			case 2:// Mi Línea
				intent = new Intent(getActivity(), MyLineActivity.class);
				intent.putExtra("msisdn", msisdn);
				intent.putExtra("section.number", getArguments().getInt("section.number"));
				this.startActivity(intent);
				break;
			case 3:// Roaming
				intent = new Intent(getActivity(), RoamingActivity.class);
				intent.putExtra("msisdn", msisdn);
				intent.putExtra("section.number", getArguments().getInt("section.number"));
				this.startActivity(intent);
				break;
			case 4:// Cambiar Clave
				intent = new Intent(getActivity(), ChangePasswordActivity.class);
				intent.putExtra("msisdn", msisdn);
				intent.putExtra("section.number", getArguments().getInt("section.number"));
				this.startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Completa el fragmento con los datos a mostrar.
	 * @param configurationMenuList Datos a mostrar.
	 */
	private void completeData(final ArrayList<ConfigurationMenuData> configurationMenuList) {
		// The task can finish after the view is destroyed; the null check then drops the result
		// instead of crashing.
		if (getView() != null) {
			// A null list leaves any existing adapter in place, but the loading layout is still
			// hidden.
			if (configurationMenuList != null) {
				final CustomArrayAdapter adapter = new CustomArrayAdapter(getActivity(), configurationMenuList);
				setListAdapter(adapter);
			}
			final RelativeLayout loading = (RelativeLayout) getView().findViewById(R.id.relativeLayout_configuration_loading);
			loading.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Hilo de ejecución que construye las opciones del menú de configuración.
	 * Configura el listView.
	 * 
	 */
	private class AsyncRequest extends AsyncTask<String, Void, ArrayList<ConfigurationMenuData>> {
		
		ProgressDialog progressDialog;
		// Taken while attached: doInBackground may run after the fragment is detached.
		final Resources resources = getResources();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ConfigurationMenuData> doInBackground(final String... params) {
			@SuppressWarnings("unused")
			final RemoteAccountService service = new RemoteAccountService();
			final ArrayList<ConfigurationMenuData> onPostExecuteData = new ArrayList<ConfigurationMenuData>();
			onPostExecuteData.add(new ConfigurationMenuData(1, resources.getString(R.string.configuration_detour_title), resources.getString(R.string.configuration_detour_message)));
			onPostExecuteData.add(new ConfigurationMenuData(2, resources.getString(R.string.configuration_my_line_title), resources.getString(R.string.configuration_my_line_message)));
			onPostExecuteData.add(new ConfigurationMenuData(3, resources.getString(R.string.configuration_roaming_title), resources.getString(R.string.configuration_roaming_message)));
			onPostExecuteData.add(new ConfigurationMenuData(4, resources.getString(R.string.configuration_password_title), resources.getString(R.string.configuration_password_message)));
			
			return onPostExecuteData;
		}
		
		@Override
		protected void onPostExecute(final ArrayList<ConfigurationMenuData> onPostExecuteData) {
			super.onPostExecute(onPostExecuteData);
			
			// Runs on the UI thread, which is required because completeData touches views and sets
			// the adapter.
			completeData(onPostExecuteData);
		}
	}

	
	/**
	 * Vistas de la lista del menú de configuración.
	 *
	 */
	static class ViewHolder{
		ImageView button;
		TextView title;
	    TextView message;
	    TextView id;
	}
	
	/**
	 * Adaptador de la lista del menú de configuración.
	 * Carga las vistas.
	 * Asigna la acción al pulsar cada opción.
	 *
	 */
	private class CustomArrayAdapter extends ArrayAdapter {

	    final Context context;
	    final ArrayList<ConfigurationMenuData> configurationMenuList;

	    public CustomArrayAdapter(final Context context,
	    		final ArrayList<ConfigurationMenuData> configurationMenuList) {
	      // The base ArrayAdapter gets the same list, so getCount follows its size (four rows from
	      // AsyncRequest).
	      super(context, R.layout.fragment_configuration_item, configurationMenuList);
	      this.context = context;
	      this.configurationMenuList = configurationMenuList;
	    }
	    
	    @SuppressLint("InflateParams") // Solo se usa en el codigo para dejar el parent a null.
		@Override
	    public View getView(final int position, View convertView, final ViewGroup parent) {
	      View rowView = convertView;
	      ViewHolder viewHolder = null;
	      
	      // A null convertView means there is no recycled row; a new one is inflated and its
	      // holder stored as the tag. Otherwise the existing holder is reused.
	      if (rowView == null) {
	    	  final LayoutInflater inflater = LayoutInflater.from(context);
	    	  rowView = inflater.inflate(R.layout.fragment_configuration_item, null);
	    	  viewHolder = new ViewHolder();
	    	  viewHolder.id = (TextView) rowView.findViewById(R.id.textView_id);
	    	  viewHolder.title = (TextView) rowView.findViewById(R.id.textView_configuration_item);
	    	  viewHolder.message = (TextView) rowView.findViewById(R.id.textView_configuration_item_message);
	    	  viewHolder.button = (ImageView) rowView.findViewById(R.id.imageButton_configuration_item);
	    	  rowView.setTag(viewHolder);
	      } else {
	    	  viewHolder = (ViewHolder) rowView.getTag();
	      }

	      // The id is written as decimal text, which is the only place the click handler reads it
	      // back from.
	      viewHolder.id.setText(configurationMenuList.get(position).getId().toString());
	      viewHolder.title.setText(configurationMenuList.get(position).getTitle());
	      viewHolder.message.setText(configurationMenuList.get(position).getMessage());
	      
	      final ViewHolder clickedHolder = viewHolder;
	      // The listener is replaced on every bind, so a recycled row never keeps the previous
	      // item's click action.
	      rowView.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(final View v) {
	    		try {
	    			// The id text is cast to String and parsed; if the cast or the parse throws,
	    			// the stack trace is printed and the tap is ignored.
	    			LoadConfigurationMenu(Integer.parseInt((String) clickedHolder.id.getText()));
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
			}
	      });
	      
	      return rowView;
	    }
	}
	
	/**
     * Interfaz implementada por los contenedores de los fragmentos.
     * 
     */
	public interface OnHeadlineSelectedListener {
		/**
		 * Cuando se liga el fragmento a la actividad.
		 * @param number
		 */
		public void onSectionAttached(final int number);
		/**
		 * Cuando se presiona el menú desplegable.
		 * @param position
		 */
		public void selectFragment(final int position);
    }

}
