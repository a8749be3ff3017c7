/*
 * Shows a looping slideshow of the photoGallery entries in an ImageSwitcher driven by a Gallery
 * strip, with background music and a banner ad. A Handler tick every 500 ms counts to seven ticks
 * and then advances the gallery selection. The selection listener swaps the large image, records
 * photoIndex and resets the count. Tapping the large image opens a URL for the first or last
 * entry, or starts showPicture for any other. photoIndex is saved to shared preferences on pause
 * and destroy and read back in onCreate and onResume, under the same key showPicture reads and
 * writes.
 */
package com.dalmeno.WeddingPhoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;

public class WeddingPhotoActivity extends Activity implements
		ViewSwitcher.ViewFactory {
	/**
	 * Supplies each entry's resource id, the entry count and the rotate flag; photoIndex indexes
	 * into it.
	 */
	private photoGallery pg = new photoGallery();
	private int photoIndex;
	private ImageSwitcher myImageSwitcher;
	private Gallery myGallery;
	private AdView adView;
	private MediaPlayer mp;
	/**
	 * Set just before starting showPicture so the onPause that follows leaves the music playing;
	 * onResume clears it again.
	 */
	private boolean bAudioNoStop;

	// 輪播時間設定
	private int time;
	/**
	 * False while paused, so ticks still arrive but do not count toward a slide change.
	 */
	private boolean bIncreaseTimer;
	private static final int CHANGE_TIME = 7;
	private static final int delayTime = 500;
	private Handler handler = new Handler();
    /**
     * Fires every 500 ms and reposts itself until onDestroy removes it. Pausing only stops the
     * counting, not the callbacks.
     */
    private Runnable updateTimer = new Runnable() {
        public void run() {
            if(bIncreaseTimer) {
            	time+=1;
            }
            // Seven 500 ms ticks make 3.5 s per slide; the modulo wraps the last entry to 0, e.g.
            // index 9 of 10 goes to 0.
            if (time == CHANGE_TIME) {
            	time = 0;
            	myGallery.setSelection((photoIndex+1)%pg.getLength());
            }
            handler.postDelayed(updateTimer, delayTime);
        }
    };
    
    private static final String TMP_FILENAME = "tempfile";
    private static final String PREF = "DALMENO_WEDDINGPHOTO";
    private static final String PREF_URL = "WEDDINGPHOTO_URL";
    private static final String PREF_RESIND = "WEDDINGPHOTO_RESIND";
    private static final String PREF_SAVEPICTURE = "WEDDINGPHOTO_SAVEPICTURE";

    
    /**
     * For each entry from index 1 whose rotate flag is set, decodes the resource at default
     * density, rotates it 90 degrees and writes a quality-90 JPEG to the private file tempfile
     * plus the index, e.g. tempfile3, the name showPicture builds for rotated pictures.
     */
    private void savePicture() {
    	for(int i=1; i<pg.getLength(); i++) {
    		if(pg.getRotate(i)) {
    			BitmapFactory.Options options=new BitmapFactory.Options();
    			options.inTargetDensity=DisplayMetrics.DENSITY_DEFAULT;
    			Bitmap bmp = BitmapFactory.decodeResource(getResources(),pg.getId(i),options);
    			try {
    				FileOutputStream fos = openFileOutput(TMP_FILENAME+String.valueOf(i),MODE_PRIVATE);
    				Matrix matrix = new Matrix();
    				matrix.postRotate(90); /*翻轉90度*/
    				int width = bmp.getWidth();
    				int height = bmp.getHeight();
    				Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
    				rotatedBMP.compress(Bitmap.CompressFormat.JPEG, 90, fos);
    				fos.flush();
    				fos.close();
    				} catch (Exception e) {
    					// Any exception returns before the DONE marker is written, so onCreate
    					// runs savePicture again on the next launch.
    					return;
    				}
    		}    		
    	}
		// writing for setting
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		// A non-empty marker makes onCreate skip the rotation work on later launches.
		settings.edit().putString(PREF_SAVEPICTURE, "DONE").commit();
    }
    
	private AdapterView.OnItemSelectedListener myGalleryOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			myImageSwitcher.setImageResource(pg.getId(position));
			photoIndex = position;
			// The first and last entries are links; these toasts pair with the matching branches
			// of the image click handler.
			if(photoIndex == 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.linkToMV),
						Toast.LENGTH_SHORT).show();
			} else if (photoIndex == (pg.getLength()-1)) {
				Toast.makeText(getApplicationContext(), getString(R.string.linkToAPP),
						Toast.LENGTH_SHORT).show();				
			}
			// Restarts the count so a manually chosen picture gets a full interval.
			time=0;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		// allocate AdView and enable
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);

		// lookup linear layout
		LinearLayout layout = (LinearLayout)findViewById(R.id.AdLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());

		myImageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);       
		myGallery = (Gallery) findViewById(R.id.gallery);

		// The switcher calls makeView to build the image views it alternates between, so the
		// factory is set before any image is shown.
		myImageSwitcher.setFactory(this);
		myImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
				this, android.R.anim.fade_in));
		myImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
				this, android.R.anim.fade_out));

		myImageSwitcher.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent;
				// Entry 0 and the last entry open external URLs; every entry in between opens the
				// full-screen viewer.
				if(photoIndex == 0) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(getString(R.string.mvURL)));
					startActivity(intent);
				} else if (photoIndex == (pg.getLength()-1)) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(getString(R.string.appURL)));
					startActivity(intent);
				} else {
					// should not stop audio when switch
					bAudioNoStop = true;
					intent = new Intent();
					intent.setClass(WeddingPhotoActivity.this, showPicture.class);
					startActivity(intent);
				}
			}
		  });

		myGallery.setAdapter(new ImageAdapter(this));
		myGallery.setOnItemSelectedListener(myGalleryOnItemSelectedListener);
		
		// MediaPlayer.create returns null when it fails, so each use of mp is guarded by a null
		// check.
		mp = MediaPlayer.create(WeddingPhotoActivity.this, R.raw.proudofyou);
		if(null!=mp) {
			mp.setLooping(true);
			mp.start();
		}

		bIncreaseTimer  = true;
		time = 0;
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		String SaveStr = settings.getString(PREF_SAVEPICTURE, "");
		// An empty value means the rotated files have not been written yet, which must happen
		// before showPicture needs them.
		if("".equals(SaveStr)) {
			savePicture();
		}

		String ResIndStr = settings.getString(PREF_RESIND, "");
		// With no saved index the show starts at entry 1; a saved value came from String.valueOf,
		// so it parses back to an int.
		if("".equals(ResIndStr)) {
			photoIndex = 1; 
		} else {
			photoIndex = Integer.parseInt(ResIndStr);
		}
		// Selecting the entry lets the item-selected listener load the matching large image.
		myGallery.setSelection(photoIndex);
				
		// Posted once per instance here; onResume does not post again, and onDestroy removes it.
		handler.postDelayed(updateTimer, delayTime);
	}

	@Override
	public void onDestroy() {
		// Removing the runnable stops it from touching myGallery after the activity is gone.
		handler.removeCallbacks(updateTimer);
		if(null != mp) {
			mp.stop();
			mp.release();
		}		
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		// Stored so the next launch reopens at this photo.
		settings.edit().putString(PREF_RESIND, String.valueOf(photoIndex)).commit();
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		bAudioNoStop = false;
		// A stopped MediaPlayer is released and replaced with a new one rather than restarted.
		if((mp!=null) && (mp.isPlaying() == false)) {
			mp.release();
			mp = MediaPlayer.create(WeddingPhotoActivity.this, R.raw.proudofyou);
			if(null!=mp) {
				mp.setLooping(true);
				mp.start();
			}
		}

		bIncreaseTimer  = true;
		time = 0;
		
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		// Rereads the index because showPicture may have moved it and saved it while this screen
		// was hidden.
		String ResIndStr = settings.getString(PREF_RESIND, "");
		if("".equals(ResIndStr)) {
			photoIndex = 1; 
		} else {
			photoIndex = Integer.parseInt(ResIndStr);
		}
		myGallery.setSelection(photoIndex);
		
		super.onResume();
	}
	
	@Override
	public void onPause() {		
		if((bAudioNoStop == false) && (null !=mp)) {
			mp.stop();
		}
		// Freezes the slideshow count while hidden. The runnable keeps running until onDestroy.
		bIncreaseTimer  = false;
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		// onPause runs before the next activity's onCreate, so showPicture reads this value and
		// opens at the same photo.
		settings.edit().putString(PREF_RESIND, String.valueOf(photoIndex)).commit();
		super.onPause();
	}


	@Override
	public View makeView() {
		ImageView iView = new ImageView(this);
		iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return iView;
	}
	
	/**
	 * Exposes one item per entry, with the resource id as the item and the position as the item
	 * id.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return pg.getLength();
		}

		public Object getItem(int position) {
			return pg.getId(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;

			// A new view is built only when none is recycled; the bitmap is decoded just to
			// measure its size.
			if (convertView == null) {
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inTargetDensity=DisplayMetrics.DENSITY_DEFAULT;
				imageView = new ImageView(context);
				final int height = 150;
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),pg.getId(position),options);
				final int w = bmp.getWidth();
				final int h = bmp.getHeight();
				
				// keep the aspect ratio at a fixed thumbnail height
				final int width = height * w/h + 50;
				// Worked example: a 600x400 bitmap gives 150*600/400 + 50 = 275 px wide by 150 px
				// high.
				imageView.setLayoutParams(new Gallery.LayoutParams(width,
						height));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(pg.getId(position));
			return imageView;
		}
	}	
}
