/*
 * Computes the pixel widths of every column list in a grouped position statement and reloads those
 * lists when the account, user or subgroup properties change. The available width is split into a
 * row of fixed-width icons, three resizable sections (symbol, middle, common) and a menu slot at
 * the right. The sections are split by ratios, and the columns inside the middle and common
 * sections are split by their own ratios. Totals lists take the common widths, subtotal lists add
 * each acceptor's middle widths in front, labeled lists put the symbol width first, and balance
 * and selected lists copy those. Ratios are loaded lazily from configuration or computed as
 * defaults. User resizes rewrite the ratios and recompute only from the affected index on.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.PositionsSubgroupProperties;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.MarginColumn;
import com.fenvetro.tos.ui.user.pstate.PLLayout;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory.TosCachedColumnList;
import com.fenvetro.tos.ui.user.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * <p>This class calculates sections, columns and their default weights in the Grouping Position Statement.
 * The column lists are converted to the internal cached representation.</p>
 *
 * <p>This class is the receiver of notifications to recalculate everything when necessary.</p>
 */
public class GroupingPositionStatementSizeModel implements PropertyListener, LAFAware, Configurable {

    /**
     * Icon columns shown in the icon strip; each one gets iconWidth pixels and is never resized by
     * ratios.
     */
    @NonNls private static final String ICON_COLUMNS = "ORDER_SIDE,ALERTS,CCR_STRATEGY,AUTOTRADE";

    /**
     * Identity keys passed to loadCachedColumnList; header-type lists share one key and
     * balance-type lists (icons, balance, selected) the other, alongside the matching column set.
     */
    private static final Object HEADER_COLUMNS_CACHE_KEY = new Object();
    private static final Object BALANCE_COLUMNS_CACHE_KEY = new Object();

    // default ratios when section sizes are not stored in configuration
    // in the order symbol - middle columns - common columns
    private static final double DEFAULT_COMMON_SECTION_RATIO = 0.32;
    /**
     * The middle section is not listed because it receives whatever remains: 1 - 0.15 - 0.32 =
     * 0.53.
     */
    private static final double DEFAULT_SYMBOL_SECTION_RATIO = 0.15;

    // in font-size units
    private static final float ICON_WIDTH_FS = 2;
    /**
     * A column may not shrink below two font-size units; the symbol section keeps at least twelve.
     */
    private static final float MIN_COLUMN_WIDTH_FS = 2;
    private static final float MIN_SYMBOL_WIDTH_FS = 12;

    @NonNls private static final String BALANCE_DESCRIPTION = "BALANCE_DESCRIPTION";
    @NonNls private static final String LABEL = "LABEL";
    @NonNls private static final String QTY = "QTY";

    /**
     * Fixed leading column of every balance list, placed before the acceptor's optional columns.
     */
    private static final List<String> BALANCE_FIXED_COLUMNS = Collections.singletonList(BALANCE_DESCRIPTION);

    /**
     * Fixed leading column of every labeled list; it takes the symbol section width in
     * recalculateForLabeledList.
     */
    private static final List<String> HEADERS_FIXED_COLUMNS = Collections.singletonList(LABEL);

    /**
     * Child name under which this model is registered with ConfigurationPoint, and the names of
     * the preference entries holding section, common-column and per-acceptor middle-column ratios.
     */
    private static final String CONFIG_NAME = "GROUPING_POS_STMT_SIZE_MODEL";
    private static final String SECTION_RATIOS_CONFIG_NAME = "SECTION_RATIOS";
    private static final String MIDDLE_RATIOS_CONFIG_NAME = "MIDDLE_COLUMN_RATIOS";
    private static final String COMMON_RATIOS_CONFIG_NAME = "COMMON_COLUMN_RATIOS";
    private static final String RATIOS_CONFIG_NAME = "RATIOS";

    private final ContextDescriptor cd;
    private final PositionAcceptorEncoder acceptorEncoder = new PositionAcceptorEncoder();

    private final TosCachedColumnList totalsColumnList = TosColumnListFactory.createCachedList();
    private final TosCachedColumnList fxTotalsColumnList = TosColumnListFactory.createCachedList();

    /**
     * Lists keyed by acceptor are created on first request through getOrCreateList, and
     * recalculate visits only the acceptors already present.
     */
    private final Map<PositionAcceptor, TosCachedColumnList> subtotalLists = new HashMap<>();
    private final Map<PositionAcceptor, TosCachedColumnList> labeledLists = new HashMap<>();

    private final TosCachedColumnList iconsColumnList = TosColumnListFactory.createCachedList();
    private final Map<PositionAcceptor, TosCachedColumnList> balanceLists = new HashMap<>();
    private final Map<PositionAcceptor, TosCachedColumnList> selectedLists = new HashMap<>();

    /**
     * availableWidth is set from outside, while sectionsWidth is derived as availableWidth minus
     * the icon strip and the menu slot.
     */
    private int availableWidth;
    private int iconsWidth;
    private int sectionsWidth;
    private int menuWidth;

    // contain ratios of sections/columns relative to their section width defined by ratios

    // order of widths: symbol column - middle section - common section
    private double[] sectionRatios;
    private double[] commonColumnRatios;
    private final Map<PositionAcceptor, double[]> middleColumnRatios = new HashMap<>();

    /**
     * Pixel widths produced from the ratios; the middle widths are kept per acceptor because each
     * acceptor can show a different number of middle columns.
     */
    private int[] sectionWidths;

    private int[] commonColumnWidths;
    private final Map<PositionAcceptor, int[]> middleColumnWidths = new HashMap<>();

    /**
     * Pixel sizes converted from the font-size constants in updateFromLAF, so they follow the
     * current look-and-feel scale.
     */
    private int iconWidth;
    private int minColumnWidth;
    private int minSymbolWidth;

    /**
     * Serialized column lists from the last update; comparing them with the new ones tells whether
     * saved or default ratios must be reset.
     */
    private String lastTotalsColumnListConfig;
    private String lastFxTotalsColumnListConfig;
    private final Map<PositionAcceptor, String> lastSubtotalsListConfig = new HashMap<>();

    /**
     * Largest middle column count over all subtotal lists; it sets the minimum middle section
     * width so that every acceptor's middle columns can fit.
     */
    private int maxMiddleColumnCount;

    /**
     * Stays null until loadConfiguration runs, and in that case every ratio getter falls back to
     * defaults.
     */
    private Preferences configuration;

    public GroupingPositionStatementSizeModel(ContextDescriptor cd, JComponent owner) {
        this.cd = cd;
        // Pixel sizes must exist before the first column load, because updateColumnList ends with
        // a full recalculation that uses them.
        updateFromLAF(LAFUtil.getCurrent(owner));
        updateColumnList();

        // Each of these three properties makes propertyFired reload all column lists.
        cd.addListener(CurrentAccountProperty.KEY, this);
        cd.addListener(UserProperties.KEY, this);
        cd.addListener(PositionsSubgroupProperties.KEY, this);

        ConfigurationPoint.registerUniqChildComponent(cd, this, CONFIG_NAME);
    }

    /**
     * The order of steps matters: iconsWidth feeds sectionsWidth, totals widths are copied into
     * subtotal lists, subtotal widths into labeled and selected lists, and labeled widths into
     * balance lists.
     */
    private void recalculate(ResizeScope scope) {
        recalculateForIconsList();
        if (scope.isSectionsAffected()) {
            // The sections take what the icons and the menu leave, e.g. 1000 available, 4 icons of
            // 20 and a menu of 10 give 910 for the three sections.
            sectionsWidth = availableWidth - iconsWidth - menuWidth;
            sectionWidths = distributeWidth(sectionsWidth, getSectionRatios(), this::getMinSectionWidth, scope.getSectionsAffectedFrom());
        }
        // Labeled, balance and selected lists take no scope: they only copy widths already
        // computed, so they are refreshed on every pass.
        recalculateForTotalsList(scope);
        subtotalLists.keySet().forEach(acceptor -> recalculateForSubtotalList(acceptor, scope));
        labeledLists.keySet().forEach(this::recalculateForLabeledList);
        balanceLists.keySet().forEach(this::recalculateForBalanceList);
        selectedLists.keySet().forEach(this::recalculateForSelectedList);
    }

    /**
     * Skipping an unchanged width avoids a full recalculation on repeated layout passes.
     */
    public void setAvailableWidth(int newWidth) {
        if (newWidth == availableWidth)
            return;
        availableWidth = newWidth;
        recalculate(ResizeScope.ALL);
    }

    /**
     * Updates column ratios, after user manually changed a column width.
     */
    public void columnResizedByUser(PositionAcceptor acceptor, int columnIndex, int delta) {
        // Columns of a labeled list are ordered as symbol, middle columns, common columns, then
        // the trailing menu slot.
        if (delta == 0)
            return;
        ColumnList balanceList = labeledLists.get(acceptor);
        if (acceptor == null)
            return;

        // Index of the last middle column; e.g. 4 middle and 3 common columns make a labeled list
        // of 1+4+3+1 = 9, so this is 9-3-2 = 4.
        int lastMiddleColumnIndex = balanceList.size() - getCommonColumnCount() - 2;
        // Dragging the symbol column's edge moves the border between the symbol and middle
        // sections.
        if (columnIndex == 0) {
            sectionResized(0, delta);
        } else if (columnIndex < lastMiddleColumnIndex) {
            // Labeled index 2 maps to middle column 1, because index 0 is the symbol column.
            middleColumnResized(acceptor, columnIndex - 1, delta);
        } else if (columnIndex == lastMiddleColumnIndex) {
            // Dragging the last middle column moves the border between the middle and common
            // sections, so the middle section itself is resized.
            sectionResized(1, delta);
        } else {
            // With the example above, labeled index 6 maps to common column 6-4-1 = 1.
            commonColumnResized(columnIndex - lastMiddleColumnIndex - 1, delta);
        }
    }

    /**
     * Ratios are first rebuilt from the current pixel widths so that the delta applies to what the
     * user sees, including any minimum-width adjustments.
     */
    private void sectionResized(int sectionIndex, int delta) {
        sectionRatios = ratiosFromWidths(sectionWidths);
        updateRatiosOnColumnResize(getSectionRatios(), sectionIndex, delta, sectionsWidth);
        recalculate(ResizeScope.section(sectionIndex));
    }

    /**
     * Only the middle ratios of the acceptor whose list was dragged change, while every acceptor's
     * middle widths are recomputed from the same index.
     */
    private void middleColumnResized(PositionAcceptor acceptor, int index, int delta) {
        middleColumnRatios.put(acceptor, ratiosFromWidths(middleColumnWidths.get(acceptor)));
        updateRatiosOnColumnResize(getMiddleColumnRatios(acceptor), index, delta, getMiddleSectionWidth());
        recalculate(ResizeScope.middleColumn(index));
    }

    private void commonColumnResized(int index, int delta) {
        commonColumnRatios = ratiosFromWidths(commonColumnWidths);
        updateRatiosOnColumnResize(getCommonColumnRatios(), index, delta, getCommonSectionWidth());
        recalculate(ResizeScope.commonColumn(index));
    }

    /**
     * Changes ratios[index] by delta/totalWidth and rescales the entries to its right so that the
     * sum from index onward stays the same; entries to the left are untouched. Example: ratios
     * 0.2, 0.3, 0.5, index 0, delta 50, totalWidth 500 give a new ratio of 0.3 and a multiplier of
     * 0.7/0.8 = 0.875, so 0.3, 0.2625, 0.4375.
     */
    private static void updateRatiosOnColumnResize(double[] ratios, int index, int delta, int totalWidth) {
        if (index >= ratios.length - 1) {
            return; // ignore resize of the last (or non-existent) column
        }
        if (totalWidth == 0) {
            return; // avoid division by zero
        }
        // Sum of the column being resized and everything to its right, the share that may be moved
        // between them.
        double redistributedRatio = 0;
        for (int i = index; i < ratios.length; i++) {
            redistributedRatio += ratios[i];
        }
        double oldRatioOfColumn = ratios[index];
        // The clamp keeps the column between zero and taking the whole right-hand share, so no
        // neighbour can go negative.
        double newRatioOfColumn = max(0, min(redistributedRatio, ratios[index] + 1.0 * delta / totalWidth));
        double oldRatioSumToTheRight = redistributedRatio - oldRatioOfColumn;
        double newRatioSumToTheRight = redistributedRatio - newRatioOfColumn;
        // When the right-hand columns already sum to zero there is nothing to scale, and they stay
        // at zero.
        double multiplier = oldRatioSumToTheRight == 0 ? 0 : (newRatioSumToTheRight / oldRatioSumToTheRight);
        ratios[index] = newRatioOfColumn;
        for (int i = index + 1; i < ratios.length; i++) {
            ratios[i] *= multiplier;
        }
        // Pushes the sum of all ratios back to exactly 1 by adding the rounding error to the last
        // entry.
        ratios[ratios.length - 1] += 1 - Arrays.stream(ratios).sum(); // restore lost path subpixel for last entry
    }

    /**
     * Splits the total width by the given ratios and adjusts the resulting widths to respect
     * the minimal widths, starting from the given index.
     *
     * @param totalWidth the width to distribute
     * @param ratios the ratios of the widths
     * @param minWidth the minimal widths for indexes
     * @param adjustToMinWidthFromIndex the (inclusive) index to adjust from
     */
    private static int[] distributeWidth(int totalWidth, double[] ratios, IntFunction<Integer> minWidth, int adjustToMinWidthFromIndex) {
        int[] widths = widthsFromRatios(ratios, totalWidth);
        adjustWidthsToRespectMinWidths(widths, minWidth, adjustToMinWidthFromIndex);
        return widths;
    }

    /**
     * Raises widths below their minimum and takes the extra from the other columns in proportion
     * to their width above minimum; only indexes from fromIndex on are changed, and the overall
     * sum is kept by correcting the last entry.
     */
    private static void adjustWidthsToRespectMinWidths(int[] widths, IntFunction<Integer> minWidth, int fromIndex) {
        int totalWidth = Arrays.stream(widths).sum();
        // A zero or negative total means no real width is available yet, and the widths are left
        // as computed.
        if (totalWidth <= 0)
            return;

        Set<Integer> columnsToGrow = new HashSet<>();
        for (int i = fromIndex; i < widths.length; i++){
            if (widths[i] < minWidth.apply(i)) {
                columnsToGrow.add(i);
            }
        }

        if (columnsToGrow.isEmpty()) {
            return; // all widths are OK
        }

        // Sums cover only the adjustable range from fromIndex, so the columns to the left keep
        // their width.
        int minWidthSum = 0;
        int widthSum = 0;
        for (int i = fromIndex; i < widths.length; i++) {
            minWidthSum += minWidth.apply(i);
            widthSum += widths[i];
        }

        // Example: adjustable widths 10 and 20 with minimums 30 and 30 give a minimum sum of 60
        // over a width of 30, so each becomes 30/60*30 = 15.
        if (minWidthSum > widthSum) { // too large min costs - distribute by min cost proportion
            for (int i = fromIndex; i < widths.length; i++) {
                widths[i] = (int) Math.round(1.0 * minWidth.apply(i) / minWidthSum * widthSum);
            }
            // now distribute the lost sub-pixel
            widths[widths.length - 1] += totalWidth - Arrays.stream(widths).sum();
        } else { // move down from above
            // Example: widths 5, 45, 50 with minimums 10 each; column 0 grows to 10, the others
            // had 35+40 = 75 above minimum but only 100-30 = 70 is left, so multiplier 70/75 makes
            // them 43 and 47.
            columnsToGrow.forEach(i -> widths[i] = minWidth.apply(i));
            // decrease other-adjusted column widths
            Set<Integer> otherColumns = new HashSet<>();
            for (int i = fromIndex; i < widths.length; i++) {
                if (!columnsToGrow.contains(i)) {
                    otherColumns.add(i);
                }
            }

            // Every column outside columnsToGrow is at or above its minimum here, and the
            // multiplier is not negative, so scaling keeps each of them at or above its minimum.
            int actualWidthAboveMin = otherColumns.stream().mapToInt(i -> widths[i] - minWidth.apply(i)).sum();
            int requiredWidthAboveMin = widthSum - minWidthSum;
            double multiplier = actualWidthAboveMin == 0 ? 0 : 1.0 * requiredWidthAboveMin / actualWidthAboveMin;
            otherColumns.forEach(i -> {
                int min = minWidth.apply(i);
                widths[i] = (int) Math.round(min + (widths[i] - min) * multiplier);
            });
            // Rounding may lose or add a pixel; the last column absorbs the difference so the
            // widths add up to the original total.
            widths[widths.length - 1] += totalWidth - Arrays.stream(widths).sum();
        }
    }

    /**
     * Example: three ratios of 1/3 over 100 pixels round to 33 each, and the last column receives
     * the missing pixel to make 34.
     */
    private static int[] widthsFromRatios(double[] ratios, int totalWidth) {
        int[] result = new int[ratios.length];
        if (ratios.length == 0)
            return result;
        for (int i = 0; i < result.length; i++) {
            result[i] = (int) Math.round(ratios[i] * totalWidth);
        }
        // restore lost path subpixel for last entry
        result[result.length - 1] += totalWidth - Arrays.stream(result).sum();
        return result;
    }

    /**
     * Needs at least one width, because the final correction writes to the last entry. Example:
     * 100 and 300 give 0.25 and 0.75; all-zero widths give zeros with 1 on the last entry.
     */
    private static double[] ratiosFromWidths(int[] widths) {
        int totalWidth = Arrays.stream(widths).sum();
        double[] ratios = new double[widths.length];
        for (int i = 0; i < ratios.length; i++) {
            ratios[i] = totalWidth == 0 ? 0 : (1.0 * widths[i] / totalWidth);
        }
        // restore lost path sub-pixel for last entry
        ratios[ratios.length - 1] += 1 - Arrays.stream(ratios).sum();
        return ratios;
    }

    /**
     * Icons are never scaled by ratios; e.g. 4 icons of 20 pixels make an icon strip of 80.
     */
    private void recalculateForIconsList() {
        int count = iconsColumnList.size();
        int[] widths = new int[count];
        Arrays.fill(widths, iconWidth);
        iconsWidth = count * iconWidth;
        iconsColumnList.setColumnWidths(widths);
    }

    /**
     * Totals lists hold the common columns followed by one trailing slot that always gets
     * menuWidth.
     */
    private void recalculateForTotalsList(ResizeScope scope) {
        if (scope.isCommonColumnsAffected()) {
            // Common widths are recomputed only when the scope includes them; otherwise the
            // earlier widths are reused.
            commonColumnWidths = distributeWidth(getCommonSectionWidth(), getCommonColumnRatios(), i -> minColumnWidth, scope.getCommonColumnsAffectedFrom());
        }
        // The array is sized to the smaller of the two totals lists, and both the regular and
        // forex lists get the same widths.
        int[] widths = new int[getCommonColumnCount() + 1];
        System.arraycopy(commonColumnWidths, 0, widths, 0, commonColumnWidths.length);
        widths[widths.length - 1] = menuWidth;
        totalsColumnList.setColumnWidths(widths);
        fxTotalsColumnList.setColumnWidths(widths);
    }

    /**
     * A subtotal list consists of the acceptor's middle columns followed by the same columns as
     * the totals list, including the trailing slot.
     */
    private void recalculateForSubtotalList(PositionAcceptor acceptor, ResizeScope scope) {
        TosColumnList columnList = subtotalLists.get(acceptor);
        if (columnList == null)
            return;
        int[] widths = new int[columnList.size()];
        if (scope.isMiddleColumnsAffected()) {
            // Every acceptor's middle columns are spread over the one shared middle section width.
            int[] middleWidths = distributeWidth(getMiddleSectionWidth(), getMiddleColumnRatios(acceptor), i -> minColumnWidth, scope.getMiddleColumnsAffectedFrom());
            middleColumnWidths.put(acceptor, middleWidths);
        }
        int middleColumnCount = getMiddleColumnCount(acceptor);
        // Requires middle widths for this acceptor, which exist once a recalculation with middle
        // columns in scope has run for it.
        System.arraycopy(middleColumnWidths.get(acceptor), 0, widths, 0, middleColumnCount);
        // Remaining positions copy the totals widths one by one, so the common columns line up
        // vertically with the totals row.
        for (int i = 0; i < widths.length - middleColumnCount; i++) {
            widths[middleColumnCount + i] = totalsColumnList.getColumnWidth(i);
        }
        columnList.setColumnWidths(widths);
    }

    /**
     * Labeled lists are one column wider than the subtotal list: the label column takes the symbol
     * section width, and the rest copy the subtotal widths shifted by one.
     */
    private void recalculateForLabeledList(PositionAcceptor acceptor) {
        TosCachedColumnList value = labeledLists.get(acceptor);
        if (value == null)
            return;
        TosColumnList example = getOrCreateList(subtotalLists, acceptor);
        int[] widths = new int[value.size()];
        widths[0] = getSymbolSectionWidth();
        for (int i = 0; i < example.size(); i++) {
            widths[i + 1] = example.getColumnWidth(i);
        }
        value.setColumnWidths(widths);
    }

    /**
     * Balance lists copy the labeled list width by width, up to the shorter of the two lists;
     * extra balance columns stay at zero.
     */
    private void recalculateForBalanceList(PositionAcceptor acceptor) {
        TosCachedColumnList value = balanceLists.get(acceptor);
        if (value == null)
            return;
        TosColumnList example = getOrCreateList(labeledLists, acceptor);
        int[] widths = new int[value.size()];
        for (int i = 0; i < widths.length && i < example.size(); i++) {
            widths[i] = example.getColumnWidth(i);
        }
        value.setColumnWidths(widths);
    }

    /**
     * Selected lists have no label column, so they copy the subtotal list position by position,
     * stopping at the shorter list.
     */
    private void recalculateForSelectedList(PositionAcceptor acceptor) {
        TosCachedColumnList value = selectedLists.get(acceptor);
        if (value == null)
            return;
        TosColumnList example = getOrCreateList(subtotalLists, acceptor);
        int[] widths = new int[value.size()];
        for (int i = 0; i < widths.length && i < example.size(); i++) {
            widths[i] = example.getColumnWidth(i);
        }
        value.setColumnWidths(widths);
    }

    /**
     * Subtracts the trailing menu slot; the smaller of the two totals lists is used so that one
     * set of common ratios fits both.
     */
    private int getCommonColumnCount() {
        return min(totalsColumnList.size(), fxTotalsColumnList.size()) - 1;
    }

    /**
     * Subtracts the common columns and the trailing arrow column; the acceptor must already have a
     * subtotal list.
     */
    private int getMiddleColumnCount(PositionAcceptor acceptor) {
        return subtotalLists.get(acceptor).size() - getCommonColumnCount() - 1;
    }

    /**
     * Minimums for the three sections; the common section needs room for all common columns at
     * minimum width, e.g. 5 columns of 16 pixels need 80.
     */
    private int getMinSectionWidth(int index) {
        switch (index) {
        case 0:
            return minSymbolWidth;
        case 1:
            return minColumnWidth * maxMiddleColumnCount;
        case 2:
            return minColumnWidth * getCommonColumnCount();
        default:
            throw new IllegalStateException();
        }
    }

    public int getIconsWidth() {
        return iconsWidth;
    }
    public int getSymbolSectionWidth() {
        return sectionWidths[0];
    }
    public int getMiddleSectionWidth() {
        return sectionWidths[1];
    }
    public int getCommonSectionWidth() {
        return sectionWidths[2];
    }
    public int getMenuWidth() {
        return menuWidth;
    }

    // ================ IMPLEMENTATION ================

    private String getColumns(PositionAcceptor acceptor, List<String> prefixColumns) {
        // Builds a comma-separated column spec in the order: prefix, optional columns, P/L layout
        // columns, margin columns when shown, then the arrow column.
        List<String> columns = new ArrayList<>(prefixColumns);
        String optColumns = getOptionalColumns(acceptor);
        // An acceptor with no optional columns still shows a quantity column.
        if (optColumns.isEmpty())
            optColumns = QTY;
        columns.addAll(Arrays.asList(optColumns.split(",")));

        // The forex flag of the acceptor chooses which P/L layout supplies the columns.
        String pllayoutColumns = PLLayout.getCurrent(cd, acceptor.isForex()).getColumns();
        columns.addAll(Arrays.asList(pllayoutColumns.split(",")));

        if (!needHideMarginColumns(cd)) {
            columns.addAll(Arrays.asList(MarginColumn.getCurrent(cd).getColumns().split(",")));
        }

        // The arrow column always comes last; it lines up with the menu slot of the totals list.
        columns.add("<arrow>");

        // Drops the columns the acceptor removes and empty names left by splitting empty or
        // doubled commas; e.g. prefix LABEL, no optional columns and layout A,B with margins
        // hidden give LABEL,QTY,A,B,<arrow>.
        return columns.stream()
            .filter(((Predicate<String>) acceptor::isColumnRemoved).negate())
            .filter(((Predicate<String>) String::isEmpty).negate())
            .collect(Collectors.joining(","));
    }

    private String getOptionalColumns(PositionAcceptor acceptor) {
        return acceptor.getOptionalColumns(cd);
    }

    /**
     * Margin columns are shown for three account kinds, checked through Util.
     */
    private static boolean needHideMarginColumns(ContextDescriptor cd) {
        // HIDE if active account is NOT tos or ngoms or totalWithTos
        return !Util.activeAccountIsTOS(cd) && !Util.activeAccountIsNgOms(cd) && !Util.activeAccountIsTotalWithTOS(cd);
    }

    public TosColumnList getIconsColumnList() {
        return iconsColumnList;
    }

    public TosColumnList getTotalsColumnList(boolean forex) {
        return forex ? fxTotalsColumnList : totalsColumnList;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Property changes are ignored while this context is not connected to the root system
        // context.
        if (!SystemContext.ROOT.isConnected(cd))
            return;

        // All three registered keys trigger the same full reload; the branches are kept separate
        // per key.
        if (key == UserProperties.KEY) {
            updateColumnList();
        } else if (key == PositionsSubgroupProperties.KEY) {
            updateColumnList();
        } else if (key == CurrentAccountProperty.KEY) {
            updateColumnList();
        }
    }

    public TosColumnList getColumnList(PositionAcceptor acceptor, boolean withLabel) {
        return withLabel ? getOrCreateList(labeledLists, acceptor) : getOrCreateList(subtotalLists, acceptor);
    }

    public TosColumnList getBalanceColumnList(PositionAcceptor acceptor) {
        return getOrCreateList(balanceLists, acceptor);
    }

    public TosColumnList getSelectedColumnList(PositionAcceptor acceptor) {
        // A null acceptor is served with the equities list.
        if (acceptor == null) {
            acceptor = InstrumentTypeAcceptor.EQUITIES;
        }
        return getOrCreateList(selectedLists, acceptor);
    }

    /**
     * The new empty list is registered first so that updateColumnList(acceptor) finds it in the
     * map, loads its columns and includes it in the recalculation.
     */
    private TosColumnList getOrCreateList(Map<PositionAcceptor, TosCachedColumnList> from, PositionAcceptor acceptor) {
        TosCachedColumnList list = from.get(acceptor);
        if (list == null) {
            list = TosColumnListFactory.createCachedList();
            from.put(acceptor, list);
            updateColumnList(acceptor);
            list = from.get(acceptor);
        }
        return list;
    }

    /**
     * Loads every list before resetting ratios, because the change checks compare the freshly
     * loaded lists, and the max middle count must be current before recalculate uses it for the
     * minimum section width.
     */
    public void updateColumnList() {
        updateIconsColumns();
        updateTotalsColumns();
        subtotalLists.forEach(this::updateSubtotalsList);
        labeledLists.forEach(this::updateLabeledList);
        balanceLists.forEach(this::updateBalanceList);
        selectedLists.forEach(this::updateSelectedList);
        resetRatiosIfCommonColumnsChanged();
        subtotalLists.keySet().forEach(this::resetRatiosIfMiddleColumnsChanged);
        updateMaxMiddleColumnCount();
        recalculate(ResizeScope.ALL);
    }

    /**
     * Same sequence as the full update, but only the lists belonging to one acceptor are reloaded;
     * icons and totals are always reloaded because subtotal widths depend on them.
     */
    public void updateColumnList(PositionAcceptor acceptor) {
        updateIconsColumns();
        updateTotalsColumns();
        TosCachedColumnList subtotalsList = subtotalLists.get(acceptor);
        if (subtotalsList != null) {
            updateSubtotalsList(acceptor, subtotalsList);
        }
        TosCachedColumnList labeledList = labeledLists.get(acceptor);
        if (labeledList != null) {
            updateLabeledList(acceptor, labeledList);
        }
        TosCachedColumnList balanceList = balanceLists.get(acceptor);
        if (balanceList != null) {
            updateBalanceList(acceptor, balanceList);
        }
        TosCachedColumnList selectedList = selectedLists.get(acceptor);
        if (selectedList != null) {
            updateSelectedList(acceptor, selectedList);
        }
        resetRatiosIfCommonColumnsChanged();
        resetRatiosIfMiddleColumnsChanged(acceptor);
        updateMaxMiddleColumnCount();
        recalculate(ResizeScope.ALL);
    }

    private void updateSelectedList(PositionAcceptor acceptor, TosCachedColumnList selectedList) {
        // Selected lists use the balance column set but have no fixed leading column.
        selectedList.loadCachedColumnList(BALANCE_COLUMNS_CACHE_KEY, GroupingBalanceEntityColumn.getColumns(), getColumns(acceptor, Collections.emptyList()), true);
    }

    /**
     * The final flag passed here and for selected lists is true, while header-type lists pass
     * false.
     */
    private void updateBalanceList(PositionAcceptor acceptor, TosCachedColumnList balanceList) {
        balanceList.loadCachedColumnList(
            BALANCE_COLUMNS_CACHE_KEY, GroupingBalanceEntityColumn.getColumns(),
            getColumns(acceptor, BALANCE_FIXED_COLUMNS),
            true);
    }

    /**
     * Labeled and subtotal lists share the header column set and differ only by the leading label
     * column.
     */
    private void updateLabeledList(PositionAcceptor acceptor, TosCachedColumnList labeledList) {
        labeledList.loadCachedColumnList(
            HEADER_COLUMNS_CACHE_KEY, GroupingPositionHeaderEntityColumn.getColumns(),
            getColumns(acceptor, HEADERS_FIXED_COLUMNS),
            false);
    }

    private void updateSubtotalsList(PositionAcceptor acceptor, TosCachedColumnList subtotalsList) {
        subtotalsList.loadCachedColumnList(
            HEADER_COLUMNS_CACHE_KEY, GroupingPositionHeaderEntityColumn.getColumns(),
            getColumns(acceptor, Collections.emptyList()),
            false);
    }

    private void updateTotalsColumns() {
        // The margin suffix carries its own leading comma, so hidden margins leave no empty entry.
        String marginColumns = needHideMarginColumns(cd) ? "" : "," +MarginColumn.getCurrent(cd).getColumns();
        // Trailing placeholder column that receives menuWidth in recalculateForTotalsList.
        String emptyColumn = ",<empty>";
        totalsColumnList.loadCachedColumnList(
            HEADER_COLUMNS_CACHE_KEY, GroupingPositionHeaderEntityColumn.getColumns(),
            PLLayout.getCurrent(cd, false).getColumns() + marginColumns + emptyColumn,
            false);
        fxTotalsColumnList.loadCachedColumnList(
            HEADER_COLUMNS_CACHE_KEY, GroupingPositionHeaderEntityColumn.getColumns(),
            PLLayout.getCurrent(cd, true).getColumns() + marginColumns + emptyColumn,
            false);
    }

    /**
     * The icon strip always loads the same fixed column spec.
     */
    private void updateIconsColumns() {
        iconsColumnList.loadCachedColumnList(BALANCE_COLUMNS_CACHE_KEY, GroupingBalanceEntityColumn.getColumns(), ICON_COLUMNS, false);
    }

    /**
     * Saved or default middle ratios are replaced with defaults only when a previously seen column
     * list differs from the new one, since the old ratios would not match the new columns.
     */
    private void resetRatiosIfMiddleColumnsChanged(PositionAcceptor acceptor) {
        TosCachedColumnList list = subtotalLists.get(acceptor);
        if (list == null)
            return;
        String newSubtotalsListConfig = list.storeColumnList();
        // On first sight the stored value is null and no reset happens, so ratios loaded from
        // configuration survive the initial load.
        if (changedFromNonNull(lastSubtotalsListConfig.get(acceptor), newSubtotalsListConfig)) {
            middleColumnRatios.put(acceptor, calculateDefaultMiddleColumnRatios(acceptor));
        }
        lastSubtotalsListConfig.put(acceptor, newSubtotalsListConfig);
    }

    /**
     * A change in either totals list resets the common ratios, because both lists share them.
     */
    private void resetRatiosIfCommonColumnsChanged() {
        String newFxTotalsColumnListConfig = fxTotalsColumnList.storeColumnList();
        String newTotalsColumnListConfig = totalsColumnList.storeColumnList();
        if (changedFromNonNull(lastTotalsColumnListConfig, newTotalsColumnListConfig) ||
            changedFromNonNull(lastFxTotalsColumnListConfig, newFxTotalsColumnListConfig))
        {
            commonColumnRatios = calculateDefaultCommonColumnRatios();
        }
        lastTotalsColumnListConfig = newTotalsColumnListConfig;
        lastFxTotalsColumnListConfig = newFxTotalsColumnListConfig;
    }

    /**
     * True only for a real change; a first value (old null) does not count.
     */
    private static boolean changedFromNonNull(String oldValue, String newValue) {
        return oldValue != null && !oldValue.equals(newValue);
    }

    /**
     * With no subtotal lists the count is 0, so the middle section minimum is 0.
     */
    private void updateMaxMiddleColumnCount() {
        maxMiddleColumnCount = subtotalLists.keySet().stream()
            .mapToInt(GroupingPositionStatementSizeModel.this::getMiddleColumnCount)
            .max().orElse(0);
    }

    /**
     * Loaded lazily so that a configuration set after construction is honoured; loadConfiguration
     * clears the cache to force a reload.
     */
    private double[] getSectionRatios() {
        if (this.sectionRatios == null) {
            this.sectionRatios = getSectionRatiosFromConfig();
        }
        return sectionRatios;
    }

    private double[] getCommonColumnRatios() {
        if (this.commonColumnRatios == null) {
            this.commonColumnRatios = getCommonColumnRatiosFromConfig();
        }
        return commonColumnRatios;
    }

    private double[] getMiddleColumnRatios(PositionAcceptor acceptor) {
        // computeIfAbsent caches the result per acceptor, from configuration or defaults.
        return middleColumnRatios.computeIfAbsent(acceptor, this::getMiddleColumnRatiosFromConfig);
    }

    private double[] getSectionRatiosFromConfig() {
        if (configuration != null) {
            // Saved ratios are used only with the expected length; otherwise loadRatios yields
            // null and defaults are computed.
            double[] sectionRatios = loadRatios(configuration, SECTION_RATIOS_CONFIG_NAME, 3);
            if (sectionRatios != null) {
                return sectionRatios;
            }
        }
        return calculateDefaultSectionRatios();
    }

    private double[] getCommonColumnRatiosFromConfig() {
        if (configuration != null) {
            // A change in the number of common columns makes saved ratios of another length
            // unusable.
            double[] commonColumnRatios = loadRatios(configuration, COMMON_RATIOS_CONFIG_NAME, getCommonColumnCount());
            if (commonColumnRatios != null) {
                return commonColumnRatios;
            }
        }
        return calculateDefaultCommonColumnRatios();
    }

    private double[] getMiddleColumnRatiosFromConfig(PositionAcceptor acceptor) {
        if (configuration != null) {
            // Each acceptor's middle ratios sit under its own child node named by the encoded
            // acceptor.
            Preferences middleRatiosNode = configuration.node(MIDDLE_RATIOS_CONFIG_NAME);
            Preferences acceptorNode = middleRatiosNode.node(acceptorEncoder.encode(acceptor));
            double[] middleColumnRatios = loadRatios(acceptorNode, RATIOS_CONFIG_NAME, getMiddleColumnCount(acceptor));
            if (middleColumnRatios != null) {
                return middleColumnRatios;
            }
        }
        return calculateDefaultMiddleColumnRatios(acceptor);
    }

    /**
     * Defaults depend on the current sectionsWidth, because they are passed through the
     * minimum-width adjustment before being turned back into ratios. Example: 1000 pixels give
     * 150, 530 and 320.
     */
    private double[] calculateDefaultSectionRatios() {
        // calculate commensurate widths first and then return the widths as ratios
        double[] rawRatios = new double[3];
        // Clamps keep the two fixed ratios within 0..1 and their sum at most 1, so the middle
        // remainder cannot go negative.
        rawRatios[0] = max(0, min(1, DEFAULT_SYMBOL_SECTION_RATIO));
        rawRatios[2] = max(0, min(1 - rawRatios[0], DEFAULT_COMMON_SECTION_RATIO));
        rawRatios[1] = 1 - rawRatios[0] - rawRatios[2];
        int[] widths = distributeWidth(sectionsWidth, rawRatios, this::getMinSectionWidth, 0);
        return ratiosFromWidths(widths);
    }

    /**
     * Splits the common section evenly; e.g. 3 columns get 1/3 each, and 0 columns give an empty
     * array.
     */
    private double[] calculateDefaultCommonColumnRatios() {
        int count = getCommonColumnCount();
        double[] ratios = new double[count];
        if (count > 0) {
            Arrays.fill(ratios, 1.0 / count);
            ratios[count - 1] += 1 - Arrays.stream(ratios).sum(); // restore lost last digit sub-pixel after fill
        }
        return ratios;
    }

    /**
     * Weights the middle columns by their header column weight, e.g. weights 2, 1, 1 give 0.5,
     * 0.25, 0.25. Requires the acceptor's subtotal list to exist.
     */
    private double[] calculateDefaultMiddleColumnRatios(PositionAcceptor acceptor) {
        TosColumnList columnList = subtotalLists.get(acceptor);
        double[] ratios = new double[columnList.size() - getCommonColumnCount() - 1];
        if (ratios.length > 0) {
            double[] weights = new double[ratios.length];
            for (int i = 0; i < ratios.length; i++) {
                // The first entries of the subtotal list are the middle columns, so positions
                // 0..n-1 match the ratios.
                weights[i] = getDefaultColumnWeight(columnList.get(i));
            }
            double totalWeight = Arrays.stream(weights).sum();
            for (int i = 0; i < ratios.length; i++) {
                ratios[i] = weights[i] / totalWeight;
            }
            ratios[ratios.length - 1] += 1 - Arrays.stream(ratios).sum(); // restore lost last digit sub-pixel
        }
        return ratios;
    }

    /**
     * Columns that are not header columns weigh 1.
     */
    private static double getDefaultColumnWeight(EntityColumn<?> c) {
        if (c instanceof GroupingPositionHeaderEntityColumn) {
            return GroupingPositionHeaderEntityColumn.getWeight(c.getName());
        }
        return 1;
    }

    // ================ LAF ================

    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // A look-and-feel change alters the font scale, so pixel constants are recomputed and
        // every width is redistributed.
        updateFromLAF(laf);
        recalculate(ResizeScope.ALL);
    }

    private void updateFromLAF(SeahorseLookAndFeel laf) {
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        iconWidth = fontSizeResolver.convertFontSizeToPixels(ICON_WIDTH_FS);
        minSymbolWidth = fontSizeResolver.convertFontSizeToPixels(MIN_SYMBOL_WIDTH_FS);
        minColumnWidth = fontSizeResolver.convertFontSizeToPixels(MIN_COLUMN_WIDTH_FS);
        // The menu slot is one font-size unit wide.
        menuWidth = fontSizeResolver.convertFontSizeToPixels(1.0F);
    }

    // ================ CONFIGURATION LOAD/STORE ================

    @Override
    public void loadConfiguration(Preferences node) {
        // Clearing the cached ratios makes the lazy getters read them again from the new node
        // during the recalculation below.
        this.configuration = node;
        this.sectionRatios = null;
        this.commonColumnRatios = null;
        this.middleColumnRatios.clear();
        recalculate(ResizeScope.ALL);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Ratios never computed are still null and are stored as a null list.
        storeRatios(node, SECTION_RATIOS_CONFIG_NAME, sectionRatios);
        storeRatios(node, COMMON_RATIOS_CONFIG_NAME, commonColumnRatios);
        // Per-acceptor middle ratios go under a shared child node and one grandchild per encoded
        // acceptor, the same layout getMiddleColumnRatiosFromConfig reads.
        Preferences middleRatiosNode = node.node(MIDDLE_RATIOS_CONFIG_NAME);
        middleColumnRatios.forEach((acceptor, ratios) -> {
            Preferences acceptorNode = middleRatiosNode.node(acceptorEncoder.encode(acceptor));
            storeRatios(acceptorNode, RATIOS_CONFIG_NAME, ratios);
        });
    }

    /**
     * Converts the array to a boxed list stored through a list property.
     */
    private static void storeRatios(Preferences node, String name, double[] ratios) {
        List<Double> list = ratios == null ? null : Arrays.stream(ratios).boxed().collect(Collectors.toList());
        node.put(ratioListProperty(name), list);
    }

    /**
     * Missing entries or a length other than expectedLength return null, which callers treat as no
     * saved ratios.
     */
    private static double[] loadRatios(Preferences node, String name, int expectedLength) {
        List<Double> list = node.get(ratioListProperty(name));
        if (list != null && list.size() == expectedLength) {
            return list.stream().mapToDouble(Double::doubleValue).toArray();
        }
        return null;
    }

    /**
     * Ratio lists are stored as semicolon-separated double values with a null default.
     */
    private static Node<List<Double>> ratioListProperty(String name) {
        return Node.list(Node.ofDouble(name), null, ";");
    }

    /**
     * Loads a new LayoutPreferences node, dropping cached ratios so they are rebuilt from that
     * node.
     */
    public void reset() {
        loadConfiguration(new LayoutPreferences());
    }

    /**
     * Says which widths a resize must recompute: -1 marks a group as untouched, and any other
     * value is the first index whose width is recomputed and adjusted for minimum width.
     */
    private static class ResizeScope {

        private final int sectionsAffectedFrom;
        private final int middleColumnsAffectedFrom;
        private final int commonColumnsAffectedFrom;

        /**
         * Full recalculation of sections, middle and common columns from index 0.
         */
        public static final ResizeScope ALL = new ResizeScope(0, 0, 0);

        /**
         * Resizing section 0 or 1 moves the other section borders too, so all middle and common
         * columns are redistributed from index 0.
         */
        public static ResizeScope section(int index) {
            return new ResizeScope(index, index <= 1 ? 0 : -1, index <= 2 ? 0 : -1);
        }

        /**
         * Only the common columns from index on are redistributed; sections and middle columns
         * keep their widths.
         */
        public static ResizeScope commonColumn(int index) {
            return new ResizeScope(-1, -1, index);
        }

        /**
         * Only the middle columns from index on are redistributed, for every acceptor.
         */
        public static ResizeScope middleColumn(int index) {
            return new ResizeScope(-1, index, -1);
        }

        private ResizeScope(int sectionsAffectedFrom, int middleColumnsAffectedFrom, int commonColumnsAffectedFrom) {
            this.sectionsAffectedFrom = sectionsAffectedFrom;
            this.middleColumnsAffectedFrom = middleColumnsAffectedFrom;
            this.commonColumnsAffectedFrom = commonColumnsAffectedFrom;
        }

        public int getSectionsAffectedFrom() {
            return sectionsAffectedFrom;
        }
        public int getMiddleColumnsAffectedFrom() {
            return middleColumnsAffectedFrom;
        }
        public int getCommonColumnsAffectedFrom() {
            return commonColumnsAffectedFrom;
        }
        /**
         * Each group is recomputed only when its from-index is not -1.
         */
        public boolean isSectionsAffected() {
            return sectionsAffectedFrom != -1;
        }
        public boolean isMiddleColumnsAffected() {
            return middleColumnsAffectedFrom != -1;
        }
        public boolean isCommonColumnsAffected() {
            return commonColumnsAffectedFrom != -1;
        }
    }
}
