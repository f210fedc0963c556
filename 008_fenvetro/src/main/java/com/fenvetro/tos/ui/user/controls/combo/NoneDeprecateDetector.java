/*
 * A DeprecateDetector that reports no item as deprecated, so nodes built with it are never
 * disabled on that ground. It also holds the tooltip text that DeprecateViewStrategy.DISABLE shows
 * on deprecated nodes.
 */
package com.fenvetro.tos.ui.user.controls.combo;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.controls.combo.interfaces.DeprecateDetector;

public final class NoneDeprecateDetector implements DeprecateDetector {

    /**
     * Looked up once through the localizer when the class loads.
     */
    public static final String TOOLTIP = LocalizerHook.getString_u("clientbase.controls.combo.NoneDeprecateDetector.Tooltip", "deprecated");

    private static final NoneDeprecateDetector INSTANCE = new NoneDeprecateDetector();

    public static NoneDeprecateDetector create() { return INSTANCE; }

    private NoneDeprecateDetector() {
    }

    @Override
    public boolean isDeprecated(Object item) {
        return false;
    }
}
