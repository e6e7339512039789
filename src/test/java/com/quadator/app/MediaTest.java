/*
 * Drives the video screens, the zoom screen and the URL image views under Robolectric, using the
 * server and preferences from ServerTestBase. Each video test builds a screen from an intent made
 * by video() and follows the activity it starts with assertPlays or assertWatchPage. Those helpers
 * build the next screen from the handed-on intent and check what its player or web view was given.
 * The image tests serve a PNG built in memory by png() and chunk(). loadsDone() joins the views'
 * loader threads before idling the main looper, so their results are applied before the
 * assertions. Every screen built here sees video ads enabled, because enableVideoAds runs before
 * each test.
 */
package com.quadator.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.model.UrlImageView;
import com.synoto.icouch.model.UrlImageViewFull;
import com.synoto.icouch.model.UrlImageViewVideo;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Zoom, the pre-roll screens' hand-off by videoType (the ad stand-ins serve no ad) and the players. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends ServerTestBase {
	/**
	 * Runs before every test, so the flag is already stored when a screen is built in the test
	 * body; commit() writes it at once rather than later as apply() would.
	 */
	@Before
	public void enableVideoAds() {
		// The AdTech screen runs its pre-roll only when the store data enabled video ads.
		prefs.edit().putBoolean("isVideoAdEnabled", true).commit();
	}

	/**
	 * Builds the intent every video screen here starts from. The path goes under videoPath;
	 * depending on the type it is a URL, a video id or a content id. The type goes under
	 * videoType, and a fixed FeedId of 77 goes along too, which assertPlays later expects to be
	 * handed on unchanged.
	 */
	private static Intent video(Class<?> screen, String path, int type) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("videoPath", path).putExtra("videoType", type)
				.putExtra("FeedId", "77");
	}

	/** The next screen, which must be the player given, checked to play the URL given. */
	private static void assertPlays(Intent handOff, Class<? extends Activity> player, String url) {
		// The hand-off must name the expected player class exactly, so a screen that started any
		// other activity fails here before a player is built.
		assertEquals(player.getName(), handOff.getComponent().getClassName());
		// FeedId must survive the hand-off; 77 is the value video() put on the first intent.
		assertEquals("77", handOff.getStringExtra("FeedId"));
		// setup() takes the player through create, start and resume, so whatever it does on its
		// way to the foreground has run before its video view is inspected.
		Activity playing = Robolectric.buildActivity(player, handOff).setup().get();
		assertPlaying((VideoView) playing.findViewById(R.id.video_player_custom), url);
	}

	private static void assertPlaying(VideoView view, String url) {
		// The shadow records the URI string handed to the view, so the comparison includes any
		// suffix the screen added.
		assertEquals(url, shadowOf(view).getVideoURIString());
		// START is recorded when start() is called on the view, so a view that was given a URI but
		// never started fails here.
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
	}

	/**
	 * Type 2 goes to VideoPlayerActivity with the id under videoID instead of a URL, and that
	 * screen is checked through the last URL its web view loaded: the watch page for that id.
	 */
	private static void assertWatchPage(Intent handOff, String videoId) {
		assertEquals(VideoPlayerActivity.class.getName(), handOff.getComponent().getClassName());
		assertEquals(videoId, handOff.getStringExtra("videoID"));
		Activity playing = Robolectric.buildActivity(VideoPlayerActivity.class, handOff).setup().get();
		WebView page = (WebView) playing.findViewById(R.id.web_video_player);
		assertEquals("https://www.youtube.com/watch?v=" + videoId, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void adTechScreenHandsOnByVideoTypeAfterThePreRoll() throws Exception {
		// For type 1 the played URI is this manifest URL with (format=m3u8-aapl-v3) appended, as
		// the assertion below expects.
		String stream = "http://media.example/v/9.ism/manifest";
		Activity screen = Robolectric.buildActivity(AdTechVideoActivity.class, video(AdTechVideoActivity.class, stream, 1)).setup().get();
		assertPlays(nextStarted(screen), VideoPlayerCustom.class, stream + "(format=m3u8-aapl-v3)");
		// Type 1 also closes the ad screen once it has started the player.
		assertTrue(screen.isFinishing());

		// Type 2 treats the path as a video id, here KYO61v, and sends it to the watch page
		// instead of the custom player.
		screen = Robolectric.buildActivity(AdTechVideoActivity.class, video(AdTechVideoActivity.class, "KYO61v", 2)).setup().get();
		assertWatchPage(nextStarted(screen), "KYO61v");

		// Type 4: the content id is resolved through the https token look-up first.
		server.setVideoUrl("c42", "http://media.example/live/c42.m3u8");
		screen = Robolectric.buildActivity(AdTechVideoActivity.class, video(AdTechVideoActivity.class, "c42", 4)).setup().get();
		assertPlays(nextStarted(screen), VideoPlayerCustom.class, "http://media.example/live/c42.m3u8");

		// Type 3 plays the content in the ad's own view once the pre-roll is over.
		screen = Robolectric.buildActivity(AdTechVideoActivity.class, video(AdTechVideoActivity.class, stream, 3)).setup().get();
		// Type 3 starts no new activity, so pending main-thread work is run before the screen's
		// own ad view is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertPlaying((VideoView) screen.findViewById(R.id.videoAd), stream);
		// Nothing was started, which tells type 3 apart from types 1, 2 and 4 on this screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void adTechContentThatFailsToPlayClosesTheScreen() throws Exception {
		Activity screen = Robolectric.buildActivity(AdTechVideoActivity.class, video(AdTechVideoActivity.class, "http://media.example/v/9.mp4", 3)).setup().get();
		// Pending work is run first so the screen has reached its content stage before the error
		// arrives.
		shadowOf(Looper.getMainLooper()).idle();
		// The error listener the screen registered on its ad view is called directly with
		// MEDIA_ERROR_UNKNOWN and a null player; the screen must then finish.
		shadowOf((VideoView) screen.findViewById(R.id.videoAd)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void imaStreamLookUpThatFailsClosesTheScreen() throws Exception {
		System.setProperty("https.proxyPort", "1"); // nothing listens there; the next test's server sets it again
		// Type 4 needs the content id looked up over https, so here the look-up cannot connect and
		// the screen is expected to close with the generic error toast.
		Activity screen = Robolectric.buildActivity(IMAVideoPlayerActivity.class, video(IMAVideoPlayerActivity.class, "c44", 4)).setup().get();
		// This is awaited rather than asserted at once, because the screen closes only after the
		// look-up gives up.
		await("the screen closed", screen::isFinishing);
		assertEquals("Oops! something went wrong. Please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imaScreenHandsOnByVideoTypeAfterThePreRoll() throws Exception {
		// Unlike the AdTech manifest above, this .mp4 URL reaches the player exactly as given.
		String stream = "http://media.example/v/10.mp4";
		Activity screen = Robolectric.buildActivity(IMAVideoPlayerActivity.class, video(IMAVideoPlayerActivity.class, stream, 1)).setup().get();
		assertPlays(nextStarted(screen), VideoPlayerCustom.class, stream);
		assertTrue(screen.isFinishing());

		// On the IMA screen, type 3 also hands on to VideoPlayerCustom, whereas the AdTech screen
		// plays type 3 in its own view.
		screen = Robolectric.buildActivity(IMAVideoPlayerActivity.class, video(IMAVideoPlayerActivity.class, stream, 3)).setup().get();
		assertPlays(nextStarted(screen), VideoPlayerCustom.class, stream);

		screen = Robolectric.buildActivity(IMAVideoPlayerActivity.class, video(IMAVideoPlayerActivity.class, "KYO61v", 2)).setup().get();
		assertWatchPage(nextStarted(screen), "KYO61v");

		// As with c42 above, the server's URL for c43 is what the player must end up playing.
		server.setVideoUrl("c43", "http://media.example/live/c43.m3u8");
		screen = Robolectric.buildActivity(IMAVideoPlayerActivity.class, video(IMAVideoPlayerActivity.class, "c43", 4)).setup().get();
		assertPlays(nextStarted(screen), VideoPlayerCustom.class, "http://media.example/live/c43.m3u8");
	}

	@Test
	public void liveStreamingPlaysTheStoredStream() throws Exception {
		// The stream comes only from this stored preference; the screen's intent carries no
		// extras.
		prefs.edit().putString("liveStreamUrl", "http://media.example/live/channel.m3u8").commit();
		// ProgHome.playLiveStreaming starts it without extras.
		Activity screen = Robolectric.buildActivity(StreamingBlankActivity.class, new Intent(context, StreamingBlankActivity.class)).setup().get();
		assertPlaying((VideoView) screen.findViewById(R.id.video_player_custom), "http://media.example/live/channel.m3u8");
	}

	@Test
	public void zoomShowsTheImageItIsHanded() throws Exception {
		// The size 37 by 23 lets the drawable's intrinsic size below prove that this image was
		// decoded, not the default picture.
		server.putImage("img/chat/7.png", png(37, 23));
		// The chat screen hands on the message's media path as it is.
		Activity screen = Robolectric.buildActivity(ZoomImageViewActivity.class, new Intent(context, ZoomImageViewActivity.class)
				.putExtra("image", "img/chat/7.png")).setup().get();
		// Child 1 is the image, as assertShowsDefault takes it for this view; it becomes visible
		// once the load has been applied.
		ImageView image = (ImageView) ((UrlImageViewFull) screen.findViewById(R.id.img_zoom)).getChildAt(1);
		await("the image shown", () -> image.getVisibility() == View.VISIBLE);
		Drawable shown = image.getDrawable();
		assertNotNull(shown);
		assertEquals(37, shown.getIntrinsicWidth());
		assertEquals(23, shown.getIntrinsicHeight());
	}

	/** Waits for the image loads that views of this class started, then runs what they posted. */
	private static void loadsDone(Class<?> view) throws InterruptedException {
		// A loader is recognised by its class being nested in the view's class, so only that
		// view's loads are joined and other threads are left alone.
		for (Thread loader : Thread.getAllStackTraces().keySet()) {
			if (loader.getClass().getEnclosingClass() == view) {
				loader.join();
			}
		}
		// Idling comes after the joins so that results posted by loaders that ended late are still
		// run; idling first could miss them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The image (child 0 or 1) shows the default picture and the spinner (the other) is gone. */
	private static void assertShowsDefault(ViewGroup view, int image) {
		// image is 1 for UrlImageView and UrlImageViewFull and 0 for UrlImageViewVideo, as the
		// callers pass it; 1 - image then picks the spinner, 0 for 1 and 1 for 0.
		ImageView shown = (ImageView) view.getChildAt(image);
		assertEquals(View.VISIBLE, shown.getVisibility());
		// getCreatedFromResId tells which resource the drawable was made from, which proves the
		// default picture is shown rather than a downloaded one.
		assertEquals(R.drawable.default_prog_img, shadowOf(shown.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, view.getChildAt(1 - image).getVisibility());
	}

	@Test
	public void anEmptyImageUrlShowsTheDefaultAndOutlivesAnEarlierLoad() throws Exception {
		server.putImage("img/chat/7.png", png(37, 23));
		String url = "http://chat-media.example/img/chat/7.png";
		// With no image extra at all, the zoom screen must show the default at once.
		Activity screen = Robolectric.buildActivity(ZoomImageViewActivity.class, new Intent(context, ZoomImageViewActivity.class)).setup().get();
		assertShowsDefault((UrlImageViewFull) screen.findViewById(R.id.img_zoom), 1);

		// A reused view: the earlier load ends after the empty URL is set.
		UrlImageViewFull full = new UrlImageViewFull(context);
		// This call starts a load of a real image, and the empty URL set right after must still
		// win even though that load finishes later; that is why loadsDone runs before the check.
		full.setImageDrawable(url, R.drawable.default_prog_img);
		full.setImageDrawable("", R.drawable.default_prog_img);
		loadsDone(UrlImageViewFull.class);
		assertShowsDefault(full, 1);

		UrlImageView plain = new UrlImageView(context);
		// null, like the empty URL, shows the default without loading anything, so this first
		// check needs no loadsDone.
		plain.setImageDrawable(null, R.drawable.default_prog_img);
		assertShowsDefault(plain, 1);
		plain.setImageDrawable(url, R.drawable.default_prog_img);
		plain.setImageDrawable(null, R.drawable.default_prog_img);
		loadsDone(UrlImageView.class);
		assertShowsDefault(plain, 1);

		// This view keeps its image as child 0, so index 0 is checked.
		UrlImageViewVideo video = new UrlImageViewVideo(context);
		video.setImageDrawable(null, R.drawable.default_prog_img);
		assertShowsDefault(video, 0);
		video.setImageDrawable(url, R.drawable.default_prog_img);
		video.setImageDrawable(null, R.drawable.default_prog_img);
		loadsDone(UrlImageViewVideo.class);
		assertShowsDefault(video, 0);
	}

	/** A plain w x h PNG. */
	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The fixed signature every PNG file starts with.
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		// IHDR holds width and height as 4-byte big-endian values, but only the low byte is filled
		// here, so w and h must be below 256 (37 and 23 fit). The last five bytes set the bit
		// depth, colour type and the compression, filter and interlace methods.
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		// Each row is one filter byte followed by three bytes per pixel, all zero. For 37 x 23
		// that is 23 * (1 + 111) = 2576 bytes.
		byte[] raw = new byte[h * (1 + 3 * w)];
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		// The buffer is larger than the input, and deflate returns the number of bytes it wrote,
		// so copyOf keeps only the compressed data.
		byte[] buf = new byte[raw.length + 64];
		chunk(out, "IDAT", java.util.Arrays.copyOf(buf, deflater.deflate(buf)));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		// Chunk length as 4 big-endian bytes, counting the data only, without the type or the CRC.
		out.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length });
		CRC32 crc = new CRC32();
		// The CRC covers the type and the data but not the length.
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}
