/*
 * Exercises the uc adapter against UCGameSDK, whose calls are seen through its log lines and whose
 * sign-in succeeds only after setUser gives it a user. The tests cover the adapter factory,
 * forwarding of account and community calls, storing and clearing the signed-in user, the login
 * gate before payment, and the quit dialog. The SDK's user is static, so it is cleared after each
 * test to keep it from carrying into the next one.
 */
package com.im82.famoushero.adapter;

import static com.im82.famoushero.SplCardAndroidTest.logs;
import static com.im82.famoushero.SplCardAndroidTest.startGame;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.uc.gamesdk.UCGameSDK;

import com.im82.famoushero.R;
import com.im82.famoushero.SplBaseAdapter;
import com.im82.famoushero.SplCardAndroid;
import com.im82.famoushero.SplConfig;
import com.im82.famoushero.common.SplUserDefault;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UCAdapterTest {
	@After
	public void signOut() {
		UCGameSDK.setUser(null, null);
	}

	@Test
	public void factoryGivesTheAdapterOfAKnownTypeAndNullOtherwise() {
		SplCardAndroid activity = startGame().get();
		assertTrue(SplBaseAdapter.getAdapterForType(activity, SplConfig.TYPE_UC, "") instanceof UCAdapter);
		// TYPE_MI, though a known constant, gives null here just as an unknown name does.
		assertNull(SplBaseAdapter.getAdapterForType(activity, "no-such-channel", ""));
		assertNull(SplBaseAdapter.getAdapterForType(activity, SplConfig.TYPE_MI, ""));
	}

	@Test
	public void channelOperationsReachTheSdk() {
		ActivityController<SplCardAndroid> controller = startGame();
		SplBaseAdapter adapter = SplCardAndroid.s_instance.adapter;
		adapter.manageAccount();
		adapter.gotoBBS(3);
		adapter.showFeedbackWindow();
		adapter.antiAddiction("u1", "hero");
		// Pausing and stopping the activity is expected to show the SDK's pause page, which the
		// showPausePage check below depends on.
		controller.pause().stop();
		adapter.destroy();

		String sdk = logs("UCGameSDK");
		for (String call : new String[] {"initSDK", "enterUserCenter", "enterBBS 3", "showFeedback", "antiAddictionQuery u1 hero", "showPausePage", "exitSDK"}) {
			assertTrue(call, sdk.contains(call));
		}
		// No user is set, so the SDK answers NO_LOGIN and echoes the passed id as the message the
		// adapter logs.
		assertTrue(logs("SplLog").contains("uc anti-addiction u1 result: " + UCGameSDK.NO_LOGIN));
		assertTrue(adapter.hasLoginInterface());
	}

	@Test
	public void loginStoresTheUserAndARefusedOneStoresNothing() {
		SplBaseAdapter adapter = startGame().get().adapter;
		adapter.login();
		// With no user set the SDK refuses the login, so nothing is stored.
		assertNull(SplUserDefault.getSPValueForKey(SplConfig.SPL_USER_ID_KEY));

		UCGameSDK.setUser("u1", "hero");
		// register() goes through login(), so the user set just before is stored under both keys.
		adapter.register();
		assertEquals("u1", SplUserDefault.getSPValueForKey(SplConfig.SPL_USER_ID_KEY));
		assertEquals("hero", SplUserDefault.getSPValueForKey(SplConfig.SPL_USER_NAME_KEY));

		UCGameSDK.setUser(null, null);
		// setUser(null) comes first, so the login inside switchAccount is refused and both keys
		// stay cleared.
		adapter.switchAccount();
		assertTrue(logs("UCGameSDK").contains("logout"));
		assertNull(SplUserDefault.getSPValueForKey(SplConfig.SPL_USER_ID_KEY));
		assertNull(SplUserDefault.getSPValueForKey(SplConfig.SPL_USER_NAME_KEY));
	}

	@Test
	public void paymentAsksToLogInFirstThenReachesBillingAndIsAnsweredUnpaid() {
		SplCardAndroid activity = startGame().get();
		activity.adapter.requestPayment("p1", "o1", "gold", "100 gold", 100, 6);
		// The toast is posted to the main looper, which is idled before reading it.
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.spl_pay_login), ShadowToast.getTextOfLatestToast());
		assertFalse(logs("UCGameSDK").contains("pay "));

		UCGameSDK.setUser("u1", "hero");
		activity.adapter.login();
		activity.adapter.requestPayment("p1", "o1", "gold", "100 gold", 100, 6);
		// The SDK receives the price 6 rather than the gold 100, and its billing always answers
		// UNPAID.
		assertTrue(logs("UCGameSDK").contains("pay p1 o1 gold 6"));
		assertTrue(logs("SplLog").contains("uc pay o1 result: " + UCGameSDK.UNPAID));
	}

	@Test
	public void quitDialogYesFinishesTheActivityAndNoKeepsIt() {
		SplCardAndroid activity = startGame().get();
		assertTrue(activity.adapter.buildQuitUI());
		// The negative button dismisses the dialog and leaves the activity running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity.isFinishing());

		activity.adapter.buildQuitUI();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The positive button runs destroy, which logs exitSDK, and then finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertTrue(logs("UCGameSDK").contains("exitSDK"));
	}
}
