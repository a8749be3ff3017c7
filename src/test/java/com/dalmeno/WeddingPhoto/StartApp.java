/*
 * Launches the app from the manifest's launch intent, as a launcher would, then prints once a
 * second for eight seconds which gallery entry is selected and whether the ad banner is showing;
 * start() asserts nothing. The other test classes also call the static launch() to get a resumed
 * main activity whose startup tasks have already run.
 */
package com.dalmeno.WeddingPhoto;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Gallery;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app in Robolectric, the Android host here, as a launcher would:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/** Takes the manifest's launch intent, then creates, starts and resumes its activity. */
	static ActivityController<? extends Activity> launch() throws Exception {
		// host configuration: without media info, MediaPlayer.create gives null
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://com.dalmeno.WeddingPhoto/" + R.raw.proudofyou),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context context = RuntimeEnvironment.getApplication();
		// If the manifest declares no launcher activity, this intent is null and the next line
		// throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
		// Runs the tasks the activity posted during setup without moving the clock, so callers see
		// the state after them.
		shadowOf(getMainLooper()).idle();
		return controller;
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch().get();
		Gallery gallery = activity.findViewById(R.id.gallery);
		photoGallery pg = new photoGallery();
		System.out.println(activity.getTitle() + " started: " + activity.getClass().getSimpleName());
		// There are nine reports, at 0 through 8 seconds; each idleFor advances the looper clock
		// one second and fires the delayed tasks that fall due.
		for (int second = 0; second <= 8; second++) {
			int entry = gallery.getSelectedItemPosition();
			System.out.println(second + " s: gallery entry " + entry + " of " + gallery.getCount() + ": "
					+ pg.getStr(entry) + ", banner shown: " + activity.findViewById(R.id.AdLayout).isShown());
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}
}
