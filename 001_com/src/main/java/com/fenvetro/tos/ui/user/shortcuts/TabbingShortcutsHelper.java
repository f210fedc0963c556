/*
 * Registers the desktop's global keyboard shortcuts: hide preview, go back to the previous layout,
 * step through or jump to the main tabs, and step through or jump to the sub-tabs of the selected
 * tab. Each action made by create resolves the desktop context only when it fires or when its hint
 * is asked for, so it always works on the tab control of the frame current at that moment. One int
 * index carries the request. Negative values are step codes, and non-negative values are positions
 * whose meaning depends on the topTab and subTab flags. Hints return the on-screen bounds of the
 * target tab.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.GotoPreviousLayout;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTabbedPane;

class TabbingShortcutsHelper {
    /**
     * Actions are added in this order; the two anonymous ones have no hint because they target no
     * single tab.
     */
    static void createGlobalActions(final ContextDescriptor globalCd, ShortcutMap global) {
        add(global, new ShortcutAction() {
            @Override
            public ShortcutId getShortcutId() {
                return ShortcutId.SHORTCUT_HIDE_PREVIEW;
            }

            @Override
            public void onShortcut(ShortcutKey shortcutKey) {
                GlobalShortcuts.hidePreview(globalCd);
            }

            @Override
            public ShortcutHint getShortcutHint() {
                return null;
            }
        });
        add(global, new ShortcutAction() {
            @Override
            public ShortcutId getShortcutId() {
                return ShortcutId.TABBING_BACK;
            }

            @Override
            public void onShortcut(ShortcutKey shortcutKey) {
                GotoPreviousLayout.getInstance().goBack();
            }

            @Override
            public ShortcutHint getShortcutHint() {
                return null;
            }
        });

        // These sentinel indices are read by onShortcut: -3 and -4 step the main tabs back and
        // forward, and -1 and -2 step the sub-tabs. Both flags are false, so these actions get no
        // hint.
        add(global, create(ShortcutId.TABBING_PREV, false, false, -3));
        add(global, create(ShortcutId.TABBING_NEXT, false, false, -4));
        add(global, create(ShortcutId.TABBING_PREV_SUB, false, false, -1));
        add(global, create(ShortcutId.TABBING_NEXT_SUB, false, false, -2));

        // tabIndex only advances when a tab is registered, so positions follow the visible tabs.
        // With the home tab allowed, MONITOR is 1 and HELP is 8; without it, MONITOR is 0 and HELP
        // is 7.
        int tabIndex = 0;
        if (UserPassportProperty.isAllowed(globalCd, FeaturePermission.SHOW_HOMESCREEN_TAB))
            add(global, create(ShortcutId.TABBING_HOME, true, false, tabIndex++));
        add(global, create(ShortcutId.TABBING_MONITOR, true, false, tabIndex++));
        add(global, create(ShortcutId.TABBING_TRADE, true, false, tabIndex++));
        add(global, create(ShortcutId.TABBING_ANALYZE, true, false, tabIndex++));
        add(global, create(ShortcutId.TABBING_SCAN, true, false, tabIndex++));
        add(global, create(ShortcutId.TABBING_MARKET_WATCH, true, false, tabIndex++));
        add(global, create(ShortcutId.TABBING_CHARTS, true, false, tabIndex++));
        add(global, create(ShortcutId.TABBING_TOOLS, true, false, tabIndex++));
        add(global, create(ShortcutId.TABBING_HELP, true, false, tabIndex));

        // Sub-tab positions are zero-based among the visible items of the selected CompoundTab, so
        // SUBTAB1 maps to 0 and SUBTAB9 to 8.
        add(global, create(ShortcutId.TABBING_SUBTAB1, false, true, 0));
        add(global, create(ShortcutId.TABBING_SUBTAB2, false, true, 1));
        add(global, create(ShortcutId.TABBING_SUBTAB3, false, true, 2));
        add(global, create(ShortcutId.TABBING_SUBTAB4, false, true, 3));
        add(global, create(ShortcutId.TABBING_SUBTAB5, false, true, 4));
        add(global, create(ShortcutId.TABBING_SUBTAB6, false, true, 5));
        add(global, create(ShortcutId.TABBING_SUBTAB7, false, true, 6));
        add(global, create(ShortcutId.TABBING_SUBTAB8, false, true, 7));
        add(global, create(ShortcutId.TABBING_SUBTAB9, false, true, 8));
    }

    static void add(ShortcutMap map, ShortcutAction action) {
        map.add(action);
    }

    /**
     * Builds an action from the captured arguments. topTab makes index a main-tab position, subTab
     * makes it a sub-tab position, and with neither flag index must be one of the negative step
     * codes.
     */
    static ShortcutAction create(final ShortcutId id, final boolean topTab, final boolean subTab, final int index) {
        return new ShortcutAction() {
            @Override
            public ShortcutId getShortcutId() {
                return id;
            }

            @Override
            public ShortcutHint getShortcutHint() {
                // The hint is recomputed on every request against the current desktop, so it
                // follows tab and selection changes.
                final ContextDescriptor cd = getDesktopCd();
                if (cd == null)
                    return null;

                if (topTab) {
                    final JTabbedPane layouts = DetachedFrame.getMainTabControl(cd);
                    if (layouts == null)
                        return null;
                    return new ShortcutHint(layouts) {
                        @Override
                        protected Rectangle getRectangle() {
                            // The bounds are read at paint time from the tab UI, so they stay
                            // right after a resize.
                            return layouts.getUI().getTabBounds(layouts, index);
                        }
                    };
                }
                if (subTab) {
                    JTabbedPane layouts = DetachedFrame.getMainTabControl(cd);
                    if (layouts == null)
                        return null;
                    Component selectedComponent = layouts.getSelectedComponent();
                    if (!(selectedComponent instanceof CompoundTab))
                        return null;
                    final CompoundTab tab = (CompoundTab) selectedComponent;
                    // A sub-tab shortcut gets no hint when its position does not exist. For
                    // example, SUBTAB9 (index 8) shows no hint on a tab with 5 items.
                    if (index >= tab.getItemCount())
                        return null;
                    return new ShortcutHint(selectedComponent) {
                        @Override
                        protected Rectangle getRectangle() {
                            return tab.getTabBounds(index);
                        }
                    };
                }
                return null;
            }

            @Override
            public void onShortcut(ShortcutKey shortcutKey) {
                ContextDescriptor cd = getDesktopCd();
                if (cd == null)
                    return;
                JTabbedPane layouts = DetachedFrame.getMainTabControl(cd);
                if (layouts == null) {
                    return;
                }
                // c is captured before any main-tab change; it is read again after the change on
                // the sub-tab path.
                Component c = layouts.getSelectedComponent();
                int oldSelectedIndex = layouts.getSelectedIndex();
                int selectedIndex = oldSelectedIndex;
                // For step codes the loop moves one tab at a time and wraps, repeating until it
                // reaches an enabled tab. For a direct jump it sets the index once. For sub-tab
                // actions the main index is left unchanged.
                do {
                    if (index == -3) {
                        selectedIndex--;
                    } else if (index == -4) {
                        selectedIndex++;
                    } else if (topTab) {
                        selectedIndex = index;
                    }
                    // Wrap example: with 5 tabs and tab 0 selected, PREV gives -1, which becomes
                    // 4; NEXT from 4 gives 5, which becomes 0.
                    if (selectedIndex < 0)
                        selectedIndex = layouts.getTabCount() - 1;
                    if (selectedIndex > layouts.getTabCount() - 1)
                        selectedIndex = 0;
                    // A direct jump to a disabled main tab keeps the old selection and leaves the
                    // loop, instead of hunting for another tab.
                    if (topTab && !layouts.isEnabledAt(selectedIndex)) {
                        selectedIndex = oldSelectedIndex;
                        break;
                    }
                } while (!layouts.isEnabledAt(selectedIndex));
                if (selectedIndex != oldSelectedIndex) {
                    layouts.setSelectedIndex(selectedIndex);
                }

                // Both sub-indices start at 0, so without a CompoundTab they stay equal and cannot
                // trigger the bring-to-front below.
                int oldSelectedSubIndex = 0, selectedSubIndex = 0;
                if (c instanceof CompoundTab) {
                    CompoundTab ssc = (CompoundTab) c;
                    oldSelectedSubIndex = ssc.getSelectedIndexVisible();
                    selectedSubIndex = oldSelectedSubIndex;
                    if (index == -1) {
                        ssc.selectPrevious();
                    } else if (index == -2) {
                        ssc.selectNext();
                    } else if (subTab) {
                        ssc.setSelectedIndexVisible(index);
                    }
                    // The selected component is read again because setSelectedIndex above may have
                    // switched to a different tab.
                    c = layouts.getSelectedComponent();
                    if (c instanceof CompoundTab) {
                        ssc = (CompoundTab) c;
                        selectedSubIndex = ssc.getSelectedIndexVisible();
                        // A direct sub-tab request past the last item stops here, without bringing
                        // the frame to front.
                        if (subTab && selectedSubIndex >= ssc.getItemCount())
                            return;
                        // Clamps into the item range. For example, with 3 items an index of 5
                        // becomes 2; with 0 items the result is max(0, -1) = 0.
                        selectedSubIndex = Math.max(0, Math.min(ssc.getItemCount() - 1, selectedSubIndex));
                        if (!topTab && selectedSubIndex != oldSelectedSubIndex) {
                            ssc.setSelectedIndexVisible(selectedSubIndex);
                        }
                    }
                }

                // The desktop frame is raised only when the main or sub selection actually
                // changed.
                if (selectedIndex != oldSelectedIndex || selectedSubIndex != oldSelectedSubIndex) {
                    Util.toFront((Component) DesktopUtils.DESKTOP_FRAME.getValue(cd));
                }
            }
        };
    }

    /**
     * Maps the active context to the context of its desktop frame, so the actions act on the
     * desktop's main tabs. Returns null when there is no active context.
     */
    private static ContextDescriptor getDesktopCd() {
        ContextDescriptor activeCd = AbstractShortcuts.getActiveCd();
        if (activeCd == null)
            return null;
        DetachedFrame desktopFrame = DesktopUtils.DESKTOP_FRAME.getValue(activeCd);
        return desktopFrame.getCd();
    }
}
