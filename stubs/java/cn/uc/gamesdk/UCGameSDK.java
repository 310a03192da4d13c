package cn.uc.gamesdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the uc channel's game SDK (sign-in and billing), which no registry serves: it logs
 * what it receives. Its sign-in answers "not logged in" unless a test's own call to setUser gives
 * it a user; its billing always answers "unpaid".
 */
public class UCGameSDK {
	public static final int SUCCESS = 0;
	public static final int NO_LOGIN = -10;
	public static final int UNPAID = -20;

	public interface LoginListener {
		void onLogin(int code, String userId, String userName);
	}

	public interface Listener {
		void callback(int code, String msg);
	}

	private static final String TAG = "UCGameSDK";
	private static String userId = null;
	private static String userName = null;

	public static void setUser(String id, String name) {
		userId = id;
		userName = name;
	}

	public static void initSDK(Activity activity) {
		Log.i(TAG, "initSDK " + activity.getClass().getName());
	}

	public static void login(Activity activity, LoginListener listener) {
		Log.i(TAG, "login");
		listener.onLogin(userId == null ? NO_LOGIN : SUCCESS, userId, userName);
	}

	public static void logout() {
		Log.i(TAG, "logout");
	}

	public static void enterUserCenter(Activity activity) {
		Log.i(TAG, "enterUserCenter");
	}

	public static void enterBBS(Activity activity, int type) {
		Log.i(TAG, "enterBBS " + type);
	}

	public static void showFeedback(Activity activity) {
		Log.i(TAG, "showFeedback");
	}

	public static void pay(Activity activity, String productId, String orderId, String productName, int price, Listener listener) {
		Log.i(TAG, "pay " + productId + " " + orderId + " " + productName + " " + price);
		listener.callback(UNPAID, orderId);
	}

	public static void antiAddictionQuery(String userId, String userName, Listener listener) {
		Log.i(TAG, "antiAddictionQuery " + userId + " " + userName);
		listener.callback(UCGameSDK.userId == null ? NO_LOGIN : SUCCESS, userId);
	}

	public static void showPausePage(Activity activity) {
		Log.i(TAG, "showPausePage");
	}

	public static void exitSDK() {
		Log.i(TAG, "exitSDK");
	}
}
