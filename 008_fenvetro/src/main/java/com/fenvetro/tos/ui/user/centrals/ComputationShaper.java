/*
 * Spreads computeNow calls for queued key/value pairs over time slices on the event thread, so a
 * burst of updates does not hold that thread for long. Updates merge into one map, so a newer
 * value for a key replaces an older one that is still unprocessed. Each run spends at most the
 * remaining 30 ms budget. When the budget runs out, a 150 ms timer refills it and resumes with
 * remainsCount 0.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ComputationShaper<K, V> {

	private static final long COMPUTATION_TIME = 30;
	private static final long WAIT_TIME = 150;

	private long timeLeft = COMPUTATION_TIME;
	private long lastRecalcTime;
	private Timer timer;

	private final Map<K, V> items = new HashMap<>();
	private Runnable recalculator;

	public void computeLater(final Map<K, V> update, final int remainsCount) {
		if (update != null)
			items.putAll(update);
		Threads.invokeLater(recalculator = new Runnable() {
			@Override
			public void run() {
				// Only the runnable queued last does any work; earlier ones that are still queued
				// return at once.
				if (recalculator != this)
					return;
				if (timer != null)
					return;
				if (System.currentTimeMillis() - lastRecalcTime >= WAIT_TIME)
					timeLeft = COMPUTATION_TIME;
				long startTime = System.currentTimeMillis();
				Iterator<Map.Entry<K, V>> it = items.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<K, V> e = it.next();
					it.remove(); // delete even if processing failed
					computeNow(e.getKey(), e.getValue(), remainsCount);
					if (System.currentTimeMillis() - startTime >= timeLeft)
						break;
				}
				lastRecalcTime = System.currentTimeMillis();
				// Example: with 30 ms left and a run of 35 ms, timeLeft becomes -5, so the timer
				// starts even though items may be empty.
				timeLeft -= lastRecalcTime - startTime;
				if (!items.isEmpty() || timeLeft <= 0)
					reschedule();
			}
		});
	}

	private void reschedule() {
		if (timer != null)
			return;

		timer = Threads.createTimer(150, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				timer.stop();
				timer = null;
				timeLeft = COMPUTATION_TIME;
				computeLater(null, 0);
			}
		});
		timer.start();
	}

	protected abstract void computeNow(K key, V value, int remainsCount);

}
