package com.fenvetro.tos.ui.controls.common;

import com.fenvetro.tos.ui.controls.placeholder.ContinuousCharSequence;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Shows animated label with some char sequence. Text sequence is animated according to ContinuousCharSequence
 */
public class AnimatedLabel extends CustomLabel implements ActionListener, AncestorListener {
	
	/**
	 * Interval between animation frames (in ms).
	 */
	private static final int ANIMATION_DELAY = 100;

	/**
	 * Timer for in char animation.
	 */
	private final Timer timer;

	/**
	 * Default (not animated) char icon.
	 */
	private String defaultCharIcon;

	/**
	 * Default (not animated) icon.
	 */
	private Icon defaultIcon;

	/**
	 * Char sequence used for the animation.
	 */
	private ContinuousCharSequence animationSequence;

	/**
	 * Controls whether the animation is currently played.
 	 */
	private boolean animationPlaying;

	/**
	 * Current char for animation step.
	 */
	private char currentChar;

	/**
	 * Construct animated label from default char icon, default icon and animation char sequence.
	 * @param defaultCharIcon default char icon
	 * @param defaultIcon default icon
	 * @param animationSequence animation char sequence
	 */
	public AnimatedLabel(final String defaultCharIcon, final Icon defaultIcon, final ContinuousCharSequence animationSequence) {
		this.defaultCharIcon = defaultCharIcon;
		this.defaultIcon = defaultIcon;
		this.animationSequence = animationSequence;
		// center content in text phase
		setHorizontalAlignment(SwingConstants.CENTER);
		// use icon font
		setFontSettings(FontSettings.DEFAULT_ICON_FONT_SETTINGS);

		// The timer is created stopped; only updateTimerStatus starts it, and only while playing
		// and showing.
		timer = new Timer(ANIMATION_DELAY, this); // create timer for in char animation
		setDefaultText(); // set default icon
		addAncestorListener(this);
	}

	/**
	 * Sets new animation char sequence.
	 */
	public void setAnimationSequence(final ContinuousCharSequence animationSequence) {
		this.animationSequence = animationSequence;
		currentChar = animationSequence.getStartChar();
	}
	
	/**
	 * Return to default text icon.
	 */
	protected void setDefaultText() {
		// While animating, new defaults are stored but not shown; stopAnimation applies them.
		if (!isAnimationPlaying()) {
			setText(defaultCharIcon); // set non-animated char icon text
			setIcon(defaultIcon); // set non-animated icon
		}
	}

	/**
	 * Shows the current char and advances to the next one, rolling back to the first char if we've reached the end
	 * of the sequence.
	 * @param e action event (ignored)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// The icon is cleared each frame so only the char glyph shows.
		setIcon(null); // clear icon
		setText(String.valueOf(currentChar)); // set corresponding char icon text
		// Wraps from the end char back to the start char. Example: start 'a' and end 'c' show a,
		// b, c, a, ... The end must be reachable from the start by incrementing.
		if (currentChar == animationSequence.getEndChar()) {
			currentChar = animationSequence.getStartChar();
		} else {
			currentChar++;
		}
	}

	/**
	 * Enables animation. If animation is already playing, this method has no effect.
	 */
	public void startAnimation() {
		if (!isAnimationPlaying()) {
			animationPlaying = true;
			// Each start begins again from the first char of the current sequence.
			currentChar = animationSequence.getStartChar();
			updateTimerStatus();
		}
	}

	/**
	 * Stops animation. If animation is not playing, this method has no effect.
	 */
	public void stopAnimation() {
		if (isAnimationPlaying()) {
			// The flag must be cleared before setDefaultText, which does nothing while animation
			// is playing.
			animationPlaying = false;
			timer.stop();
			setDefaultText(); // return to the default (not-animated) text/icon
		}
	}

	/**
	 * Enables / disables animation playing.
	 * @param animationPlaying if "true", animation is to be played
	 */
	public void setAnimationPlaying(final boolean animationPlaying) {
		// check if we really want update playing status
		if (this.animationPlaying != animationPlaying) {
			if (animationPlaying) {
				startAnimation();
			} else {
				stopAnimation();
			}
		}
	}

	/**
	 * Updates animation timer status according to animation playing status.
	 */
	private void updateTimerStatus() {
		// A playing label ticks only while it is showing; the ancestor callbacks below re-check
		// this when the label enters or leaves a visible hierarchy.
		if (animationPlaying && isShowing()) {
			timer.start(); // start animation if animating and visible
		} else {
			timer.stop(); // stop animation otherwise
		}
	}

	/**
	 * Returns whether the animation is currently playing.
	 * @return true if the animation is currently playing
	 */
	public boolean isAnimationPlaying() {
		return animationPlaying;
	}

	/**
	 * Sets only default char icon to be rendered, with empty icon
	 * @param charIcon Default char icon
	 */
	public void setOnlyCharIcon(final String charIcon) {
		defaultCharIcon = charIcon;
		defaultIcon = null;
		setDefaultText();
	}

	/**
	 * Sets only default icon to be rendered, with empty char icon, this has no effect if animation is started
	 * @param icon Default icon
	 */
	public void setOnlyIcon(final Icon icon) {
		defaultCharIcon = null;
		defaultIcon = icon;
		setDefaultText();
	}

	@Override
	public void ancestorAdded(final AncestorEvent event) {
		updateTimerStatus(); // check animation status
	}

	@Override
	public void ancestorRemoved(final AncestorEvent event) {
		updateTimerStatus(); // check animation status
	}

	@Override
	public void ancestorMoved(final AncestorEvent event) {
		updateTimerStatus(); // check animation status
	}
}
