package com.im82.famoushero.common;

import static com.im82.famoushero.SplCardAndroidTest.startGame;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.im82.famoushero.SplCardAndroid;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The update server stays as written; the JVM's HTTP proxy settings bring it to this machine. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {
	private HttpServer server;
	private byte[] served = new byte[3000];
	private String requested;
	private SplCardAndroid activity;
	private File apk;

	@Before
	public void startUpdateServer() throws Exception {
		Arrays.fill(served, (byte) 'x');
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requested = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
			exchange.sendResponseHeaders(200, served.length == 0 ? -1 : served.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(served);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = startGame().get();
		apk = new File(Environment.getExternalStorageDirectory(), "SplCard/download/com.im82.famoushero.uc.apk");
	}

	@After
	public void stopUpdateServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private AlertDialog answerUpdate(int button) {
		SplUserDefault.forceUpdateFromStore();
		ShadowLooper.idleMainLooper();
		return click(button);
	}

	private AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	private void assertInstallStarted() {
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void okDownloadsThePackageWithAProgressNotificationThenOffersToInstallIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		answerUpdate(DialogInterface.BUTTON_POSITIVE);

		assertEquals("update.game.example/com.im82.famoushero.uc.apk", requested);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		assertTrue(activity.isFinishing());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("下载完成", done.tickerText);
		assertEquals(Uri.fromFile(apk), shadowOf(done.contentIntent).getSavedIntent().getData());

		click(DialogInterface.BUTTON_POSITIVE);
		assertInstallStarted();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void aPackageAlreadyThereIsInstalledDownloadedAgainOrLeft() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apk.getParentFile().mkdirs();
		try (FileOutputStream old = new FileOutputStream(apk)) {
			old.write("older package".getBytes("UTF-8"));
		}
		answerUpdate(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		assertInstallStarted();

		answerUpdate(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_NEUTRAL);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		click(DialogInterface.BUTTON_POSITIVE);
		assertInstallStarted();

		answerUpdate(DialogInterface.BUTTON_POSITIVE);
		AlertDialog choices = click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(choices.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void noContentOrNoMountedStorageDownloadsNothingAndShowsNoDialog() {
		for (List<Object> setting : List.of(List.<Object>of(new byte[0], Environment.MEDIA_MOUNTED), List.<Object>of(served, Environment.MEDIA_REMOVED))) {
			requested = null;
			served = (byte[]) setting.get(0);
			ShadowEnvironment.setExternalStorageState((String) setting.get(1));
			AlertDialog update = answerUpdate(DialogInterface.BUTTON_POSITIVE);
			assertNotNull(requested);
			assertFalse(apk.exists());
			assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(update.isShowing());
		}
	}
}
