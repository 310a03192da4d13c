/*
 * Tests the forced update started by SplUserDefault.forceUpdateFromStore: its dialogs, the HTTPS
 * download into external storage, the progress notification and the install offer. Before each
 * test a local HTTPS server and a tunnelling proxy thread start, the JVM's proxy properties and
 * default socket factory are pointed at them, and async tasks are made to run inline so a download
 * completes within the click that starts it. The served body, the cut length and the last
 * requested host and path are fields shared by the server handler and the tests. Teardown restores
 * the JVM settings and stops both listeners.
 */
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
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The update server stays as written; the JVM's HTTPS proxy settings bring it to this machine, where it
 * answers under a certificate for its name that only this test trusts. The JVM's own TLS makes the connection,
 * as Conscrypt's EC parameters fail its setup.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForceUpdateTest {
	private static SSLContext tls;
	private HttpsServer server;
	private ServerSocket proxy;
	private SSLSocketFactory defaultTls;
	/**
	 * The package body: 3000 bytes, refilled with one letter before each test so a finished
	 * download can be compared byte for byte.
	 */
	private byte[] served = new byte[3000];
	/**
	 * How many bytes the handler writes; MAX_VALUE means all, while a smaller value sends fewer
	 * bytes than the declared length.
	 */
	private int cut = Integer.MAX_VALUE;
	/**
	 * Host header plus path of the last request, showing which name and file the download asked
	 * for even though it was tunnelled.
	 */
	private String requested;
	private SplCardAndroid activity;
	private File apk;

	@BeforeClass
	public static void makeCertificate() throws Exception {
		File store = File.createTempFile("update", ".p12");
		// Deleting the empty temporary file keeps its unique name free for keytool to create the
		// keystore.
		store.delete();
		store.deleteOnExit();
		char[] password = "update".toCharArray();
		// The key's name and SAN match the update host so hostname checks pass, and a validity of
		// two days covers the run.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-dname", "CN=update.game.example", "-ext", "SAN=dns:update.game.example", "-validity", "2",
				"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "update").inheritIO().start();
		// Exit code 0 confirms the keystore was written before it is loaded.
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory mine = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		mine.init(keys, password);
		TrustManagerFactory trusted = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same keystore serves as the trust store, so the client's TLS accepts this
		// self-signed certificate.
		trusted.init(keys);
		tls = SSLContext.getInstance("TLS");
		tls.init(mine.getKeyManagers(), trusted.getTrustManagers(), null);
	}

	@Before
	public void startUpdateServer() throws Exception {
		Arrays.fill(served, (byte) 'x');
		// Port 0 picks a free port, which the tunnel later reads through getAddress.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> {
			requested = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
			// HttpServer treats a length of 0 as chunked encoding, so an empty body must be
			// declared as -1.
			exchange.sendResponseHeaders(200, served.length == 0 ? -1 : served.length);
			try (OutputStream body = exchange.getResponseBody()) {
				// When cut is below the declared length the exchange ends early, giving the client
				// a truncated download.
				body.write(served, 0, Math.min(cut, served.length));
			}
		});
		server.start();
		proxy = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		// The tunnel gets its own thread because accept blocks until a client connects.
		new Thread(this::tunnel).start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		// The previous factory is kept so teardown can put it back and later tests stop using this
		// test's TLS context.
		defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// Each AsyncTask step runs on the calling thread, so the download is done once the looper
		// idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = startGame().get();
		// Where the tests expect the package file to land on external storage.
		apk = new File(Environment.getExternalStorageDirectory(), "SplCard/download/com.im82.famoushero.uc.apk");
	}

	@After
	public void stopUpdateServer() throws IOException {
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		// Closing the proxy socket makes accept throw, which ends the tunnel thread.
		proxy.close();
		server.stop(0);
	}

	/** Answers each CONNECT of the proxy and joins the client to the update server. */
	private void tunnel() {
		try {
			while (true) {
				Socket client = proxy.accept();
				InputStream in = client.getInputStream();
				// Reads the CONNECT request up to its blank line; carriage returns never update
				// last, so with "\r\n\r\n" last is '\n' when the second '\n' arrives and the loop
				// stops.
				for (int c, last = 0; (c = in.read()) != -1 && !(c == '\n' && last == '\n');) {
					last = c == '\r' ? last : c;
				}
				// After this reply the client starts its TLS handshake, which the tunnel passes to
				// the HTTPS server unchanged.
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
				Socket update = new Socket("127.0.0.1", server.getAddress().getPort());
				// One pump thread per direction; each closes its target socket when its source
				// ends.
				pipe(in, update);
				pipe(update.getInputStream(), client);
			}
		} catch (IOException closed) {
		}
	}

	private static void pipe(InputStream from, Socket to) {
		new Thread(() -> {
			// Closing the destination when the source ends or fails also makes the opposite pump's
			// read fail, so both directions stop.
			try (Socket end = to) {
				from.transferTo(end.getOutputStream());
			} catch (IOException closed) {
			}
		}).start();
	}

	private AlertDialog answerUpdate(int button) {
		SplUserDefault.forceUpdateFromStore();
		// Idling shows the update dialog before any button is pressed.
		ShadowLooper.idleMainLooper();
		return click(button);
	}

	private AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails at once if the expected dialog is not showing, since a click on a hidden one would
		// prove nothing.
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

		// The Host header carries the update server's name and the path is the package file name,
		// though the proxy delivered the request locally.
		assertEquals("update.game.example/com.im82.famoushero.uc.apk", requested);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		// The activity is finishing, yet a dialog still offers to install the package.
		assertTrue(activity.isFinishing());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getAllNotifications().get(0);
		// The last notification carries the expected ticker text and opens the downloaded file.
		assertEquals("下载完成", done.tickerText);
		assertEquals(Uri.fromFile(apk), shadowOf(done.contentIntent).getSavedIntent().getData());

		click(DialogInterface.BUTTON_POSITIVE);
		assertInstallStarted();
		// Choosing to install also clears the notification.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void aPackageAlreadyThereIsInstalledDownloadedAgainOrLeft() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A file already at the package path makes the flow ask what to do with it before
		// downloading.
		apk.getParentFile().mkdirs();
		try (FileOutputStream old = new FileOutputStream(apk)) {
			old.write("older package".getBytes("UTF-8"));
		}
		answerUpdate(DialogInterface.BUTTON_POSITIVE);
		// Positive installs the file already there without downloading.
		click(DialogInterface.BUTTON_POSITIVE);
		assertInstallStarted();

		answerUpdate(DialogInterface.BUTTON_POSITIVE);
		// Neutral downloads again, replacing the older contents with the served bytes.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		click(DialogInterface.BUTTON_POSITIVE);
		assertInstallStarted();

		answerUpdate(DialogInterface.BUTTON_POSITIVE);
		// Negative closes the choice, starts nothing and leaves the file as it is.
		AlertDialog choices = click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(choices.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void noContentNoMountedStorageOrACutDownloadLeavesNoPackageAndShowsNoDialog() {
		// Three cases, an empty body, storage not mounted, and a download cut at 1500 of 3000
		// bytes; each must still send a request yet leave no file.
		for (List<Object> setting : List.of(List.<Object>of(new byte[0], Environment.MEDIA_MOUNTED, cut), List.<Object>of(served, Environment.MEDIA_REMOVED, cut),
				List.<Object>of(served, Environment.MEDIA_MOUNTED, 1500))) {
			requested = null;
			served = (byte[]) setting.get(0);
			ShadowEnvironment.setExternalStorageState((String) setting.get(1));
			cut = (Integer) setting.get(2);
			AlertDialog update = answerUpdate(DialogInterface.BUTTON_POSITIVE);
			assertNotNull(requested);
			assertFalse(apk.exists());
			// No further dialog appears and the update dialog itself has closed.
			assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(update.isShowing());
		}
	}
}
