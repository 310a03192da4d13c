/*
 * Connects the game's channel operations to the UC game SDK, with most overrides forwarding to a
 * single UCGameSDK call on the activity given at construction. Login results are kept in shared
 * preferences through SplUserDefault under the user id and name keys. Payment reads the id back to
 * decide whether to bill or to ask the player to log in first. Switching account clears both keys
 * before logging in again, and the quit dialog ends the SDK session before finishing the activity.
 */
package com.im82.famoushero.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSDK;

import com.im82.famoushero.R;
import com.im82.famoushero.SplBaseAdapter;
import com.im82.famoushero.SplCardAndroid;
import com.im82.famoushero.SplConfig;
import com.im82.famoushero.SplLog;
import com.im82.famoushero.common.SplUserDefault;

/**
 * The uc channel: login and payment through the uc game SDK.
 */
public class UCAdapter extends SplBaseAdapter {
	private SplCardAndroid _activity;

	public UCAdapter(SplCardAndroid activity, Object param) {
		_activity = activity;
	}

	@Override
	public void destroy() {
		UCGameSDK.exitSDK();
	}

	@Override
	public void init() {
		UCGameSDK.initSDK(_activity);
	}

	@Override
	public void login() {
		UCGameSDK.login(_activity, new UCGameSDK.LoginListener() {
			@Override
			public void onLogin(int code, String userId, String userName) {
				// A refused login writes nothing, so the keys keep whatever an earlier login or
				// switchAccount left there.
				if (code == UCGameSDK.SUCCESS) {
					SplUserDefault.setSPValueForKey(SplConfig.SPL_USER_ID_KEY, userId);
					SplUserDefault.setSPValueForKey(SplConfig.SPL_USER_NAME_KEY, userName);
				} else {
					SplLog.warn("uc login failed: " + code);
				}
			}
		});
	}

	@Override
	public void switchAccount() {
		UCGameSDK.logout();
		// The keys are cleared before login() runs, so if the new login is refused no user remains
		// and requestPayment will ask for a login.
		SplUserDefault.setSPValueForKey(SplConfig.SPL_USER_ID_KEY, null);
		SplUserDefault.setSPValueForKey(SplConfig.SPL_USER_NAME_KEY, null);
		login();
	}

	@Override
	public void register() {
		login();
	}

	@Override
	public void manageAccount() {
		UCGameSDK.enterUserCenter(_activity);
	}

	@Override
	public void gotoBBS(int type) {
		UCGameSDK.enterBBS(_activity, type);
	}

	@Override
	public void showFeedbackWindow() {
		UCGameSDK.showFeedback(_activity);
	}

	@Override
	public void requestPayment(String productId, String orderId, String productName, String productDes, int gold, int price) {
		// A null id, as after switchAccount or a refused login, means no user: the player gets a
		// short toast and a login attempt instead of billing.
		if (SplUserDefault.getSPValueForKey(SplConfig.SPL_USER_ID_KEY) == null) {
			Toast.makeText(_activity, R.string.spl_pay_login, Toast.LENGTH_SHORT).show();
			login();
			return;
		}
		// The result is only logged, with the SDK's message and code; the price is the amount
		// handed to the SDK.
		UCGameSDK.pay(_activity, productId, orderId, productName, price, new UCGameSDK.Listener() {
			@Override
			public void callback(int code, String msg) {
				SplLog.info("uc pay " + msg + " result: " + code);
			}
		});
	}

	@Override
	public void antiAddiction(String userId, String userName) {
		UCGameSDK.antiAddictionQuery(userId, userName, new UCGameSDK.Listener() {
			@Override
			public void callback(int code, String msg) {
				SplLog.info("uc anti-addiction " + msg + " result: " + code);
			}
		});
	}

	@Override
	public void showPauseUI() {
		UCGameSDK.showPausePage(_activity);
	}

	@Override
	public boolean hasLoginInterface() {
		return true;
	}

	@Override
	public boolean buildQuitUI() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage(R.string.quit_msg);
		builder.setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ends the SDK session first, then closes the activity.
				destroy();
				_activity.finish();
			}
		});
		builder.setNegativeButton(R.string.quit_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		// Returns true as soon as the dialog is shown; the button choice arrives later through the
		// listeners.
		return true;
	}
}
