/*
 * Full-screen viewer that shows one picture at a time in a WebView, with a seek bar, previous,
 * next and play/stop buttons, a banner and an interstitial ad. After onCreate, photoIndex changes
 * only in the seek bar listener; buttons and the timer just set the seek bar progress. The
 * listener maps progress to photoIndex = progress + 1, renders the picture and resets the count.
 * Rotated pictures come from the private files written by WeddingPhotoActivity.savePicture, others
 * from drawable resources by name. The index shares its preferences key with the gallery screen.
 */
package com.dalmeno.WeddingPhoto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class showPicture extends Activity {
    private WebView webView_main;
	private AdView adView;

    private SeekBar seekBar_picture;
    private Button button_previous;
    private Button button_next;
    private Button button_play_stop;
    private photoGallery pg = new photoGallery();
    private int photoIndex;
    private String htmlStr;
    private boolean bPlay = true;
    private InterstitialAd interstitial;

    // 輪播時間設定
	private int time;
	private static final int CHANGE_THRESHOLD = 7;
	private static final int delayTime = 500;
	private Handler handler = new Handler();
    /**
     * Counts pictures loaded while the activity is in the foreground.
     */
    private int adCnt = 0;
    /**
     * False until onResume, so loads done during onCreate are not counted toward an interstitial.
     */
    private boolean bForeground = false;
    private static final String TMP_FILENAME = "tempfile";
    private static final String PREF = "DALMENO_WEDDINGPHOTO";
    private static final String PREF_RESIND = "WEDDINGPHOTO_RESIND";

    private Runnable updateTimer = new Runnable() {
        public void run() {
        	if(bPlay) {
        		time+=1;
        		// Advances every seven 500 ms ticks while playing; the modulo wraps the last
        		// progress to 0, e.g. 7 to 0 when getShowLength is 8.
        		if(time>=CHANGE_THRESHOLD) {
        			time=0;
            		seekBar_picture.setProgress((seekBar_picture.getProgress()+1)%pg.getShowLength());
        		}
        	}
            handler.postDelayed(updateTimer, delayTime);
        }
    };
    
    private void loadPicture() {
    	if(bForeground) {
	    	adCnt++;
	    	// show an interstitial once every 30 pictures
	    	if((adCnt%30) == 3) {
	        	displayInterstitial();
	    	}
    	}
        
    	htmlStr = "<html><center>";
    	htmlStr += "<img width=\"100%\" ";

    	if(pg.getRotate(photoIndex)==true) {
    		// Same path that openFileOutput used in savePicture, e.g. files directory plus
    		// /tempfile3 for index 3.
    		htmlStr += " src=\"file://"+getFilesDir() + "/" + TMP_FILENAME + String.valueOf(photoIndex) + "\"/>";
    	} else {
    		htmlStr += " src=\"file:///android_res/drawable/"+ pg.getStr(photoIndex)+ "\"/>";
    	}
    	htmlStr += "</html>";
    	webView_main.loadDataWithBaseURL("", htmlStr,"text/html", "UTF-8", "");
    	webView_main.getSettings().setBuiltInZoomControls(true);
    	// Starting fully zoomed out with a wide viewport lets the 100%-width image fit the screen,
    	// and the zoom controls allow enlarging it.
    	webView_main.setInitialScale(1);
    	webView_main.setBackgroundColor(Color.TRANSPARENT);
    	webView_main.setPadding(0,0,0,0);
    	webView_main.getSettings().setUseWideViewPort(true);
    }
    
    private void findView() { 	
    	webView_main = (WebView)findViewById(R.id.webView_main);
    	seekBar_picture = (SeekBar)findViewById(R.id.seekBar_picture);
    	button_previous = (Button)findViewById(R.id.button_previous);
    	button_next = (Button)findViewById(R.id.button_next);
		button_play_stop = (Button)findViewById(R.id.button_play_stop);
		  
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);

		// lookup linear layout
		LinearLayout layout = (LinearLayout)findViewById(R.id.AdLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		
		// allocate interstitial and load ad
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitial.loadAd(new AdRequest.Builder().build());
		// Reloads after each close so a later displayInterstitial has an ad ready;
		// displayInterstitial shows nothing until one has loaded.
		interstitial.setAdListener(new AdListener() {
	        @Override
	        public void onAdClosed() {
	            super.onAdClosed();
	    		interstitial.loadAd(new AdRequest.Builder().build());
	        }
		});
    }
    
    public void displayInterstitial() {
	    if (interstitial.isLoaded()) {
	    	interstitial.show();
    	}
	}

	@Override
	public void onPause() {
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		// Saved so WeddingPhotoActivity.onResume reselects this photo when the user returns.
		settings.edit().putString(PREF_RESIND, String.valueOf(photoIndex)).commit();
		super.onPause();
		bForeground = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		bForeground = true;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(updateTimer);
		adView.destroy();
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		settings.edit().putString(PREF_RESIND, String.valueOf(photoIndex)).commit();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		String ResIndStr = settings.getString(PREF_RESIND, "");
		if("".equals(ResIndStr)) {
			// Defaults to 0 here, while the gallery screen defaults to 1.
			photoIndex = 0;
		} else {
			photoIndex = Integer.parseInt(ResIndStr);
		}
		
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	     	                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
        super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.showpicture);

		findView();
		// Progress 0 to getShowLength-1 maps to photoIndex 1 to getShowLength.
		seekBar_picture.setMax(pg.getShowLength()-1);
		// Index 5 gives progress 4; when that differs from the bar's current value the listener
		// already loads the picture.
		seekBar_picture.setProgress(photoIndex-1);
		seekBar_picture.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// the seek bar starts at the second gallery entry
				photoIndex = progress+1;
				loadPicture();
				time = 0;
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		      
		button_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding getShowLength-1 instead of subtracting 1 keeps the modulo non-negative,
				// e.g. progress 0 of 8 goes to 7.
				seekBar_picture.setProgress((seekBar_picture.getProgress()+pg.getShowLength()-1)%pg.getShowLength());
			}
		});
		button_next.setOnClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View v) {
				seekBar_picture.setProgress((seekBar_picture.getProgress()+1)%pg.getShowLength());
			}
		});		

		button_play_stop.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches reset the count so the next automatic change comes a full interval
				// after the toggle.
				if(bPlay==true) {
					bPlay = false;
					button_play_stop.setText(getString(R.string.button_play));
					time = 0;
				} else {
					bPlay = true;
					button_play_stop.setText(getString(R.string.button_stop));
					time = 0;
				}
			}
		});
		
		loadPicture();
		// The tick loop runs even while stopped or paused, until onDestroy removes it.
		handler.postDelayed(updateTimer, delayTime);
	}
}
