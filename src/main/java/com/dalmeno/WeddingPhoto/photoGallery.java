package com.dalmeno.WeddingPhoto;

/**
 * The gallery's entries. Index 0 links to the music video and the last index links to the app;
 * the ten entries between them are photos. Rotated photos are stored sideways.
 */
public class photoGallery {
	private static final int[] ids = { R.drawable.link_mv,
			R.drawable.photo01, R.drawable.photo02, R.drawable.photo03, R.drawable.photo04, R.drawable.photo05,
			R.drawable.photo06, R.drawable.photo07, R.drawable.photo08, R.drawable.photo09, R.drawable.photo10,
			R.drawable.link_app };
	private static final String[] names = { "link_mv.png",
			"photo01.png", "photo02.png", "photo03.png", "photo04.png", "photo05.png",
			"photo06.png", "photo07.png", "photo08.png", "photo09.png", "photo10.png",
			"link_app.png" };
	private static final boolean[] rotates = { false,
			false, false, true, false, false, false, true, false, false, false,
			false };

	// all entries, the two link entries included
	public int getLength() {
		return ids.length;
	}

	// the photos only
	public int getShowLength() {
		return ids.length - 2;
	}

	public int getId(int index) {
		return ids[index];
	}

	// the drawable's file name, as file:///android_res/drawable/ needs it
	public String getStr(int index) {
		return names[index];
	}

	public boolean getRotate(int index) {
		return rotates[index];
	}
}
