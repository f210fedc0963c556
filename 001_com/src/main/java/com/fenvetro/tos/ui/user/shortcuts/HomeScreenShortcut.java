/*
 * Dispatcher for the home screen. Its map holds only the home action from
 * HomeScreenShortcutHelper, and previews go to the given main detached frame instead of the active
 * frame's tab control.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.MainDetachedFrame;

public class HomeScreenShortcut extends AbstractShortcuts {
    private final MainDetachedFrame previewComponent;

    private HomeScreenShortcut(ContextDescriptor globalCd, MainDetachedFrame previewComponent) {
        super(globalCd, HomeScreenShortcutHelper.createActions(globalCd));
        this.previewComponent = previewComponent;
    }

    public static void init(ContextDescriptor globalCd, MainDetachedFrame previewComponent) {
        register(new HomeScreenShortcut(globalCd, previewComponent));
    }

    @Override
    protected void showMainTabPreview(ShortcutMap shortcutMap, ShortcutKey shortcutKey) {
        ContextDescriptor activeCd = getActiveCd();
        // A preview still needs an active frame, though its context is not used past this check.
        if (activeCd == null) return;

        previewComponent.showPreview(shortcutMap, shortcutKey);
    }
}
