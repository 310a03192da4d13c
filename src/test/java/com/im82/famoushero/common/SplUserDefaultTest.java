/*
 * Checks SplUserDefault's static services once the game has started: preferences that survive a
 * restart, a stable device id, the Wi-Fi MAC, a storage path with asset copy, the web view
 * overlay, and alerts that report their tag to the engine. The tests idle the main looper after
 * each web view or alert call before checking its effect. Engine callbacks are read from standard
 * output through printedBy.
 */
package com.im82.famoushero.common;

import static com.im82.famoushero.SplCardAndroidTest.printedBy;
import static com.im82.famoushero.SplCardAndroidTest.startGame;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.im82.famoushero.SplCardAndroid;
import com.im82.famoushero.SplWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplUserDefaultTest {
	@Test
	public void preferencesGiveBackWhatWasSetAlsoAfterANewStart() {
		startGame();
		SplUserDefault.setSPValueForKey("level", "12");
		// A second start must not reset values stored earlier, and a key never set reads as null.
		startGame();
		assertEquals("12", SplUserDefault.getSPValueForKey("level"));
		assertNull(SplUserDefault.getSPValueForKey("never-set"));
	}

	@Test
	public void deviceIdMacAddressPathAndAssetCopy() throws Exception {
		SplCardAndroid activity = startGame().get();
		String id = SplUserDefault.getDeviceId();
		// The id has the UUID text form, lowercase hex in 8-4-4-4-12 groups, and a second call
		// gives the same value.
		assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals(id, SplUserDefault.getDeviceId());

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("12:34:56:78:9a:bc");
		// The MAC is read from the WifiManager's connection info, so setting it there is enough.
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("12:34:56:78:9a:bc", SplUserDefault.getMacAddress());

		String folder = SplUserDefault.getPath("res");
		// The returned directory ends in '/', so a file name can be appended directly.
		assertTrue(folder.endsWith("/"));
		assertTrue(new File(folder).isDirectory());

		File copy = new File(folder + "copy_me.txt");
		try (FileOutputStream old = new FileOutputStream(copy)) {
			// The old file is longer than the asset, so the check also shows the copy replaces the
			// whole file and not just its start.
			old.write("an older file, longer than the asset that replaces it".getBytes("UTF-8"));
		}
		// Overwrites the file at the given full path with the asset's text.
		SplUserDefault.moveFileToCopyPath(copy.getPath());
		assertEquals("asset copied by moveFileToCopyPath\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
	}

	@Test
	public void webViewIsShownWithAnHttpOrHttpsUrlOrHtmlOnceAndRemovedByCallOrBackKey() {
		SplCardAndroid activity = startGame().get();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int children = decor.getChildCount();

		SplWebView web = (SplWebView) SplUserDefault.createWebView(10, 20, 300, 200, "http://news.game.example/");
		ShadowLooper.idleMainLooper();
		// The web view sits in a container added to the decor view and is placed by RelativeLayout
		// margins.
		assertSame(decor, web.getParent().getParent());
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertArrayEquals(new int[] {10, 20, 300, 200}, new int[] {place.leftMargin, place.topMargin, place.width, place.height});
		assertEquals("http://news.game.example/", shadowOf(web).getLastLoadedUrl());

		// A second create while one is shown is ignored: the decor gains no child and the view
		// loads nothing new.
		SplUserDefault.createWebView(0, 0, 50, 50, "<b>again</b>");
		ShadowLooper.idleMainLooper();
		assertEquals(children + 1, decor.getChildCount());
		assertNull(shadowOf(web).getLastLoadDataWithBaseURL());

		SplUserDefault.removeWebView(web);
		ShadowLooper.idleMainLooper();
		assertNull(web.getParent());
		assertEquals(children, decor.getChildCount());

		// After removal the same view object is reused, and text that is not an http or https URL
		// is loaded as HTML data.
		assertSame(web, SplUserDefault.createWebView(0, 0, 50, 50, "<b>notice</b>"));
		ShadowLooper.idleMainLooper();
		assertEquals("<b>notice</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// Robolectric's WebView hands no key event to its key listener, as View.dispatchKeyEvent does.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		// Back on the web view is consumed and removes it, just as removeWebView does.
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(web.getParent());
		assertEquals(children, decor.getChildCount());

		// An https URL loads as a URL, not as data.
		SplUserDefault.createWebView(0, 0, 50, 50, "https://news.game.example/");
		ShadowLooper.idleMainLooper();
		assertEquals("https://news.game.example/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void updateAlertsHandTheirTagToTheEngineOnOk() throws Exception {
		startGame();
		// The OK button of each alert reports its position, 1 to 3, as the tag in the engine's
		// callback line.
		Runnable[] alerts = {SplUserDefault::alertPrepareUpdate, SplUserDefault::alertUpdateDownloadError, SplUserDefault::alertUpdateUnzipError};
		for (int tag = 1; tag <= 3; tag++) {
			alerts[tag - 1].run();
			ShadowLooper.idleMainLooper();
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			String printed = printedBy(() -> {
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				ShadowLooper.idleMainLooper();
				return null;
			});
			assertTrue(printed, printed.contains("cocos2dlua showAlertWindowCallBack " + tag));
		}
	}
}
