package com.draritra.hdrouter;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;

import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.pen.PenManagerService;
import com.draritra.hdrouter.services.ConfigurationService;
import com.octo.android.robospice.UncachedSpiceService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.RouterServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the start does: the router-server stand-in on a loopback port, the
 * configuration URL setting pointed at it before the application is created, and the services
 * the app binds registered as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RouterTestCase.RouterApplication.class)
public abstract class RouterTestCase {

	protected static RouterServer server;
	protected static String baseUrl;
	/** When set, the configuration is already stored when the application starts. */
	protected static boolean configurationStoredAtStart;

	public static class RouterApplication extends HDRouter {
		@Override
		public void onCreate() {
			String url = baseUrl + "/config";
			getSharedPreferences("Configuracion", 0).edit().putString("ConfigurationUrl", url).commit();
			if (configurationStoredAtStart) {
				try {
					new ConfigurationService(this).execute(url).get();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			super.onCreate();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new RouterServer(Paths.get("stubs/data"));
		baseUrl = "http://localhost:" + server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		configurationStoredAtStart = false;
	}

	protected static HDRouter application() {
		return (HDRouter) RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, letting background work go on, until the condition holds.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(application().getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(application().getMainLooper()).idle();
	}

	/**
	 * Waits for the configuration the application fetches when it starts without one, and for
	 * every background task still running.
	 */
	protected static void waitForConfiguration() {
		waitFor(() -> SystemHelpers.getConfiguration(application()) != null);
		waitForBackgroundTasks();
	}

	protected static void waitForBackgroundTasks() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0);
	}

	/**
	 * No background task of one test may land in the next test's application.
	 */
	@After
	public void settle() {
		waitForBackgroundTasks();
	}

	/**
	 * Registers the services the app binds, as the system would bind them.
	 */
	protected static PenManagerService registerServices() {
		Application application = application();
		Intent penIntent = new Intent(application, PenManagerService.class);
		PenManagerService penService = Robolectric.setupService(PenManagerService.class);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(penIntent,
				new ComponentName(application, PenManagerService.class), penService.onBind(penIntent));
		Intent spiceIntent = new Intent(application, UncachedSpiceService.class);
		UncachedSpiceService spiceService = Robolectric.setupService(UncachedSpiceService.class);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(spiceIntent,
				new ComponentName(application, UncachedSpiceService.class), spiceService.onBind(spiceIntent));
		return penService;
	}

	/**
	 * Puts a form in the send queue as the pen service does: its file in the cache folder and a
	 * pending Envio.
	 */
	protected static Envio queueForm(String name, String content) throws Exception {
		File folder = application().getExternalCacheDir();
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, name));
		out.write(content.getBytes("ISO-8859-1"));
		out.close();
		EnviosDataSource datasource = new EnviosDataSource(application());
		datasource.open();
		Envio envio = datasource.saveEnvioAndReturnCopy(new Envio(folder.toString(), name, application().getLastLocation()));
		datasource.close();
		return envio;
	}
}
