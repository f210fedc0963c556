/*
 * Fires a one-shot "first paint" event: listeners added before the first fireJustPainted() run
 * once in registration order and are then dropped, and adding a listener after that point is
 * rejected.
 */
package com.fenvetro.tos.ui.user.browser;

import java.util.ArrayList;
import java.util.List;

public class PaintWatcher {
    private boolean isEverPainted;
    private final List<FirstPaintListener> firstPaintListenersList = new ArrayList<>();

    /**
     * Every call after the first is a no-op, because the flag stays set.
     */
    void fireJustPainted() {
        if (!isEverPainted) {
            isEverPainted = true;
            firstPaintListenersList.forEach(FirstPaintListener::onFirstPaint);
            // Clearing drops the references, since those listeners can never be called again.
            firstPaintListenersList.clear();
        }

    }

    public void addFirstPaintListener(FirstPaintListener listener) {
        if (isEverPainted) {
            throw new IllegalStateException("Component has already been painted");
        }
        firstPaintListenersList.add(listener);
    }

    public interface FirstPaintListener {
        void onFirstPaint();
    }
}
