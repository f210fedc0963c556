/*
 * Builds the home-screen shortcut map: one TABBING_HOME action that clicks the context's
 * HomeScreenButton, with a preview hint anchored to the button's visible rectangle.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.frame.topbar.HomeScreenButton;

import java.awt.Rectangle;

public class HomeScreenShortcutHelper {
    private HomeScreenShortcutHelper() {
        // utility class
    }

    public static ShortcutMap createActions(final ContextDescriptor cd) {
        // The map holds just the single action made by create.
        ShortcutMap global = new ShortcutMap();

        global.add(
            create(cd)
        );

        return global;
    }

    public static ShortcutAction create(final ContextDescriptor cd) {
        return new ShortcutAction() {
            @Override
            public ShortcutId getShortcutId() {
                return ShortcutId.TABBING_HOME;
            }

            @Override
            public void onShortcut(ShortcutKey shortcutKey) {
                // The button is looked up on each trigger, so the current one is clicked. Unlike
                // getShortcutHint, there is no null check here.
                HomeScreenButton.KEY.getValue(cd).doClick();
            }

            @Override
            public ShortcutHint getShortcutHint() {
                // A null context or a missing button gives no hint, so ShortcutsPreview skips this
                // action.
                if (cd == null) return null;
                final HomeScreenButton button = HomeScreenButton.KEY.getValue(cd);
                if (button == null) return null;

                return new ShortcutHint(button) {
                    @Override
                    protected Rectangle getRectangle() {
                        // The visible rectangle is in the button's own coordinates, matching the
                        // hint's position after ShortcutsPreview moves it to the button's origin.
                        return button.getVisibleRect();
                    }
                };
            }
        };
    }
}
