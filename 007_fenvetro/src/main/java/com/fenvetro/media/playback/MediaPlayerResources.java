/*
 * Loads images from the images folder next to this class and caches them by name in a static map,
 * so repeated requests share one instance until clearCache.
 */
package com.fenvetro.media.playback;

import com.fenvetro.media.util.AnimatedImage;
import com.fenvetro.media.util.ImageLoader;
import com.fenvetro.media.util.ImageLoaderClient;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Auxiliary class for loading resources.
 */
public class MediaPlayerResources implements ImageLoaderClient {

	private static final Map<String,BufferedImage> CACHE = new HashMap<String,BufferedImage>();

	public static BufferedImage loadImage(String name) {
		BufferedImage image = CACHE.get(name);
		if (image == null) {
			image = ImageLoader.loadImage(MediaPlayerResources.class, "images/" + name);
			CACHE.put(name, image);
		}
		return image;
	}

	/**
	 * Loads names prefix + i + suffix for i from start to start + num - 1: prefix "f", suffix
	 * ".png", start 1, num 3 load f1.png, f2.png, f3.png.
	 */
	public static AnimatedImage loadAnimation(String prefix, String suffix, int start, int num) {
		BufferedImage[] images = new BufferedImage[num];
		for (int i = start; i < start + num; i++)
			images[i - start] = loadImage(prefix + i + suffix);
		return new AnimatedImage(images);
	}
	
	public static void clearCache() {
		CACHE.clear();
	}

	private MediaPlayerResources() {
	}

}
