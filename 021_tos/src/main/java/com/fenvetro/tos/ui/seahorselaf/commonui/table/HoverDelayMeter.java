package com.fenvetro.tos.ui.seahorselaf.commonui.table;

import com.fenvetro.util.Histogram;

/*
This is a class for special diagnostic histogram.
On HOVER repaint we store the time of the first event.
On individual hover painted event we see how much time passed since that initial moment.
*/

class HoverDelayMeter {
	private long timeOfHoverEvent;
	private int pendingHoverRepaints;

	void repaintHover() {
		// Only the first request of a burst records the start time, so the delay is measured from
		// the earliest pending request.
		if (pendingHoverRepaints == 0)
			timeOfHoverEvent = System.currentTimeMillis();

		pendingHoverRepaints++;
	}

	void hoverPainted() {
		Histogram.addValue("SeahorseTableUI.pendingRepaints", pendingHoverRepaints);
		Histogram.addValue("SeahorseTableUI.hoverRepaintDelay", System.currentTimeMillis() - timeOfHoverEvent);
		// Resetting the count makes the next repaintHover start a new burst with a fresh start
		// time.
		pendingHoverRepaints = 0;
	}
}
