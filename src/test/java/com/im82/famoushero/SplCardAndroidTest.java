/*
 * Drives the game's activity under Robolectric and checks its start-up: the window and screen-on
 * flag, the uc adapter, the engine's vendor line, analytics steps and the intro video. Static
 * helpers here start the game, capture standard output and collect log lines by tag, and the other
 * test classes import them. The video tests rely on the one-second duration that startGame gives
 * the media player, which is why the clock is advanced by 1000 ms before the video is expected to
 * be gone.
 */
package com.im82.famoushero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.im82.famoushero.adapter.UCAdapter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SplCardAndroidTest {
	/** Brings the game up through create, start and resume, as the launcher does. */
	public static ActivityController<SplCardAndroid> startGame() {
		// A device reads the intro video's length from raw/splash; Robolectric is told it here.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup() runs create, start, postCreate, resume and visible, so the window is attached
		// when it returns.
		return Robolectric.buildActivity(SplCardAndroid.class).setup();
	}

	/** Runs call and gives back what it printed, the native stand-in's lines among it, printing it too. */
	public static String printedBy(Callable<?> call) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush makes each println reach the buffer at once; UTF-8 on both ends keeps
		// non-ASCII output intact.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			call.call();
		} finally {
			// Restoring in finally keeps later tests printing to the console even when call
			// throws, and the captured text is still echoed there.
			System.setOut(old);
			old.print(out.toString("UTF-8"));
		}
		return out.toString("UTF-8");
	}

	public static String logs(String tag) {
		StringBuilder all = new StringBuilder();
		// Each message is followed by a newline, so a searched text without a newline can only
		// match within one log entry.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			all.append(item.msg).append('\n');
		}
		return all.toString();
	}

	static SplVideoView videoOnWindow(SplCardAndroid activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Only direct children of the decor view are searched; null means no video view is on the
		// window.
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof SplVideoView) {
				return (SplVideoView) decor.getChildAt(i);
			}
		}
		return null;
	}

	static void playToEnd(SplVideoView video) {
		// Robolectric's fake holder creates no surface on its own, so each registered callback is
		// told directly; the state check after this call expects playback to have started.
		for (SurfaceHolder.Callback callback : shadowOf(video._surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(video._surfaceView.getHolder());
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void start() throws Exception {
		String printed = printedBy(() -> SplCardAndroidTest.startGame());
		// The activity is read from s_instance, where start-up is expected to have placed it.
		SplCardAndroid activity = SplCardAndroid.s_instance;

		assertTrue(activity.getWindow().getDecorView().getParent() != null);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(activity.adapter instanceof UCAdapter);
		assertTrue(logs("UCGameSDK").contains("initSDK"));
		// The engine's vendor line goes to standard output, so it is checked through printedBy
		// rather than ShadowLog.
		assertTrue(printed.contains("cocos2dlua setVender uc"));
		assertTrue(logs("TalkingDataGA").contains("onEvent StartStep {channel=uc, step=1}"));
		assertTrue(logs("TalkingDataGA").contains("init YOUR_DATA_TALK_APP_ID uc"));
		assertNotNull(videoOnWindow(activity));
	}

	@Test
	public void introVideoIsRemovedWhenItEndsAndSkippedByClickOnlyOnceItHasPlayed() {
		SplCardAndroid activity = startGame().get();
		SplVideoView video = videoOnWindow(activity);
		// A click before the video has ever played to its end must leave it on the window.
		video._surfaceView.performClick();
		assertSame(video, videoOnWindow(activity));

		playToEnd(video);
		assertEquals(State.STARTED, shadowOf(video._mediaPlayer).getState());
		// Advancing the main looper by the 1000 ms duration lets completion run, which removes the
		// view, records step 2 and sets VideoPlayed.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(videoOnWindow(activity));
		assertTrue(logs("TalkingDataGA").contains("onEvent StartStep {channel=uc, step=2}"));
		assertTrue(activity.getSharedPreferences(SplConfig.SP_FILE_NAME, Context.MODE_PRIVATE).getBoolean("VideoPlayed", false));

		// A second start sees the VideoPlayed flag, so one click removes the video at once.
		SplCardAndroid again = startGame().get();
		videoOnWindow(again)._surfaceView.performClick();
		assertNull(videoOnWindow(again));
	}

	@Test
	public void pauseAndResumePauseAndRestartTheIntroVideo() {
		ActivityController<SplCardAndroid> controller = startGame();
		SplVideoView video = videoOnWindow(controller.get());
		playToEnd(video);

		// Pausing the activity pauses the player, and resuming starts it again rather than leaving
		// it paused.
		controller.pause();
		assertEquals(State.PAUSED, shadowOf(video._mediaPlayer).getState());
		controller.resume();
		assertEquals(State.STARTED, shadowOf(video._mediaPlayer).getState());
	}

	@Test
	public void activityResultsGoToTheLoginListenerWhenOneIsSetElseToThePayListener() {
		SplCardAndroid activity = startGame().get();
		StringBuilder heard = new StringBuilder();
		// Results go to the pay listener until a login listener is set, after which the login
		// listener takes them, as the expected text shows.
		activity.setPayRequestListener((requestCode, resultCode, data) -> heard.append("pay " + requestCode + " " + resultCode + ";"));
		activity.onActivityResult(7, 1, new Intent());
		activity.setLoginRequestListener((requestCode, resultCode, data) -> heard.append("login " + requestCode + " " + resultCode + ";"));
		activity.onActivityResult(8, 2, new Intent());

		assertEquals("pay 7 1;login 8 2;", heard.toString());
	}
}
