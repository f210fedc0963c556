/*
 * Runs every animation off one shared Swing timer that fires every 40 ms, about 25 times a second.
 * Each start method adds an animation and returns its id, restarting the timer when the list was
 * empty. removeAnimation drops an animation by id and stops the timer once the list empties. Each
 * tick reads the clock once, completes and removes finished animations, and advances the rest. All
 * list access is synchronized on the instance.
 */
package com.fenvetro.tos.ui.seahorselaf.util.animation;

import com.fenvetro.logging.Logging;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class AnimationClock {
    private final static Logging log = Logging.getLogging(AnimationClock.class);

    private static final int TICK_LENGTH = 40;

    private final Timer timer = new Timer(TICK_LENGTH, ae -> tick());

    private final List<Animation> animations = new ArrayList<>();

    public static AnimationClock getInstance() {
        return AnimationClock.Holder.INSTANCE;
    }

    public synchronized long startEndlessAnimation(AnimationListener listener) {
        if (animations.isEmpty()) {
            timer.restart();
        }

        Animation animation = new Animation(listener);

        animations.add(animation);

        return animation.getId();
    }

    public synchronized long startAnimation(long length, AnimationListener listener) {
        if (animations.isEmpty()) {
            timer.restart();
        }

        Animation animation = new Animation(length, listener);

        animations.add(animation);

        return animation.getId();
    }

    public synchronized long startAnimation(long delay, long length, AnimationListener listener) {
        if (animations.isEmpty()) {
            timer.restart();
        }

        Animation animation = new Animation(delay, length, listener);

        animations.add(animation);

        return animation.getId();
    }

    /**
     * Unknown ids are ignored, and removal here does not call the listener's completed.
     */
    public synchronized void removeAnimation(long id) {
        for (int i = 0; i < animations.size(); i++) {
            Animation animation = animations.get(i);

            if (animation.getId() == id) {
                animations.remove(i);

                if (animations.isEmpty())
                    timer.stop();

                return;
            }
        }
    }

    private synchronized void tick() {
        long time = System.currentTimeMillis();
        for (int i = 0; i < animations.size(); i++) {
            Animation animation = animations.get(i);

            // remove(i--) keeps the index on the element that shifted into slot i. A listener
            // exception drops only that animation, and it is logged at debug level.
            try {
                if (animation.complete(time))
                    animations.remove(i--);
                else
                    animation.tick(time);
            } catch (Exception e) {
                log.debug("Exception in animation thread", e);
                animations.remove(i--);
            }
        }
    }

    /**
     * The instance is created when getInstance first loads this holder class.
     */
    private static class Holder {
        private static final AnimationClock INSTANCE = new AnimationClock();
    }
}
