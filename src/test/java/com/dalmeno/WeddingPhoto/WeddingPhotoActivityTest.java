/*
 * Checks the main gallery activity under Robolectric: the selection at start, the timed slideshow,
 * picking and tapping entries, the looping soundtrack, the one-time export of rotated photos and
 * the position kept in shared preferences. Each test calls launch() before any helper that reads
 * activity or gallery. The private fields handler, updateTimer and mp are read by reflection, so
 * renaming them breaks these tests. The position is stored as a decimal string under
 * WEDDINGPHOTO_RESIND. idle and timerPosted are static because the viewer tests reuse them.
 */
package com.dalmeno.WeddingPhoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WeddingPhotoActivityTest {
	private final photoGallery pg = new photoGallery();
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DALMENO_WEDDINGPHOTO", Context.MODE_PRIVATE);
	private ActivityController<? extends Activity> controller;
	private Activity activity;
	private Gallery gallery;

	private void launch() throws Exception {
		controller = StartApp.launch();
		activity = controller.get();
		gallery = activity.findViewById(R.id.gallery);
	}

	static void idle(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * idle(0) runs whatever the selection posted to the main looper, so callers can assert on its
	 * effects at once.
	 */
	private void select(int position) {
		gallery.setSelection(position);
		idle(0);
	}

	private int shown() {
		ImageSwitcher switcher = activity.findViewById(R.id.imageswitcher);
		return shadowOf(((ImageView) switcher.getCurrentView()).getDrawable()).getCreatedFromResId();
	}

	/**
	 * True while the activity's updateTimer runnable is queued on its handler, that is, while the
	 * timer is still scheduled.
	 */
	static boolean timerPosted(Activity activity) {
		Handler handler = ReflectionHelpers.getField(activity, "handler");
		return handler.hasCallbacks(ReflectionHelpers.getField(activity, "updateTimer"));
	}

	private MediaPlayer player() {
		return ReflectionHelpers.getField(activity, "mp");
	}

	@Test
	public void startsAtFirstPhotoWithAllEntries() throws Exception {
		launch();
		assertEquals(pg.getLength(), gallery.getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(pg.getId(1), shown());
	}

	@Test
	public void slideshowAdvancesEverySevenTicksAndWraps() throws Exception {
		// Starting from the last index shows the wrap: with no pick, the entry is still 11 after
		// 3000 ms and has become 0, the music-video link, by 3500 ms.
		prefs.edit().putString("WEDDINGPHOTO_RESIND", String.valueOf(pg.getLength() - 1)).commit();
		launch();
		idle(3000);
		assertEquals(pg.getLength() - 1, gallery.getSelectedItemPosition());
		idle(500);
		assertEquals(0, gallery.getSelectedItemPosition());
		assertEquals(pg.getId(0), shown());
		// Once the activity is destroyed, no timer callback may remain queued.
		controller.pause().stop().destroy();
		assertFalse(timerPosted(activity));
	}

	@Test
	public void pickShowsEntryWithLinkHintsAndRestartsInterval() throws Exception {
		launch();
		idle(2000);
		select(0);
		assertEquals(pg.getId(0), shown());
		assertEquals(activity.getString(R.string.linkToMV), ShadowToast.getTextOfLatestToast());
		// 2000 ms before the pick plus 3000 ms after it is 5000 ms, past the 3500 ms interval, so
		// the entry staying at 0 shows that the pick restarted the interval.
		idle(3000);
		assertEquals(0, gallery.getSelectedItemPosition());
		select(pg.getLength() - 1);
		assertEquals(activity.getString(R.string.linkToAPP), ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		select(5);
		assertEquals(pg.getId(5), shown());
		// Picking photo 5 adds no toast, unlike the two link entries.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void tapOpensLinksOrViewerWithMusicPlaying() throws Exception {
		launch();
		ImageSwitcher switcher = activity.findViewById(R.id.imageswitcher);
		select(0);
		switcher.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.mvURL), intent.getDataString());
		select(pg.getLength() - 1);
		switcher.performClick();
		assertEquals(activity.getString(R.string.appURL), shadowOf(activity).getNextStartedActivity().getDataString());
		select(4);
		switcher.performClick();
		assertEquals(showPicture.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// After leaving for the viewer, the soundtrack keeps playing through pause, unlike the
		// plain pause in the next test.
		controller.pause();
		assertTrue(player().isPlaying());
	}

	@Test
	public void soundtrackLoopsStopsWhenLeftAndRestarts() throws Exception {
		launch();
		MediaPlayer first = player();
		assertTrue(first.isPlaying() && first.isLooping());
		controller.pause();
		assertFalse(first.isPlaying());
		controller.resume();
		// Resume builds a new player rather than restarting the old one; END is the shadow's state
		// after release().
		assertNotSame(first, player());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(player().isPlaying() && player().isLooping());
	}

	@Test
	public void firstLaunchExportsRotatedPhotosOnce() throws Exception {
		launch();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at the default density so the bitmap's size can be compared with the exported
		// file's.
		options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		int exported = 0;
		for (int i = 0; i < pg.getLength(); i++) {
			File file = new File(activity.getFilesDir(), "tempfile" + i);
			assertEquals(pg.getRotate(i), file.exists());
			if (file.exists()) {
				Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), pg.getId(i), options);
				BufferedImage jpeg = ImageIO.read(file);
				// Swapped width and height show that the exported JPEG is turned a quarter turn.
				assertEquals(bmp.getHeight(), jpeg.getWidth());
				assertEquals(bmp.getWidth(), jpeg.getHeight());
				// Deleting each file here means the empty files directory after relaunch proves
				// the DONE flag stopped a second export.
				assertTrue(file.delete());
				exported++;
			}
		}
		assertTrue(exported >= 2);
		assertEquals("DONE", prefs.getString("WEDDINGPHOTO_SAVEPICTURE", ""));
		controller.pause().stop().destroy();
		launch();
		assertEquals(0, activity.getFilesDir().list().length);
	}

	@Test
	public void positionSavedOnPauseAndDestroyAndRestoredOnResume() throws Exception {
		launch();
		select(4);
		controller.pause();
		assertEquals("4", prefs.getString("WEDDINGPHOTO_RESIND", ""));
		prefs.edit().putString("WEDDINGPHOTO_RESIND", "7").commit();
		// Resume reads the stored index back, so the edited 7 replaces the 4 the gallery had.
		controller.resume();
		idle(0);
		assertEquals(7, gallery.getSelectedItemPosition());
		controller.pause();
		prefs.edit().putString("WEDDINGPHOTO_RESIND", "2").commit();
		// Stop or destroy writes the current 7 again over the edited 2.
		controller.stop().destroy();
		assertEquals("7", prefs.getString("WEDDINGPHOTO_RESIND", ""));
	}
}
