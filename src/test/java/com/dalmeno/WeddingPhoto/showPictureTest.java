/*
 * Tests the full-screen viewer as reached from the main gallery. open() selects an entry, taps its
 * picture, pauses the main activity and builds showPicture from the intent that tap started, so
 * the viewer gets exactly what the main activity sends. The seek bar counts photos from 0, so
 * gallery entry n is progress n - 1 and the maximum is 9. Each picture is an HTML page loaded into
 * the WebView, which page() reads back.
 */
package com.dalmeno.WeddingPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class showPictureTest {
	private final photoGallery pg = new photoGallery();
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DALMENO_WEDDINGPHOTO", Context.MODE_PRIVATE);
	private ActivityController<? extends Activity> main;
	private ActivityController<showPicture> viewer;
	private SeekBar seekBar;

	/** Opens the viewer as a user does: a tap on the main screen's picture of this entry. */
	private void open(int entry) throws Exception {
		main = StartApp.launch();
		Gallery gallery = main.get().findViewById(R.id.gallery);
		gallery.setSelection(entry);
		WeddingPhotoActivityTest.idle(0);
		main.get().findViewById(R.id.imageswitcher).performClick();
		main.pause();
		viewer = Robolectric.buildActivity(showPicture.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		seekBar = viewer.get().findViewById(R.id.seekBar_picture);
	}

	private String page() {
		WebView webView = viewer.get().findViewById(R.id.webView_main);
		// This is the latest page loaded with loadDataWithBaseURL, so it names the picture shown
		// now.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	private void click(int id) {
		viewer.get().findViewById(id).performClick();
	}

	@Test
	public void opensSavedEntryFullScreen() throws Exception {
		open(3);
		Window window = viewer.get().getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		File exported = new File(viewer.get().getFilesDir(), "tempfile3");
		assertTrue(exported.exists());
		// Entry 3 is a rotated photo, so the page points at its exported file rather than the
		// drawable; progress 2 is entry 3 minus one.
		assertTrue(page().contains("src=\"file://" + exported.getPath() + "\""));
		assertEquals(pg.getShowLength() - 1, seekBar.getMax());
		assertEquals(2, seekBar.getProgress());
	}

	@Test
	public void previousNextWrapAndSeekBarLoads() throws Exception {
		open(1);
		// From the first photo, previous wraps to progress 9, which loads entry 10's drawable;
		// next then wraps back to 0.
		click(R.id.button_previous);
		assertEquals(pg.getShowLength() - 1, seekBar.getProgress());
		assertTrue(page().contains("file:///android_res/drawable/" + pg.getStr(pg.getShowLength())));
		click(R.id.button_next);
		assertEquals(0, seekBar.getProgress());
		// Moving the seek bar alone loads a page: progress 1 shows entry 2.
		seekBar.setProgress(1);
		assertTrue(page().contains("file:///android_res/drawable/" + pg.getStr(2)));
	}

	@Test
	public void autoplayAdvancesAndPlayStopToggles() throws Exception {
		open(pg.getShowLength());
		// From the last photo, 3500 ms of autoplay wraps to progress 0, skipping both link
		// entries.
		WeddingPhotoActivityTest.idle(3500);
		assertEquals(0, seekBar.getProgress());
		Button playStop = viewer.get().findViewById(R.id.button_play_stop);
		playStop.performClick();
		assertEquals(viewer.get().getString(R.string.button_play), playStop.getText());
		// While stopped, the bar holds still for a further 3500 ms; the button text names the
		// action the next click takes.
		WeddingPhotoActivityTest.idle(3500);
		assertEquals(0, seekBar.getProgress());
		playStop.performClick();
		assertEquals(viewer.get().getString(R.string.button_stop), playStop.getText());
		WeddingPhotoActivityTest.idle(3500);
		assertEquals(1, seekBar.getProgress());
		viewer.pause().stop().destroy();
		assertFalse(WeddingPhotoActivityTest.timerPosted(viewer.get()));
	}

	@Test
	public void bannersAndInterstitialAtThirdAndThirtyThirdPicture() throws Exception {
		open(1);
		LinearLayout mainAds = main.get().findViewById(R.id.AdLayout);
		LinearLayout viewerAds = viewer.get().findViewById(R.id.AdLayout);
		assertTrue(mainAds.getChildAt(0) instanceof AdView && viewerAds.getChildAt(0) instanceof AdView);
		InterstitialAd interstitial = ReflectionHelpers.getField(viewer.get(), "interstitial");
		for (int picture = 1; picture <= 33; picture++) {
			click(R.id.button_next);
			// Right after the 3rd and 33rd next click the interstitial is not loaded, because
			// show() used it up; after every other click it stays loaded.
			assertEquals("picture " + picture, picture != 3 && picture != 33, interstitial.isLoaded());
			WeddingPhotoActivityTest.idle(0);
			// show() posts onAdClosed to the main looper, and only loadAd sets the ad loaded, so
			// after idle(0) the close listener has requested a new ad.
			assertTrue(interstitial.isLoaded());
		}
	}

	@Test
	public void savesEntryForTheGallery() throws Exception {
		open(2);
		click(R.id.button_next);
		viewer.pause();
		// On pause the viewer saves the gallery entry, progress plus one, as a decimal string.
		assertEquals("3", prefs.getString("WEDDINGPHOTO_RESIND", ""));
		prefs.edit().putString("WEDDINGPHOTO_RESIND", "5").commit();
		// Stop or destroy writes 3 again over the edited 5.
		viewer.stop().destroy();
		assertEquals("3", prefs.getString("WEDDINGPHOTO_RESIND", ""));
		main.resume();
		WeddingPhotoActivityTest.idle(0);
		// The resumed gallery picks up the entry the viewer left.
		assertEquals(3, ((Gallery) main.get().findViewById(R.id.gallery)).getSelectedItemPosition());
	}
}
