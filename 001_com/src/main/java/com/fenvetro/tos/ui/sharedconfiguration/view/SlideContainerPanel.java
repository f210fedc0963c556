package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Container panel that lays out its children vertically in the order of container hierarchy.
 * The top component can slide out beyond the top boundary of the container.
 */
class SlideContainerPanel extends JPanel {
	private int offset;
	private Timer timer;
	
	public SlideContainerPanel() {
		super(null);
	}
	
	@Override
	public void doLayout() {
		// Children are stacked downward starting at the offset. A negative offset pushes the top
		// child above the panel.
		int offset = this.offset;
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			Dimension prefSize = c.getPreferredSize();
			c.setBounds(0, offset, getWidth(), prefSize.height);
			offset += prefSize.height;
		}
	}
	
	@Override
	public Dimension getPreferredSize() {
		Dimension prefSize = new Dimension();
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			Dimension prefSize1 = c.getPreferredSize();
			prefSize.width = Math.max(prefSize.width, prefSize1.width);
			// The preferred height leaves out the first child and counts only the children below
			// it. The width is the widest child.
			if (i > 0)
				prefSize.height += prefSize1.height;
		}
		return prefSize;	
	}
	
	/**
	 * Shifts the top component out of boundaries of panel relatively of the one below.
	 */
	public void slideOutFirstComponent() {
		// Runs only once, because after a slide the offset stays non-zero.
		if (offset != 0 || getComponentCount() == 0)
			return;
		final Component c = getComponent(0);
		final int finSize = -c.getPreferredSize().height;
		// The slide covers the top child's height in eight ticks of 25 ms. For example, a height
		// of 80 gives a step of -10 and finishes in about 200 ms.
		final int step = finSize / 8;
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				offset += step;
				// The last tick is clamped to exactly the child's negative height.
				if (offset <= finSize) {
					offset = finSize;
					timer.stop();
				}
				revalidate();
			}
		};		
		timer = Threads.createTimer(25, listener);
		timer.setRepeats(true);
		timer.start();
	}
}
