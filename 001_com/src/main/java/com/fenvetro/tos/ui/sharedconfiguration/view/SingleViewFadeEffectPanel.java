package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A panel for displaying and switching between a single component.
 * The components are replaced with a fade animation.
 */
public class SingleViewFadeEffectPanel extends TranslucentPanel implements ActionListener {
	/**
	 * Opacity changes by 0.1 every 25 ms, so a full fade takes about 10 ticks, roughly 250 ms.
	 */
	private static final int DELAY = 25;
	private static final float STEP = 0.1f;

	private Component view;
	private Component newView;
	private final Timer timer;
	private float step;
	private float end;

	/**
	 * A constructor
	 * @param initalPrefSize - {@link Dimension}
	 */
	public SingleViewFadeEffectPanel(Dimension initalPrefSize) {
		super (null);
		setPreferredSize(initalPrefSize);
		timer = Threads.createTimer(DELAY, this);
		timer.setRepeats(true);
	}
	
	/** A method for setting a view {@link Component} to the panel
	 * 
	 * @param newView - {@link Component}
	 */
	public void setView(Component newView) {
		// Setting the view that is already shown does nothing.
		if (view == newView)
			return;			
		if (newView != null) {
			setPreferredSize(newView.getPreferredSize());
		}
		// A view requested mid-animation replaces any earlier pending one.
		if (timer.isRunning()) // shown after the current animation finishes
			this.newView = newView;
		else if (getComponentCount() == 0) {
			fadein();
			setViewComponent(newView);
		} else {
			this.newView = newView;
			fadeout();
		}
	}
	
	private void fadein() {
		setOpacity(0);
		step = STEP;
		end = 1;
		timer.start();
	}
	
	private void fadeout() {
		setOpacity(1);
		step = -STEP;
		end = 0;
		timer.start();
	}
	
	private void setViewComponent(Component newView) {
		if (getComponentCount() > 0)
			remove(0);
		view = newView;
		if (newView != null) { // immediately added with correct sizes
			add(newView);
			Dimension prefSize = newView.getPreferredSize();
			newView.setBounds(0, 0, prefSize.width, prefSize.height);
			Util.trueLayout(newView);
		}
	}
	
	/**
	 * Acting as a validate root keeps revalidation inside the panel. doLayout is empty because
	 * child bounds are set directly in setViewComponent.
	 */
	@Override
	public boolean isValidateRoot() {
		return true;
	}
	
	@Override
	public void doLayout() {}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		float opacity = getOpacity() + step;
		// Clamps opacity at the end value. Reaching 0 removes the current view, which leaves the
		// panel empty.
		if (step < 0 && opacity <= end || step > 0 && opacity >= end) {
			opacity = end;
			timer.stop();
			if (opacity == 0)
				setViewComponent(null);	
		}
		setOpacity(opacity);
		// Once the timer stops, the pending view is shown. After a fade-out the panel is empty, so
		// setView fades the new view in.
		if (!timer.isRunning() && newView != null) {
			Component newView = this.newView;
			this.newView = null;
			setView(newView);
		}
	}
	
}
