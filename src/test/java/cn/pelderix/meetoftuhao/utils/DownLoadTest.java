/*
 * Robolectric tests for DownLoadAudio, DownLoadVideo, DownLoadVideoProgress and TextureVideoView,
 * run against a loopback HTTP server from TestSupport.serveFile. The server holds every request at
 * a latch until the test opens it. The byte array, hit counter and latch are fresh for each test:
 * the hit count shows whether a download started or was repeated, and the closed gate lets a test
 * inspect state in the middle of a download. Callbacks store the delivered path in loaded, while
 * waitFor idles the main looper and polls for it.
 */
package cn.pelderix.meetoftuhao.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.view.TextureVideoView;

import com.sun.net.httpserver.HttpServer;

import frame.util.DigestUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DownLoadTest {
	/**
	 * 5000 bytes, each holding its index cut to 8 bits, so a copy that is truncated or reordered
	 * fails assertArrayEquals.
	 */
	private final byte[] served = new byte[5000];
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * One count: server handlers block in await until countDown, so a test that needs no
	 * mid-download check opens it first.
	 */
	private final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * A one-element array so the callback lambdas can write into it; null means no callback has
	 * run yet.
	 */
	private final String[] loaded = new String[1];
	private Application app;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < served.length; i++) {
			served[i] = (byte) i;
		}
		// The server answers only /file with served (404 elsewhere), once gate is open.
		server = TestSupport.serveFile(served, gate, hits);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		app = RuntimeEnvironment.getApplication();
		// Every data source reports a 1000 ms duration and no preparation delay, so shadow players
		// prepare at once whatever path they are given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		// Opening the gate frees handler threads still blocked in tests that never opened it, so
		// stop(0) does not leave them waiting.
		gate.countDown();
		server.stop(0);
	}

	/** A video view whose surface is ready. */
	private TextureVideoView videoView() {
		// The view starts GONE so tests can see the downloader make it VISIBLE, and firing
		// onSurfaceTextureAvailable gives it the ready surface that play waits for.
		TextureVideoView view = new TextureVideoView(app);
		view.setVisibility(View.GONE);
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
		return view;
	}

	/** The source the view's player was started on, null when it plays nothing. */
	private static DataSource playing(TextureVideoView view) {
		// Idling first runs posted prepare and start work; the player is then read from the
		// private field "player" because the test only sees its shadow state.
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = ReflectionHelpers.getField(view, "player");
		if (player == null || shadowOf(player).getState() != ShadowMediaPlayer.State.STARTED) {
			return null;
		}
		return shadowOf(player).getDataSource();
	}

	@Test
	public void audioIsDownloadedOnceIntoTheCache() throws Exception {
		DownLoadAudio audio = new DownLoadAudio();
		String url = base + "/file";
		assertFalse(audio.getIsLoad(url));
		// A null return means the file is not cached yet, and the path arrives later through the
		// callback.
		assertNull(audio.downloadImage(url, path -> loaded[0] = path));
		// While the gate is closed the request has reached the server but no bytes have come back,
		// and getIsLoad must still be false at that point.
		TestSupport.waitFor(() -> hits.get() == 1);
		assertFalse(audio.getIsLoad(url));
		gate.countDown();
		TestSupport.waitFor(() -> loaded[0] != null);
		assertArrayEquals(served, Files.readAllBytes(new File(loaded[0]).toPath()));
		assertTrue(audio.getIsLoad(url));
		// Once cached, downloadImage returns the path at once, and the hit count staying at 1
		// shows no second request was made.
		assertEquals(loaded[0], audio.downloadImage(url, path -> {}));
		assertEquals(1, hits.get());
	}

	@Test
	public void aFailedAudioDownloadGivesEmptyPathAndLeavesNoFile() throws Exception {
		// The /missing path gets a 404, so the callback must receive "" and the URL must not count
		// as loaded.
		gate.countDown();
		DownLoadAudio audio = new DownLoadAudio();
		String url = base + "/missing";
		audio.downloadImage(url, path -> loaded[0] = path);
		TestSupport.waitFor(() -> loaded[0] != null);
		assertEquals("", loaded[0]);
		assertFalse(audio.getIsLoad(url));
	}

	@Test
	public void videoReportsPercentAndMovesTheTempFileIntoTheCache() throws Exception {
		gate.countDown();
		List<String> percents = new CopyOnWriteArrayList<>();
		DownLoadVideo video = new DownLoadVideo(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only messages with what 124 are collected, and their obj is the percent as a
				// string; the last one must be "100".
				if (msg.what == 124) {
					percents.add((String) msg.obj);
				}
			}
		});
		String url = base + "/file";
		video.downloadImage(url, path -> loaded[0] = path);
		TestSupport.waitFor(() -> loaded[0] != null);
		assertEquals("100", percents.get(percents.size() - 1));
		assertArrayEquals(served, Files.readAllBytes(new File(loaded[0]).toPath()));
		// DownLoadVideo.path must hold no file named after the URL's digest once the download
		// ends, so the data now sits only at the delivered path.
		for (String name : new File(DownLoadVideo.path).list()) {
			assertFalse(name.startsWith(DigestUtil.digest(url)));
		}
	}

	@Test
	public void aStoppedVideoDownloadLeavesNoCacheFileAndNoCallback() throws Exception {
		gate.countDown();
		DownLoadVideo video = new DownLoadVideo(new Handler(Looper.getMainLooper()));
		// isStop is set before the download starts; the "?stopped" query gives this URL its own
		// digest, so files from other tests cannot match.
		video.isStop = true;
		String url = base + "/file?stopped";
		video.downloadImage(url, path -> fail());
		// The test waits for that exact log message; the sleep and a final idle give any late
		// callback time to be posted and run, and fail() would then throw.
		TestSupport.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> "停止下载".equals(log.msg)));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video.getIsLoad(url));
		for (String name : new File(DownLoadVideo.path).list()) {
			assertFalse(name.startsWith(DigestUtil.digest(url)));
		}
	}

	@Test
	public void progressShowsThePercentThenPlaysAndASecondViewWaitsForTheSameDownload() throws Exception {
		String url = base + "/file";
		// A finished download is expected at VOICE_PATH plus the URL digest, and every view here
		// must play that file.
		DataSource cached = DataSource.toDataSource(DownLoadVideoProgress.VOICE_PATH + DigestUtil.digest(url));
		TextView firstText = new TextView(app);
		ProgressBar firstBar = new ProgressBar(app);
		TextureVideoView firstView = videoView();
		new DownLoadVideoProgress(url, "first").setCoverDown(firstText, firstView, firstBar);
		// The text view is shown as soon as setCoverDown is called, before any byte arrives.
		assertEquals(View.VISIBLE, firstText.getVisibility());
		TestSupport.waitFor(() -> hits.get() == 1);

		TextView secondText = new TextView(app);
		TextureVideoView secondView = videoView();
		new DownLoadVideoProgress(url, "second").setCoverDown(secondText, secondView, new ProgressBar(app));
		// The second progress for the same URL adds one entry to downMap's list for that URL
		// instead of opening its own request.
		TestSupport.waitFor(() -> DownLoadVideoProgress.downMap.get(url).size() == 1);
		gate.countDown();
		TestSupport.waitFor(() -> secondView.getVisibility() == View.VISIBLE && firstView.getVisibility() == View.VISIBLE);
		// The last percent written is "99%", and then both the text and the bar are hidden.
		assertEquals("99%", firstText.getText().toString());
		assertEquals(View.GONE, firstText.getVisibility());
		assertEquals(View.GONE, firstBar.getVisibility());
		assertEquals(cached, playing(firstView));
		assertEquals(cached, playing(secondView));
		// Both views play the cached file from a single server hit.
		assertEquals(1, hits.get());

		TextureVideoView cachedView = videoView();
		// A third view on the now-cached URL plays at once with no new request.
		new DownLoadVideoProgress(url, "third").setCoverDown(new TextView(app), cachedView, new ProgressBar(app));
		assertEquals(cached, playing(cachedView));
		assertEquals(1, hits.get());
	}

	@Test
	public void aViewTaggedForAnotherItemDropsTheResult() throws Exception {
		String url = base + "/file?reused";
		TextView text = new TextView(app);
		TextureVideoView view = videoView();
		DownLoadVideoProgress progress = new DownLoadVideoProgress(url, "first");
		progress.setCoverDown(text, view, new ProgressBar(app));
		TestSupport.waitFor(() -> hits.get() == 1);
		// The text view is retagged while the download is held, so its tag no longer equals
		// "first", the name given to this progress.
		text.setTag("other");
		gate.countDown();
		// The test waits until the file is marked loaded and the downMap entry is removed, so the
		// result has been handled before the view is checked.
		TestSupport.waitFor(() -> progress.getIsLoad(url) && !DownLoadVideoProgress.downMap.containsKey(url));
		assertEquals(View.GONE, view.getVisibility());
		assertNull(playing(view));
	}

	@Test
	public void videoViewStartsPlayingOnceItsSurfaceIsReady() {
		TextureVideoView view = new TextureVideoView(app);
		view.setDataSource("/video.mp4");
		// Before the surface exists, play must not start the player.
		view.play();
		assertNull(playing(view));
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
		assertEquals(DataSource.toDataSource("/video.mp4"), playing(view));
		// After stop, the player is either gone or no longer STARTED.
		view.stop();
		assertNull(playing(view));
	}
}
