/*
 * Sets up process-wide state when the application starts and exposes it through static getters.
 * onCreate registers a locale-change receiver, then caches the Android ID, a device name (the
 * Bluetooth adapter's name, or the model name when there is no adapter), the application context,
 * a lowercased locale string and an analytics tracker, and finally initialises MainSingleton with
 * that context. The getters return null (or "" for the Android ID) until onCreate has run. The
 * locale changes later through the receiver or setLocale.
 */
package com.brarovex.videotray.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.brarovex.videotray.R;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class App extends Application {
	private static final String tag = App.class.getSimpleName();

	public static Context appContext;

	private static Tracker tracker;
	private static String androidId = "";
	private static String locale;

	private static String deviceName;

	/**
	 * Creates the tracker lazily if onCreate has not yet done so. Synchronized so that concurrent
	 * first callers share one instance. It needs appContext, which is only set in onCreate.
	 */
	synchronized public static Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(App.getAppContext()).newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	public static void setLocale(String _locale) {
		locale = _locale;
	}

	public static String getAndroidId() {
		return androidId;
	}

	public static String getDeviceName() {
		return deviceName;
	}

	public static String getLocale() {
		return locale;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Recomputes the locale in the same form as onCreate; for example, a default locale printing
	 * as "en_US" is stored as "en_us".
	 */
	private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), Intent.ACTION_LOCALE_CHANGED)) {
				locale = Locale.getDefault().toString().toLowerCase();
			}
		}
	};

	private void registerLocaleReceiver () {
		IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(localeReceiver, filter);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerLocaleReceiver();

		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// getDefaultAdapter returns null on hardware without Bluetooth, which is why the model
		// name is the fallback.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			deviceName = bluetoothAdapter.getName();
		} else {
			deviceName = Build.MODEL;
		}

		// Must be set before MainSingleton.initInstance receives it and before any getTracker call
		// relies on it.
		appContext = getApplicationContext();
		locale = Locale.getDefault().toString().toLowerCase();
		tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		MainSingleton.initInstance(appContext);

		QLog.logDebug(tag, locale);
		// Creates the default EventBus instance now; the returned bus is not kept.
		EventBus.getDefault();
	}

}
