/*
 * Base Application that stores itself in a static field when constructed, so static helpers can
 * reach the one instance for its context, log tag and shared Handler. The log helpers all go
 * through getLogTag, which subclasses may override. logMethod inspects the current stack to name
 * its caller. Subclasses must supply getAppSpecificValue, mapping keys to app-specific ints.
 */
package uk.gov.pelvalin.lib2;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

public abstract class BaseApp extends Application {

	public BaseApp() {
		// Set in the constructor so getBaseApp works before onCreate; onTerminate clears it, after
		// which the static helpers would dereference null.
		app = this;
	}

	private static BaseApp app;

	/* Singleton instance, set when the application is constructed */
	public static BaseApp getBaseApp() {
		return app;
	}

	public static Handler getHandler() {
		return getBaseApp().getHandlerImpl();
	}

	private Handler handler;

	public String getVersion() {
		try {
			// Falls back to "unknown" if the package manager does not know this package.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "unknown";
		}
	}

	public String getLogTag() {
		return "BaseApp";
	}

	public static void log(String msg) {
		// Concatenating with "" turns a null message into the text "null".
		Log.d(getBaseApp().getLogTag(), "" + msg);
	}

	public static void logi(String msg) {
		Log.i(getBaseApp().getLogTag(), "" + msg);
	}

	public static void logv(String msg) {
		Log.v(getBaseApp().getLogTag(), "" + msg);
	}

	public static void logError(String msg) {
		Log.e(getBaseApp().getLogTag(), "" + msg);
	}

	public static void logMethod() {
		// The fixed depth matches a call through this public overload; adding another wrapper
		// between the caller and logMethod(int, String) shifts which frame is named.
		logMethod(4, null);
	}

	public static void logMethod(String extra) {
		logMethod(4, extra);
	}

	public static void logMethodAndTrace() {
		logMethod(4, null);
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// Logs every frame from index 3 to the bottom of the stack, one tab-indented debug line
		// each.
		for (int i = 3; i < trace.length; i++) {
			log("\t" + trace[i].toString());
		}
	}

	@Override
	public void onCreate() {
		// Handler() binds to the Looper of the thread running onCreate, so tasks posted to it run
		// on that thread.
		handler = new Handler();
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		app = null;
		handler = null;
		super.onTerminate();
	}

	private Handler getHandlerImpl() {
		// Lazily creates the handler if onCreate has not run yet or onTerminate cleared it; it
		// then binds to whichever thread calls first.
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	private static void logMethod(int depth, String extra) {
		final StackTraceElement e = Thread.currentThread().getStackTrace()[depth];
		String callerClassName = e.getClassName();
		// Keeps only the simple class name: for class uk.gov.Foo, method bar and extra "x", this
		// logs "Foo.bar(): x".
		String[] parts = callerClassName.split("\\.");
		StringBuilder name = new StringBuilder();
		if (parts.length > 0) {
			name.append(parts[parts.length - 1]);
		} else {
			name.append(callerClassName);
		}
		name.append(".");
		name.append(e.getMethodName());
		name.append("()");
		if (extra != null) {
			name.append(": ");
			name.append(extra);
		}
		log(name.toString());
	}

	public enum AppSpecificValue {
		NO_INTERNET_CONNECTION,
		CONNECTION_TIMEOUT_ERROR,
		CONNECTION_WAS_RESET,
		INTERNAL_SERVER_ERROR,
		UNEXPECTED_SERVER_RESPONSE,
		MAP_APIKEY,
		ALERT_DISMISS,
		PHOTO_BROWSER_LAYOUT,
		FRAGMENT_SLIDE_LEFT_ENTER,
		FRAGMENT_SLIDE_LEFT_EXIT,
		FRAGMENT_SLIDE_RIGHT_ENTER,
		FRAGMENT_SLIDE_RIGHT_EXIT,
		INTERNAL_ERROR,
	}

	public abstract int getAppSpecificValue(AppSpecificValue value);
}
