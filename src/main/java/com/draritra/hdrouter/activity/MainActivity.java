/*
 * Shows pending and sent envios as two tabs of a ViewPager, runs the upload queue and passes pen
 * driver events on to a ConnectionDialog. onCreate starts and binds PenManagerService; once bound,
 * the connection registers this activity as listener and starts the SDK, and driver callbacks then
 * come in through the IServiceListener methods. processEnvioQueue runs on every resume and after
 * every received file, and each call starts at most one upload through FileUploaderService. The
 * same alertDialog is reused for pen failures and handed to every upload task.
 */
package com.draritra.hdrouter.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.draritra.hdrouter.EnviosDataSource;
import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.helpers.ConnectionHelpers;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.pen.ConnectionDialog;
import com.draritra.hdrouter.pen.Event;
import com.draritra.hdrouter.pen.PenManagerService;
import com.draritra.hdrouter.pen.PenSettings;
import com.draritra.hdrouter.services.FileUploaderService;
import com.milador.live.penaccess.client.BluetoothDeviceList;
import com.milador.live.penaccess.client.BluetoothPairedDeviceList;

/**
 * Pantalla principal: los envíos pendientes y los enviados en dos pestañas, la cola de envío y la
 * conexión con el bolígrafo a través de PenManagerService.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener,
		PenManagerService.IServiceListener, ConnectionDialog.IConnectionDialogListener {

	/**
	 * Distinct ids for the three menu entries; onOptionsItemSelected switches on them, and any
	 * other id goes to the superclass.
	 */
	private static final int MENU_CONFIGURATION = 1;
	private static final int MENU_MESSAGES = 2;
	private static final int MENU_SEARCH = 3;

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private AlertDialog alertDialog;
	private AlertDialog.Builder alertDialogBuilder;
	private ConnectionDialog connectionDialog;
	private PenManagerService penService;

	/**
	 * Once bound, this activity becomes the service listener before the SDK starts.
	 * PenSettings(false) is used here and on Bluetooth loss, and PenSettings(true) only in addPen.
	 */
	private final ServiceConnection penConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			penService = ((PenManagerService.ServiceBinder) binder).getService();
			penService.setListener(MainActivity.this);
			penService.startSDK(new PenSettings(false));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the service connection is lost, so nothing keeps a reference to a dead
			// service.
			penService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_messages);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		// A spare builder that other classes get through getAlertDialogBuilder to build their own
		// dialogs.
		alertDialogBuilder = new AlertDialog.Builder(this);
		// One shared dialog that cannot be cancelled; its OK button does nothing beyond the
		// default dismiss. handleFailure and FileUploaderService set its text and show it.
		alertDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				}).create();

		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// Swiping the pager selects the matching tab, and onTabSelected moves the pager when a tab
		// is tapped, so the two stay in step.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// The tab order must match PagerAdapter.getItem: tab 0 is pending and tab 1 is sent.
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_pending).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_sent).setTabListener(this));

		connectionDialog = new ConnectionDialog(this, this);
		Intent penIntent = new Intent(this, PenManagerService.class);
		// The service is started before it is bound, so it keeps running after onDestroy unbinds
		// it.
		startService(penIntent);
		bindService(penIntent, penConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HDRouter application = (HDRouter) getApplication();
		// Boolean.TRUE.equals treats a null flag as false. The flag is cleared before the refresh,
		// so one request gives only one reload.
		if (Boolean.TRUE.equals(application.getShouldReloadList())) {
			application.setShouldReloadList(false);
			refreshActualList();
		}
		processEnvioQueue();
	}

	@Override
	protected void onDestroy() {
		unbindService(penConnection);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_CONFIGURATION, Menu.NONE, R.string.configuration);
		menu.add(Menu.NONE, MENU_MESSAGES, Menu.NONE, R.string.menu_messages);
		menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.menu_search);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CONFIGURATION:
			startActivity(new Intent(this, ConfigurationActivity.class));
			return true;
		case MENU_MESSAGES:
			startActivity(new Intent(this, MessageListActivity.class));
			return true;
		case MENU_SEARCH:
			startActivity(new Intent(this, SearchOptionsActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sube el siguiente envío pendiente si hay conexión, no se está enviando ninguno y, cuando la
	 * configuración exige orden, ningún otro envío espera interacciones. Al terminar cada subida
	 * FileUploaderService vuelve a llamar aquí hasta vaciar la cola.
	 */
	public void processEnvioQueue() {
		HDRouter application = (HDRouter) getApplication();
		// Nothing is uploaded with no network or while another upload is still running.
		if (!ConnectionHelpers.isConnected(this) || application.getSendingFile()) {
			return;
		}
		// The data source is opened only for the two reads and closed before any upload starts.
		EnviosDataSource datasource = new EnviosDataSource(this);
		datasource.open();
		Envio next = datasource.getUltimoEnvioEnCola();
		// The waiting check runs only when order is required; otherwise waiting stays null and
		// never blocks the queue.
		Envio waiting = SystemHelpers.doesItRequireOrder(this) ? datasource.theresEnviosWithInteractions() : null;
		datasource.close();
		// Example: a queued envio plus a required order plus another envio with interactions gives
		// next != null and waiting != null, so nothing is sent this time.
		if (next != null && waiting == null) {
			ProgressDialog progressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
					getResources().getString(R.string.sending));
			new FileUploaderService(this, next, alertDialog).execute(progressDialog);
		}
	}

	/**
	 * Vuelve a leer de la base de datos las dos listas de envíos.
	 */
	public void refreshActualList() {
		// Fragments whose view has not been created yet are skipped, so refreshFromDataBase runs
		// only on lists that are on screen.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			EnviosListFragment fragment = (EnviosListFragment) pagerAdapter.getItem(i);
			if (fragment.getView() != null) {
				fragment.refreshFromDataBase();
			}
		}
	}

	public AlertDialog getAlertDialog() {
		return alertDialog;
	}

	public AlertDialog.Builder getAlertDialogBuilder() {
		return alertDialogBuilder;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	// Pen service callbacks arrive on the driver's threads, so each one moves to the UI thread.

	@Override
	public void handleEvent(final Event aEvent) {
		runOnUiThread(new Runnable() {
			public void run() {
				switch (aEvent.getType()) {
				case EDiscovering:
					connectionDialog.handleDiscovery();
					break;
				case EConnected:
					connectionDialog.handleConnection();
					break;
				case EDisconnected:
					connectionDialog.handleDisconnection();
					break;
				// The lists are refreshed first so the new file shows up, then the queue is tried
				// because the file may have added an envio to send.
				case EFileReceived:
					refreshActualList();
					processEnvioQueue();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void handleFailure(final String aReason) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The shared dialog gets a new title and message each time before it is shown.
				alertDialog.setTitle(getResources().getString(R.string.pen_problem));
				alertDialog.setMessage(aReason);
				alertDialog.show();
			}
		});
	}

	@Override
	public void handleDiscoveryEnded(final boolean aHasDevices) {
		// The end of discovery takes the same path as the end of the paired-device search.
		handleDiscoverPairedEnded(aHasDevices);
	}

	@Override
	public void handleChooseDevice(final BluetoothDeviceList aDevices) {
		runOnUiThread(new Runnable() {
			public void run() {
				connectionDialog.handleChooseDevice(aDevices);
			}
		});
	}

	@Override
	public void handleDiscoverPairedEnded(final boolean aHasDevices) {
		runOnUiThread(new Runnable() {
			public void run() {
				connectionDialog.handleDiscoverPairedEnded(aHasDevices);
			}
		});
	}

	@Override
	public void handlePairedDevices(final BluetoothPairedDeviceList aDevices) {
		runOnUiThread(new Runnable() {
			public void run() {
				connectionDialog.handlePairedDevices(aDevices);
			}
		});
	}

	/**
	 * El servicio crea un PenManager nuevo cuando se apaga el Bluetooth; se vuelve a arrancar.
	 */
	@Override
	public void handleBluetoothDisconnected() {
		penService.startSDK(new PenSettings(false));
	}

	/**
	 * "Añadir bolígrafo": el driver arranca de nuevo buscando un bolígrafo nuevo.
	 */
	@Override
	public void addPen() {
		// The SDK is stopped before it restarts with PenSettings(true).
		penService.stopSDK();
		penService.startSDK(new PenSettings(true));
	}

	@Override
	public void noDeviceChosen() {
		// Choosing no device is reported to the dialog as a search that found no devices.
		connectionDialog.handleDiscoverPairedEnded(false);
	}

	/**
	 * Keeps its two fragments, so the activity can refresh them directly.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {
		/**
		 * Both fragments are created once with the adapter, and getItem returns these same
		 * instances, which lets refreshActualList reach them.
		 */
		private EnviosListFragment pending = new PendingListActivity();
		private EnviosListFragment sent = new SentListActivity();

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Any index other than 0 returns the sent list.
			return i == 0 ? pending : sent;
		}

		@Override
		public int getCount() {
			// Must match the two tabs added in onCreate.
			return 2;
		}
	}
}
