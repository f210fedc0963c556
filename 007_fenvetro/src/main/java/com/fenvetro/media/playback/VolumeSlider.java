/*
 * Volume slider from 0 to 100 that starts at full, transparent, drawn with cached sprite images.
 */
package com.fenvetro.media.playback;

import com.fenvetro.gui.plaf.SpriteSliderUI;

import java.awt.image.BufferedImage;

import javax.swing.JSlider;

public class VolumeSlider extends JSlider {
	public VolumeSlider() {
		super(0, 100, 100);
		setOpaque(false);
	}

	/**
	 * Reinstalls the sprite UI after every look-and-feel change, since super.updateUI replaces it.
	 */
	public void updateUI() {
		super.updateUI();

		setUI(new SpriteSliderUI(this, load("slot_sound.png"), load("slider_sound.png"),
				load("slider_sound_over.png"), load("slider_sound_pressed.png")));
	}

	private static BufferedImage load(String name) {
        return MediaPlayerResources.loadImage(name);
	}
}
