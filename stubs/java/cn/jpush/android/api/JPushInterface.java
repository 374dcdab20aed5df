// Stand-in for the JPush (极光推送) client SDK's cn.jpush.android.api.JPushInterface, which is not
// served here. Only what the app calls: init hands the app a registration id, made once and kept,
// by the same broadcast the real SDK sends; the constants name the SDK's broadcasts and extras.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final String TAG = "JPush";
	private static final String PREFS = "jpush_stand_in";
	private static boolean debug;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/** Makes the registration id on the first call, then tells the app about it by broadcast. */
	public static void init(Context context) {
		String regId = getRegistrationID(context);
		if (regId.isEmpty()) {
			regId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			prefs(context).edit().putString("registrationId", regId).commit();
		}
		log("init, registration id " + regId);
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registrationId", "");
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void log(String text) {
		if (debug) {
			Log.d(TAG, text);
		}
	}
}
