package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 * Key for an Integer Y-scale mode stored per context descriptor; every method goes through the
 * shared KEY instance.
 */
class ScaleModeProperty extends PropertyKey<Integer> {

    // 0 corresponds to unlocked mode

    public static final ScaleModeProperty KEY = new ScaleModeProperty();

    public void setScaleMode(ContextDescriptor cd, int mode) {
        KEY.setValue(cd, mode);
    }

    /**
     * Unlike getScaleMode, an unset value gives false here, not unlocked.
     */
    public boolean isUnlockYMode(ContextDescriptor cd) {
        Integer value = KEY.getValue(cd);
        return value != null && value == 0;
    }

    public int getScaleMode(ContextDescriptor cd) {
        final Integer value = KEY.getValue(cd);
        return value != null ? value : 0;
    }
}
