// Stand-in for the Android system that hosts the app: under Robolectric it starts the activities the app asks for,
// hands their results back, and lets the main thread and the app's network replies run, as a device would.
package easycar.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.MessageQueue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public final class Host {
	private static final long STEP_MILLIS = 50;
	private static final long WAIT_MILLIS = 10000;

	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();
	/** The activity under each started one, and the request when it asked for a result. */
	private static final Map<Activity, Activity> CALLERS = new HashMap<>();
	private static final Map<Activity, ShadowActivity.IntentForResult> REQUESTS = new HashMap<>();
	private static final Set<Activity> PAUSED = new HashSet<>();
	/** The activities in the order they were started: the last one not finishing is in front. */
	private static final List<Activity> STACK = new ArrayList<>();
	private static Application sInstalled;
	private static int sStartId;

	/** The last intent for the system rather than for one of the app's activities (dial, install…). */
	public static Intent systemIntent;

	private Host() {
	}

	/** The activity the manifest declares for MAIN/LAUNCHER, found through the package manager. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	}

	/**
	 * Creates, starts and resumes the activity an intent names, and shows it. As on a device, where all this is
	 * one main-thread message, what is posted meanwhile (network replies included) runs after the first layout.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		install();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent);
			MessageQueue queue = Looper.getMainLooper().getQueue();
			int barrier = queue.postSyncBarrier();
			try {
				controller.setup();
			} finally {
				queue.removeSyncBarrier(barrier);
			}
			CONTROLLERS.put(controller.get(), controller);
			STACK.add(controller.get());
			return controller.visible().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity the app last asked for over `from`, which pauses; notes its request for a result. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// Taken as an intent for the system, though Android would also match it against the app's
		// own intent filters.
		if (intent.getComponent() == null) {
			systemIntent = intent;
			return null;
		}
		ShadowActivity.IntentForResult forResult = from == null ? null
				: shadowOf(from).peekNextStartedActivityForResult();
		if (forResult != null && forResult.intent.filterEquals(intent)) {
			shadowOf(from).getNextStartedActivityForResult();
		} else {
			forResult = null;
		}
		Activity front = front();
		// Only paused; on a device the covered activity would also be stopped.
		if (front != null && PAUSED.add(front)) {
			CONTROLLERS.get(front).pause();
		}
		Activity started = start(intent);
		if (forResult != null && forResult.requestCode >= 0) {
			CALLERS.put(started, from);
			REQUESTS.put(started, forResult);
		}
		return started;
	}

	/**
	 * Back from a finished activity (or one the user leaves with back): hands its caller the result when it asked
	 * for one, and resumes the activity now in front.
	 */
	public static void returnResult(Activity finished) {
		Activity caller = CALLERS.remove(finished);
		ShadowActivity.IntentForResult request = REQUESTS.remove(finished);
		if (request != null) {
			ShadowActivity shadow = shadowOf(finished);
			shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
		}
		// Dropped from the stack but not destroyed, unlike on a device.
		STACK.remove(finished);
		Activity front = front();
		if (front != null && PAUSED.remove(front)) {
			CONTROLLERS.get(front).resume();
		}
		idle();
	}

	private static Activity front() {
		for (int i = STACK.size() - 1; i >= 0; i--) {
			if (!STACK.get(i).isFinishing()) {
				return STACK.get(i);
			}
		}
		return null;
	}

	/** Another app's screen (payment, camera…) came over the activity and went away. */
	public static void leaveAndReturn(Activity activity) {
		CONTROLLERS.get(activity).pause().resume();
		idle();
	}

	/**
	 * Makes the app's services bindable as on a device: binding creates the service, and it is destroyed when its last
	 * client unbinds.
	 */
	private static void install() {
		Application app = RuntimeEnvironment.getApplication();
		if (app == sInstalled) {
			return;
		}
		sInstalled = app;
		CONTROLLERS.clear();
		CALLERS.clear();
		REQUESTS.clear();
		PAUSED.clear();
		STACK.clear();
		systemIntent = null;
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** Runs the services the app started, as the system would. */
	@SuppressWarnings("unchecked")
	private static void startServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<Service> type = (Class<Service>) Class.forName(intent.getComponent().getClassName());
				// Built anew on every start, so onCreate runs each time, unlike Android, which
				// gives a running service only another onStartCommand.
				Robolectric.buildService(type, intent).create().startCommand(0, ++sStartId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		startServices();
	}

	/**
	 * Lets the main thread run, with the clock in step with real time, until the condition holds. A condition that
	 * throws (a view not laid out yet) counts as not yet holding; the last such failure is the timeout's cause.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		RuntimeException failure = null;
		while (true) {
			idle();
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				failure = e;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what, failure);
			}
			step();
		}
	}

	/** Lets the main thread run, with the clock in step with real time, for the given time. */
	public static void runFor(long millis) {
		for (long waited = 0; waited < millis; waited += STEP_MILLIS) {
			step();
		}
		idle();
	}

	private static void step() {
		try {
			Thread.sleep(STEP_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
		Activity front = front();
		if (front != null) {
			// a frame: what moves while drawn (a sliding drawer) moves on
			front.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
	}
}
