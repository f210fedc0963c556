/*
 * Holds the latest open P/L for one metric, its difference from the previous distinct reading,
 * that difference as a ratio, and a blinking flag that marks a fresh amount. update and reset call
 * the listener only when something the renderers draw has changed. The currency is fixed for the
 * object's lifetime.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.TosMath;

public class PLOpenValue {
    private double plOpen;
    private double change;
    private double percentChange;
    private boolean hasOldPlOpen;
    private boolean hasChangeValue;
    private boolean isBlinking;

    private final ChangeListener changeListener;
    private final Currency currency;

    public PLOpenValue(Currency currency, ChangeListener changeListener) {
        this.currency = currency;
        this.changeListener = changeListener;
    }

    public void update(double newPlOpen) {
        // A value blinks on the first reading after construction or reset, and whenever the amount
        // differs from the stored one.
        boolean newIsBlinking = !hasOldPlOpen || !TosMath.equals(plOpen, newPlOpen);
        // Also fires when a blink ends, so the renderers can repaint in the normal color. Example:
        // update(200) twice fires both times, the second time to turn the blink off, and a third
        // update(200) fires nothing.
        boolean shouldFire = newIsBlinking || isBlinking;

        if (newIsBlinking) {
            // The first reading after construction or reset stores the amount but computes no
            // change.
            if (hasOldPlOpen) {
                change = newPlOpen - plOpen;
                // Example: 200 then 250 gives change 50 and percentChange 0.25. A previous value
                // of 0 gives an infinite ratio, which the renderer leaves blank.
                percentChange = change / Math.abs(plOpen);
                hasChangeValue = true;
            }
            // An equal reading skips this step, so change always refers to the last differing
            // amount.
            plOpen = newPlOpen;
            hasOldPlOpen = true;
        }
        isBlinking = newIsBlinking;
        if (shouldFire) {
            fire();
        }
    }

    public boolean isBlinking() {
        return isBlinking;
    }

    public double getPlOpen() {
        return plOpen;
    }

    public double getChange() {
        return change;
    }

    public double getPercentChange() {
        return percentChange;
    }

    public boolean hasChangeValue() {
        return hasChangeValue;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void reset() {
        // The amount, change and percent change are kept, but the next update treats its reading
        // as the first. The listener fires only if a change or a blink was on screen.
        boolean shouldFire = hasChangeValue || isBlinking;
        hasOldPlOpen = false;
        hasChangeValue = false;
        isBlinking = false;
        if (shouldFire) {
            fire();
        }
    }

    public void fire() {
        changeListener.changed();
    }

    public interface ChangeListener {
        void changed();
    }
}
