package com.fenvetro.tos.ui.user.thinkscriptide;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.tabs.SeahorseTabbedPaneUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TabbedPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Tab pane UI for the IDE. Tabs wrap into runs as usual, but the last tab also leaves room for a
 * component at the right edge of the tab area.
 */
public class ThinkScriptIDETabbedPaneUI extends SeahorseTabbedPaneUI {

    /**
     * In font-size units, not pixels. It is converted on every use, so the reserved width scales
     * with the current font size.
     */
    private static final float RIGHT_COMPONENT_MIN_WIDTH = 9.6f;

    public ThinkScriptIDETabbedPaneUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected LayoutManager createLayoutManager() {
        return new ThinkScriptIDETabbedPaneLayout();
    }

    @Override
    protected TabbedPaneColorScheme resolveColorScheme(JComponent component) {
        // Uses the second top-navigation scheme instead of the default tabbed pane scheme,
        // resolved against the current look and feel on each call.
        ResourceGetter<TabbedPaneColorScheme> colorSchemeGetter = new SingleResourceGetter<>(
            laf -> laf.getColorScheme().getTopNavSecondTabbedPaneColorScheme());
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    protected class ThinkScriptIDETabbedPaneLayout extends SeahorseTabbedPaneUI.SeahorseTabbedPaneLayout {

        protected ThinkScriptIDETabbedPaneLayout() {
            ThinkScriptIDETabbedPaneUI.this.super();
        }

        @Override
        protected void calculateTabRects(int tabPlacement, int tabCount) {
            findHiddenTabs();
            Dimension size = tabPane.getSize();
            Insets insets = tabPane.getInsets();
            Insets tabAreaInsets = getTabAreaInsets(tabPlacement);
            int selectedIndex = tabPane.getSelectedIndex();
            // Only a default branch, so every tab placement gets the same horizontal layout.
            switch (tabPlacement) {
                default:

                    maxTabHeight = calculateMaxTabHeight(tabPlacement);

                    int tabRunX = insets.left + tabAreaInsets.left;
                    int tabRunY = insets.top + tabAreaInsets.top;
                    int widthAvailableForTabs =
                        size.width - (insets.right + tabAreaInsets.right);

                    tabRunOverlay = getTabRunOverlay(tabPlacement);

                    // Reset before the empty check, so a pane with no tabs reports zero runs and
                    // no selected run.
                    runCount = 0;
                    selectedRun = -1;

                    if (tabCount == 0) {
                        return;
                    }

                    partitionTabRuns(tabPlacement, tabRunX, tabRunY, widthAvailableForTabs);

                    // With one run, selectedRun keeps the value set while partitioning.
                    if (runCount > 1) {
                        normalizeTabRuns(tabPlacement, tabCount, tabRunX, widthAvailableForTabs);
                        selectedRun = getRunForTab(tabCount, selectedIndex);
                    }
                    // Rows are assigned after normalizing, so tabs moved between runs take the y
                    // of their final run.
                    calcYLocForTabs(tabPlacement, tabRunY, widthAvailableForTabs);
                    padSelectedTab(tabPlacement, selectedIndex);
                    break;
            }
        }

        /**
         * Walks runs from last to first. The last run gets tabRunY and each earlier run sits one
         * row lower. Example: maxTabHeight 24 and overlay 2 give rows at tabRunY, +22, +44.
         */
        private void calcYLocForTabs(int tabPlacement, int tabRunY, int widthAvailable) {
            int tabCount = tabPane.getTabCount();
            for (int i = runCount - 1; i >= 0; --i) {
                int start = tabRuns[i];
                // For the last run the successor wraps to tabRuns[0], which is 0, so that run ends
                // at tabCount - 1.
                int next = tabRuns[i == (runCount - 1) ? 0 : i + 1];
                int end = (next != 0 ? next : tabCount) - 1;
                for (int j = start; j <= end; ++j) {
                    Rectangle rect = rects[j];
                    rect.y = tabRunY;
                    rect.x += getTabRunIndent(tabPlacement, i);
                }
                if (shouldPadTabRun(tabPlacement, i)) {
                    padTabRun(tabPlacement, start, end, widthAvailable);
                }
                tabRunY += (maxTabHeight - tabRunOverlay);
            }
        }

        /**
         * Lays tabs out left to right and starts a new run at tabRunX when a tab overflows
         * widthAvailable. It also starts one when the last tab leaves less than the right
         * component's width before the pane edge.
         */
        private void partitionTabRuns(int tabPlacement, int tabRunX, int tabRunY, int widthAvailable) {
            int totalTabWidth = calcSingleRowTabAreaWidth(tabPlacement);
            Dimension size = tabPane.getSize();
            int tabCount = tabPane.getTabCount();
            FontMetrics metrics = getFontMetrics();
            int i;
            for (i = 0; i < tabCount; i++) {
                Rectangle rect = rects[i];
                if (i > 0) {
                    // Gap before each tab is the spare single-row width times a per-tab factor.
                    // Example: width 800, tabs 600, factor 0.01 gives (int)(199 * 0.01) = 1 pixel.
                    rect.x = rects[i - 1].x + rects[i - 1].width +
                        (int)((size.width - totalTabWidth - 1) * getHorizontalTabLeftPadding(i));
                } else {
                    // The first tab resets the run bookkeeping, so any earlier layout pass leaves
                    // no trace.
                    tabRuns[0] = 0;
                    runCount = 1;
                    maxTabWidth = 0;
                    rect.x = tabRunX;
                }
                rect.width = calculateTabWidth(tabPlacement, i, metrics);
                maxTabWidth = Math.max(maxTabWidth, rect.width);

                // Only the last tab checks this, and it measures against the full pane width, not
                // widthAvailable.
                boolean needSpaceForRightComponent = i > 0 && i == tabCount - 1 && size.width - (rect.x + rect.width) < getRightComponentMinWidth();

                // && binds before ||. A tab already at tabRunX never wraps for overflow,
                // but lack of room for the right component wraps in any case.
                if (rect.x != tabRunX && rect.x + rect.width > widthAvailable || needSpaceForRightComponent) {
                    // Grow before writing when every slot of tabRuns is in use.
                    if (runCount > (tabRuns.length - 1)) {
                        expandTabRunsArray();
                    }
                    tabRuns[runCount] = i;
                    runCount++;
                    rect.x = tabRunX;
                }

                rect.y = tabRunY;
                rect.height = maxTabHeight;

                // calculateTabRects overwrites this through getRunForTab when there is more than
                // one run.
                if (i == tabPane.getSelectedIndex()) {
                    selectedRun = runCount - 1;
                }
            }
        }

        protected void normalizeTabRuns(int tabPlacement, int tabCount,
                                        int start, int max) {
            // start is the x where every run begins; max is the right limit for tabs.
            int run = runCount - 1;
            boolean keepAdjusting = true;

            // At this point the tab runs are packed to fit as many tabs as
            // possible, which can leave the last run with a lot
            // of extra space. So we'll attempt to distribute this extra
            // space more evenly across the runs.
            //
            // Starting with the last run, determine whether the last tab in
            // the previous run would fit in this run if it were moved over
            // (the last run also keeps room for the right component).
            // If so, shift the tab and adjust the offsets of the run's tabs,
            // and keep trying with the previous run.
            while (keepAdjusting) {
                int last = lastTabInRun(tabCount, run);
                int prevLast = lastTabInRun(tabCount, run - 1);
                int end = rects[last].x + rects[last].width;
                // Room for the right component is added only when the receiving run is the last
                // one.
                int prevLastLen = rects[prevLast].width + (run == runCount - 1 ? getRightComponentMinWidth() : 0);
                if (max - end > prevLastLen) {
                    // Insert the last tab of the previous run to the start
                    // of this run, and adjust all rects.
                    tabRuns[run] = prevLast;
                    // Tabs in the changed run are repacked edge to edge, without the padding gaps
                    // that partitioning adds.
                    rects[prevLast].x = start;
                    for (int i = prevLast + 1; i <= last; i++) {
                        rects[i].x = rects[i - 1].x + rects[i - 1].width;
                    }
                } else if (run == runCount - 1) {
                    // We didn't shift the last tab, so further runs won't
                    // be affected. Stop normalizing.
                    keepAdjusting = false;
                }

                // run never drops below 1, so run - 1 stays a valid index. After run 1 the pass
                // restarts at the last run, and the loop ends only when the last run takes no more
                // tabs.
                if (run - 1 > 0) {
                    run = run - 1;
                } else {
                    run = runCount - 1;
                }
            }
        }

        private int getRightComponentMinWidth() {
            return getCurrentLaf().getFontSizeResolver().convertFontSizeToPixels(RIGHT_COMPONENT_MIN_WIDTH);
        }
    }
}
