/*
 * Ties call interception to this service's lifetime. While the service exists, a
 * CCallBroadcastReceiver is registered for NEW_OUTGOING_CALL broadcasts, and the interceptRun
 * preference records whether it is running.
 */
package vn.com.ralrerio.mobicall.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class InterceptCallService extends Service {
	private static final String TAG = "InterceptCallService";
	private CCallBroadcastReceiver mReceiver;

	public InterceptCallService() {
		// Built once per service instance, so the receiver unregistered in onDestroy is the one
		// registered in onCreate.
		mReceiver = new CCallBroadcastReceiver();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter filter = new IntentFilter(
				"android.intent.action.NEW_OUTGOING_CALL");
		registerReceiver(mReceiver, filter);

		Log.v(TAG, "InterceptCallService  onCreate");

		SharedPreferences sharedPrefs = getSharedPreferences("Mobicall 1313",
				MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("interceptRun", true);
		// commit writes synchronously, so the flag is stored before onCreate returns.
		editor.commit();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);

		Log.v(TAG, "InterceptCallService  onDestroy");

		SharedPreferences sharedPrefs = getSharedPreferences("Mobicall 1313",
				MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("interceptRun", false);
		editor.commit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}
}
