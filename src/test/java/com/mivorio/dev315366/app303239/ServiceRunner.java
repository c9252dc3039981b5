/*
 * Keeps one instance of each service class per Robolectric application in running, built with
 * buildService and created on first request, and hands it the intents that the ContextImpl shadow
 * intercepts. The parent shadow still records each start, then a Runnable posted to the main
 * looper calls onStartCommand, or onBind and then onServiceConnected, so nothing reaches the
 * service until that looper runs. settle runs the main looper and waits for other loopers and for
 * the AsyncTask threads that install counts in background. Each test calls install before starting
 * services, and a change of application clears the instance map.
 */
package com.mivorio.dev315366.app303239;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what Android does with the services that the app starts or binds, which Robolectric only
 * records: each intent goes to one running instance of its real class, created on first use, on the
 * main thread. Installed for every test by robolectric.properties (shadows=).
 */
public final class ServiceRunner
{
	/**
	 * Keyed by class, so every intent for one class reaches the same instance until the
	 * application changes.
	 */
	private static final Map<Class<?>, Service> running = new HashMap<>();
	/**
	 * Number of AsyncTask jobs whose threads are still running; settle treats any count above zero
	 * as busy.
	 */
	private static final AtomicInteger background = new AtomicInteger();
	/**
	 * The application the instances in running belong to; a different one means a new test, so the
	 * old services are dropped.
	 */
	private static Application application;
	/**
	 * Goes up by one for each delivered start, so every onStartCommand gets its own id, starting
	 * at 1.
	 */
	private static int startId;

	private ServiceRunner() {}

	/** Lets any data source play in MediaPlayer's shadow, and counts AsyncTask work for settle(). */
	public static void install()
	{
		// Every data source gets a three-minute duration (180000 ms) and no preparation delay, so
		// playback never fails for an unknown source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// Each AsyncTask runs on a new thread of its own. The counter goes up before the thread
		// starts, so settle never sees a gap between a task being queued and running.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			background.incrementAndGet();
			new Thread(() -> {
				// finally lowers the count even when the task throws, so settle does not wait out
				// its deadline for it.
				try { task.run(); } finally { background.decrementAndGet(); }
			}).start();
		});
	}

	/** The running instance of a service class, created as Android creates it. */
	@SuppressWarnings("unchecked")
	public static synchronized <T extends Service> T service(Class<T> type)
	{
		// Robolectric gives each test a new Application; comparing by identity detects the change
		// and discards the previous test's services.
		if (application != RuntimeEnvironment.getApplication())
		{
			running.clear();
			application = RuntimeEnvironment.getApplication();
		}
		Service service = running.get(type);
		if (service == null)
		{
			// create() runs onCreate before the service's first start or bind, as Android does.
			service = Robolectric.buildService(type).create().get();
			running.put(type, service);
		}
		return (T) service;
	}

	@SuppressWarnings("unchecked")
	private static Service service(Intent intent)
	{
		try
		{
			// Needs an explicit component; startService checks for one before posting, and
			// bindService does not.
			return service((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()));
		}
		catch (ClassNotFoundException e)
		{
			// A component whose class is not on the classpath is a setup error and is raised
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, the other loopers and background tasks until none has work due. */
	public static void settle()
	{
		// A 30-second wall-clock limit keeps a job that never finishes from blocking the test
		// forever; settle then just returns.
		long deadline = System.currentTimeMillis() + 30000;
		// Three quiet passes in a row are required because a background thread can post to a
		// looper right after a check; one idle check could miss that.
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < deadline)
		{
			ShadowLooper.idleMainLooper();
			// After idling, the main looper can still hold messages scheduled for later, and those
			// count as busy too.
			boolean busy = background.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
			for (Looper looper : ShadowLooper.getAllLoopers())
				busy |= looper != Looper.getMainLooper() && !shadowOf(looper).isIdle();
			quiet = busy ? 0 : quiet + 1;
			// A longer sleep while busy gives background threads time to run; an interrupt ends
			// settle at once.
			try { Thread.sleep(busy ? 20 : 5); } catch (InterruptedException e) { return; }
		}
	}

	private static void post(Runnable runnable)
	{
		// Posting instead of calling directly means the service runs later on the main thread,
		// after startService or bindService has returned, as on Android.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** ContextImpl with startService and bindService delivered to the real service. */
	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class ContextShadow extends ShadowContextImpl
	{
		@Implementation
		@Override
		protected ComponentName startService(Intent intent)
		{
			// super keeps Robolectric's record of started services, so shadow queries for them
			// still work.
			ComponentName name = super.startService(intent);
			if (intent.getComponent() != null)
				post(() -> service(intent).onStartCommand(intent, 0, ++startId));
			return name;
		}

		@Implementation
		@Override
		protected boolean bindService(Intent intent, ServiceConnection connection, int flags)
		{
			// The connection only gets its binder once the main looper runs; returning true
			// reports that binding is under way.
			post(() -> {
				IBinder binder = service(intent).onBind(intent);
				connection.onServiceConnected(intent.getComponent(), binder);
			});
			return true;
		}

		@Implementation
		@Override
		protected void unbindService(ServiceConnection connection)
		{
			// As on Android: the connection is dropped without onServiceDisconnected.
		}
	}
}
