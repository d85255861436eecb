package com.obnefen.r10k.gui;

import android.graphics.Bitmap;

/**
 * One picture of the report gallery: the bitmap, its title (the image path) and whether it is
 * selected.
 */
public class ImageItem {
	private final Bitmap image;
	private final String title;
	public boolean isSeleted;

	public ImageItem(Bitmap image, String title) {
		this.image = image;
		this.title = title;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}
}
