package great.app.luck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.scanner.MediaScanner;

import great.app.luck.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for what the Android device and system do around the app under Robolectric: a device
 * id, mounted storage, a media decoder that takes a local file or a URL that answers as 128 kbit/s
 * audio (its length from its size) and fails on anything else, and the system's starting of the
 * app's own services (each created once, handed every startService intent, its binder given to
 * bindService), with the stub servers running. One Host per test, as a new process: the playback
 * service and media scanner of an earlier test are gone and background work started before it
 * (such as the scan at the application's first start) has run to its end.
 */
public final class Host {

	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();

	public Host() {
		Application app = RuntimeEnvironment.getApplication();
		java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		try {
			drained.await(10, java.util.concurrent.TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// The background work's ends on the main thread (such as the first-start scan's, which
		// tells the scanner it ran on) come before that scanner is replaced.
		shadowOf(Looper.getMainLooper()).idle();
		MusicUtils.sService = null;
		try {
			Field scanner = MediaScanner.class.getDeclaredField("sInstance");
			scanner.setAccessible(true);
			scanner.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(Host::decode);
		try {
			StubServer.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
		try {
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			String path = (String) field.get(source);
			long length = new File(path).isFile() ? new File(path).length() : -1;
			if (path.startsWith("http")) {
				java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(path).openConnection();
				length = connection.getResponseCode() == 200 ? connection.getContentLengthLong() : -1;
				connection.disconnect();
			}
			return length < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) (length * 8 / 128), 0);
		} catch (ReflectiveOperationException | java.io.IOException e) {
			return null;
		}
	}

	/** The storage folder that the scan walks. */
	public static File storage() {
		return Environment.getExternalStorageDirectory();
	}

	/** Runs the main looper and starts the services asked for, until nothing more is asked. */
	public void settle() {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null) {
				return;
			}
			service(intent.getComponent()).withIntent(intent).startCommand(0, i);
		}
	}

	/** Settles until the condition holds (background work runs on its own threads); fails after 10 s. */
	public void until(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The running service of that class, created on first use. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		return (T) service(new ComponentName(RuntimeEnvironment.getApplication(), type)).get();
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> service(ComponentName component) {
		ServiceController<? extends Service> controller = mServices.get(component.getClassName());
		if (controller == null) {
			try {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()))
						.create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			mServices.put(component.getClassName(), controller);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component,
					controller.get().onBind(new Intent()));
		}
		return controller;
	}
}
