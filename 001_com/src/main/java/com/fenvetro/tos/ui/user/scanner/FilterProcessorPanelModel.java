/*
 * Holds the state behind one classic filter row: the chosen ScannerField, either a low/high range
 * (kept in LowHighEditorPanelModel) or a Call/Put choice for the option-type field, and the
 * current matches count. setFilterProcessor loads a FilterProcessor together with the sorted list
 * of selectable fields, and getFilterProcessor builds a new one from the current values. Internal
 * Listener events drive the panel, while the ClassicFilterListener and the remove consumer tell
 * outside code about user edits. The option type is stored in a processor as 0 for Call and 1 for
 * Put, with the same value for min and max.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.Histogram;
import com.fenvetro.tos.qdext.scanner.formula.FilterProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.ui.user.scanner.listeners.ClassicFilterListener;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Model for filter processor panel.
 */
public class FilterProcessorPanelModel {
    /**
     * getFilterProcessor compares against these exact localized strings, so optionType must be one
     * of them to be treated as Put.
     */
    private static final String CALL_ITEM = LocalizerHook.getString_u("userbase.scanner.FilterProcessorPanelModel.CallItem","Call");
    private static final String PUT_ITEM = LocalizerHook.getString_u("userbase.scanner.FilterProcessorPanelModel.PutItem","Put");

    private final FilterLabel filterLabel;

    private ScannerField scanField;

    private final LowHighEditorPanelModel lowHighEditorModel;

    /**
     * Stays null until it is set; a null value is stored as Call (0) by getFilterProcessor.
     */
    private String optionType;

    private int matchesCount;

    private final boolean isStockHacker;

    private final Consumer<FilterProcessorPanelModel> removeListener;

    private final ClassicFilterListener externalListener;

    /**
     * Null until setFilterProcessor runs, so the panel must not refresh its list before that.
     */
    private List<ScannerField> orderedFilterFields;

    /**
     * Each fire iterates a snapshot, so listeners may be added while an event is being delivered.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Constructs new model
     *
     * @param filterLabel - the filter label
     * @param removeListener - the remove listener
     * @param isStockHacker - the flag if the symbol type is stock-hacker
     * @param externalListener - the listener that provides callback to outer components
     */
    FilterProcessorPanelModel(FilterLabel filterLabel, Consumer<FilterProcessorPanelModel> removeListener,
        boolean isStockHacker, ClassicFilterListener externalListener)
    {
        this.filterLabel = filterLabel;
        this.isStockHacker = isStockHacker;
        this.removeListener = removeListener;
        this.externalListener = externalListener;
        lowHighEditorModel = new LowHighEditorPanelModel();
        // Low and high edits go straight to the outside listener; this model fires nothing of its
        // own for them.
        lowHighEditorModel.addLowHighChangeListener(externalListener::onLowHighValuesChange);
    }

    public LowHighEditorPanelModel getLowHighEditorModel() {
        return lowHighEditorModel;
    }

    /**
     * Sets a new scan field to update the model
     */
    public void setScanField(ScannerField scanField) {
        this.scanField = scanField;

        // The argument must not be null, because isOptionTypeField calls asQuote on it. An
        // option-type field is not given to the range model, which keeps its previous field.
        if (!isOptionTypeField()) {
            lowHighEditorModel.setScannerField(scanField);
        }
        fireScanFieldChanged();
    }

    public ScannerField getScanField() {
        return scanField;
    }

    public boolean isOptionTypeField() {
        return isOptionTypeField(scanField);
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
        // Notifies outside code on every call, even when the value has not changed.
        externalListener.onOptionTypeChange();
    }

    public String getOptionType() {
        return optionType;
    }

    /**
     * Updates the model's matches count value
     * @param matchesCount - the new matches count value which will be set
     */
    public void setMatchesCount(int matchesCount) {
        this.matchesCount = matchesCount;
        fireMatchesCountUpdated();
    }

    public int getMatchesCount() {
        return matchesCount;
    }

    public FilterLabel getFilterLabel() {
        return filterLabel;
    }

    public boolean isStockHacker() {
        return isStockHacker;
    }

    /**
     * Fills the model by the provided filter processor
     *
     * @param filterProcessor - the filter processor
     * @param supportedFilterFields - the supported filter fields
     */
    public void setFilterProcessor(FilterProcessor filterProcessor, List<ScannerField> supportedFilterFields) {
        ScannerField scanField = filterProcessor.getScannerField();
        // setScanField fires scanFieldChanged before the values are loaded; modelChanged is fired
        // last, after the values and the field list are all set.
        setScanField(scanField);
        if (isOptionTypeField()) {
            // A min value of exactly 0 means Call, and any other value means Put; for example, min
            // 1.0 gives Put.
            optionType = filterProcessor.getMinValue() == 0D ? CALL_ITEM : PUT_ITEM;
        } else {
            lowHighEditorModel.setLow(filterProcessor.getMinValue());
            lowHighEditorModel.setHigh(filterProcessor.getMaxValue());
        }
        orderedFilterFields = getSortedFields(supportedFilterFields);
        fireModelChanged();
    }

    /**
     * Creates a filter processor with current model's properties
     */
    protected FilterProcessor getFilterProcessor() {
        // Fails early with a named exception, because both branches below need the field.
        if (scanField == null)
            throw new NullPointerException("scanField");

        // the option type filter's data processing is hard-coded now
        if (isOptionTypeField()) {
            // Put gives 1 and anything else, including null, gives 0; min and max are equal, so
            // the filter matches a single value.
            double value = Objects.equals(optionType, PUT_ITEM) ? 1d : 0d;
            return new FilterProcessor(scanField, value, value);
        }

        return new FilterProcessor(scanField, lowHighEditorModel.getLow(), lowHighEditorModel.getHigh());
    }

    /**
     * Updates classic scanner field histogram for current filter
     *
     * @param histogram - the histogram to get matches count for current conditions
     */
    public void updateHistogram(Histogram histogram) {
        // Only the option-type path changes matchesCount here; for other fields the histogram is
        // passed to the view, and the range editor reports its count through its own callback.
        if (isOptionTypeField()) {
            processOptionTypeHistogram(histogram);
        } else {
            fireHistogramUpdated(histogram);
        }
    }

    /**
     * Updates the matches count from the option type histogram
     */
    private void processOptionTypeHistogram(Histogram histogram) {
        int hsize = histogram.size();
        // Sums the whole histogram and halves it with integer division; for example, a total of
        // 251 gives 125 matches.
        int total = histogram.getTotal(0, hsize);
        int matches = total / 2;
        setMatchesCount(matches);
    }

    /**
     * Removes current name-value pair
     */
    public void onRemoval() {
        removeListener.accept(this);
    }

    public void addModelListener(Listener listener) {
        listeners.add(listener);
    }

    private void fireScanFieldChanged() {
        listeners.forEach(Listener::scanFieldChanged);
    }

    private void fireModelChanged() {
        listeners.forEach(Listener::modelChanged);
    }

    private void fireHistogramUpdated(Histogram histogram) {
        listeners.forEach(l -> l.histogramUpdated(histogram));
    }

    private void fireMatchesCountUpdated() {
        listeners.forEach(l -> l.matchesCountUpdated());
    }

    public void fireScanFieldChangedByUser() {
        // Public so the panel can call it; the panel does so only for a field the user picked, not
        // for refreshes made in code.
        externalListener.onScanFieldChange(this);
    }

    /**
     * @return the fields list ordered by {@link ScannerField#getGuiName()} value
     * with letters ordered before non-letters
     */
    public List<ScannerField> getOrderedFilterFields() {
        return orderedFilterFields;
    }

    public String getCallItemString() {
        return CALL_ITEM;
    }

    public String getPutItemString() {
        return PUT_ITEM;
    }

    public static boolean isOptionTypeField(ScannerField scanField) {
        // asQuote is empty for non-quote fields, which gives false.
        Optional<ScannerField.QUOTE> quoteField = scanField.asQuote();
        return quoteField.isPresent() && quoteField.get() == ScannerField.QUOTE.OPTION_TYPE;
    }

    /**
     * Compares two strings lexicographically, ordering letters before non-letters.
     */
    public static int nonAlphaAfterAlpha(String value, String anotherString) {
        // Walks both strings one character at a time, and the first position where they differ
        // decides. If only one of the two characters is a letter, the letter sorts first;
        // otherwise the char codes decide, which is case-sensitive ('B' before 'a'). If one string
        // is a prefix of the other, the shorter one sorts first. For example, "Volume" against "52
        // week" gives -1 at the first character, and "abc" against "ab" gives 1.
        int len1 = value.length();
        int len2 = anotherString.length();
        int lim = Math.min(len1, len2);

        int k = 0;
        while (k < lim) {
            char c1 = value.charAt(k);
            char c2 = anotherString.charAt(k);
            if (Character.isAlphabetic(c1) && !Character.isAlphabetic(c2)) {
                return -1;
            }
            if (!Character.isAlphabetic(c1) && Character.isAlphabetic(c2)) {
                return 1;
            }
            if (c1 != c2) {
                return c1 - c2;
            }
            k++;
        }
        return len1 - len2;
    }

    /**
     * Returns the fields list ordered by {@link ScannerField#getGuiName()} value.
     */
    public static List<ScannerField> getSortedFields(List<ScannerField> fields) {
        // Returns a new list and leaves the argument as it was; the stream sort is stable, so
        // fields with equal names keep their input order.
        return fields.stream().sorted((o1, o2) -> nonAlphaAfterAlpha(o1.getGuiName(), o2.getGuiName()))
            .collect(Collectors.toList());
    }

    /**
     * Enum to represent filter labels
     */
    public enum FilterLabel {
        /**
         * orderIndex does not follow the declaration order: STOCK is 0, OPTION is 1 and
         * FUNDAMENTAL is 2.
         */
        OPTION(LocalizerHook.getString_u("userbase.scanner.FilterProcessorPanelModel.FilterLabel.Option","Option"), 1),
        STOCK(LocalizerHook.getString_u("userbase.scanner.FilterProcessorPanelModel.FilterLabel.Stock","Stock"), 0),
        FUNDAMENTAL(LocalizerHook.getString_u("userbase.scanner.FilterProcessorPanelModel.FilterLabel.Fundamental","Fundamental"), 2);

        private static final String FUNDAMENTAL_ABBR = LocalizerHook.getString_u("userbase.scanner.FilterProcessorPanelModel.FilterLabel.FundamentalAbbr","Fundam.");

        private final String label;
        private final int orderIndex;

        FilterLabel(String label, int orderIndex) {
            this.label = label;
            this.orderIndex = orderIndex;
        }

        public String getText() {
            return label;
        }

        public String getTextAbbreviated() {
            // Only FUNDAMENTAL has a short form; the other labels return their full text.
            if (this.equals(FUNDAMENTAL)) {
                return FUNDAMENTAL_ABBR;
            }
            return label;
        }

        public int getOrderIndex() {
            return orderIndex;
        }
    }

    public interface Listener {
        void scanFieldChanged();
        void modelChanged();
        void histogramUpdated(Histogram histogram);
        void matchesCountUpdated();
    }
}
