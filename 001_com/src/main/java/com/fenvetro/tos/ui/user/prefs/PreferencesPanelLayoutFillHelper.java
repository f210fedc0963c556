package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.UIUtil;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.LabeledSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomRadioButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 * Helper for filling Preferences panel during layout creation.
 * A series of methods could be used for creating components groups, for adding components
 * or for creation of typical (customized) components.
 * Components created by this helper are named; created check boxes and radio buttons get zero margin.
 */
public class PreferencesPanelLayoutFillHelper {

    /**
     * Format for property-name labels; createPropertyNameLabel fills %s with the name, so "Volume"
     * becomes "Volume:" with the default pattern.
     */
    private static final String PROPERTY_NAME_FORMAT = LocalizerHook.getString_u("userbase.prefs.PreferencesPanelLayoutFillHelper.PropertyNameFormat", "%s:");

    // Layout restrictions
    private static final float CONTAINER_GAP_FS = 1f;
    public static final float COLUMN_WIDTH_FS = 20f;
    private static final float COLUMN_SEPARATOR_WIDTH_FS = 1f;
    private static final float LINE_SEPARATOR_HEIGHT_FS = 1f;
    private static final float LINE_EXTRA_SEPARATOR_HEIGHT_FS = 2f;
    private static final float LINE_SMALL_SEPARATOR_HEIGHT_FS = 0.5f;
    private static final float TEXT_INPUT_WIDTH_FS = 20f;
    public static final float SMALL_COMBOBOX_WIDTH_FS = 11f;
    public static final float LABELS_WIDTH_FS = 20f;
    public static final float VERTICAL_GAP_FS = 1.5f;

    // Label properties
    private static final int LABEL_CONTENT_ALIGNMENT = SwingConstants.RIGHT;

    protected GroupLayout layout;
    protected GroupLayout.ParallelGroup leftGroup;
    protected GroupLayout.ParallelGroup rightGroup;
    protected GroupLayout.SequentialGroup lineGroup;
    protected GroupLayout.Group columnGroup;

    protected FontSizeResolver sizeResolver;

    // Sizes in font-size units
    protected float labelsWidthFs;
    protected float textInputWidthFs;

    // Layout restrictions
    protected int textInputWidth;
    protected int lineExtraSeparatorHeight;
    protected int labelsWidth;
    protected int lineSmallSeparatorHeight;
    protected int lineSeparatorHeight;
    protected int componentSeparatorWidth;
    protected int containerGap;
    protected int verticalGap;

    // Temporary helpers for traits of currently managed groups
    private Class<?> lastValueEditorClass;

    /**
     * Bottom half of the extra space of the previous check box or radio button line. It is
     * subtracted from the next line's gap so the visible spacing stays even. addGroupTitle resets
     * it to 0.
     */
    private int lastValueComponentHap;

    /**
     * When set, every label and value component added afterwards is disabled.
     */
    private boolean disableNewlyAddedControls;

    /**
     * Constructs new instance with default widths
     */
    public PreferencesPanelLayoutFillHelper(FontSizeResolver sizeResolver, GroupLayout layout) {
        this(sizeResolver, layout, LABELS_WIDTH_FS, TEXT_INPUT_WIDTH_FS);
    }

    /**
     * Constructs new instance with created default groups for containing labels and text-inputs;
     * widths, from arguments are used for geometry restrictions
     */
    public PreferencesPanelLayoutFillHelper(FontSizeResolver sizeResolver, GroupLayout layout, float labelsWidthFs, float textInputWidthFs) {
        this.layout = layout;
        this.sizeResolver = sizeResolver;
        this.labelsWidthFs = labelsWidthFs;
        this.textInputWidthFs = textInputWidthFs;

        initLayout();
    }

    /**
     * Sets layout and initializes layout groups
     */
    public void setLayout(GroupLayout layout) {
        this.layout = layout;
        initLayout();
    }

    /**
     * Builds the horizontal tree as label column, fixed gap, value column inside one outer
     * parallel group. The vertical tree is one sequential group of lines. The fields are replaced
     * here, so lines added before a setLayout call are not carried into the new groups.
     */
    protected void initLayout() {
        // Same pixel value as componentSeparatorWidth; it is used as the fixed gap between the
        // label and value columns.
        int columnGap = sizeResolver.convertFontSizeToPixels(COLUMN_SEPARATOR_WIDTH_FS);

        textInputWidth = sizeResolver.convertFontSizeToPixels(textInputWidthFs);

        lineExtraSeparatorHeight = sizeResolver.convertFontSizeToPixels(LINE_EXTRA_SEPARATOR_HEIGHT_FS);

        labelsWidth = sizeResolver.convertFontSizeToPixels(labelsWidthFs);
        lineSmallSeparatorHeight = sizeResolver.convertFontSizeToPixels(LINE_SMALL_SEPARATOR_HEIGHT_FS);
        lineSeparatorHeight = sizeResolver.convertFontSizeToPixels(LINE_SEPARATOR_HEIGHT_FS);
        componentSeparatorWidth = sizeResolver.convertFontSizeToPixels(COLUMN_SEPARATOR_WIDTH_FS);
        containerGap = sizeResolver.convertFontSizeToPixels(CONTAINER_GAP_FS);
        verticalGap = sizeResolver.convertFontSizeToPixels(VERTICAL_GAP_FS);

        // Edge gaps come from PreferencesLayoutStyle.getContainerGap, i.e. containerGap.
        layout.setAutoCreateContainerGaps(true);
        layout.setLayoutStyle(new PreferencesLayoutStyle());

        GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup();
        GroupLayout.SequentialGroup columnSequentialGroup = layout.createSequentialGroup();
        GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();

        GroupLayout.ParallelGroup labelHorizontalGroup = layout.createParallelGroup();
        GroupLayout.ParallelGroup valueHorizontalGroup = layout.createParallelGroup();

        columnSequentialGroup.addGroup(labelHorizontalGroup);
        columnSequentialGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, columnGap, columnGap);
        columnSequentialGroup.addGroup(valueHorizontalGroup);

        horizontalGroup.addGroup(columnSequentialGroup);

        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(verticalGroup);

        leftGroup = labelHorizontalGroup;
        rightGroup = valueHorizontalGroup;
        lineGroup = verticalGroup;
        columnGroup = horizontalGroup;
    }

    /**
     * Adds group title to end of corresponding column
     */
    public void addGroupTitle(String text) {
        lastValueComponentHap = 0;

        LabeledSeparator separator = UIName.set(new LabeledSeparator(text), "PreferencesPanelLayoutFillHelper.4");
        // Added to the outer parallel group rather than to leftGroup or rightGroup, so the title
        // spans both columns.
        columnGroup.addComponent(separator);
        lineGroup.addComponent(separator);

        // With no previous editor class, the first property after a title gets no leading gap.
        lastValueEditorClass = null;
    }

    public void addVerticalGap() {
        lineGroup.addGap(verticalGap);
    }

    /**
     * Adds line with property value without property name.
     * Related components in the group will be grouped into one single line
     *
     * @param lineComponents property-value editor components
     */
    public void addPropertyWithoutLabel(Component... lineComponents) {
        addPropertyWithoutLabel(false, lineComponents);
    }

    /**
     * Adds line with property value without property name.
     * If <code>related</code> is true related components will be grouped into one single line
     *
     * @param lineComponents property-value editor components
     */
    public void addPropertyWithoutLabel(boolean related, Component... lineComponents) {
        addProperty((Component) null, related, lineComponents);
    }

    /**
     * Adds line with property value for specified property name.
     * Related components in the group will be grouped into one single line
     *
     * @param labelText      property name
     * @param lineComponents property-value editor components
     */
    public void addProperty(String labelText, Component... lineComponents) {
        addProperty(labelText, false, lineComponents);
    }

    /**
     * Adds line with property value for specified property name.
     * If <code>related</code> is true related components will be grouped into one single line
     *
     * @param labelText      property name
     * @param related        if related components should be grouped into the one line
     * @param lineComponents property-value editor components
     */
    public void addProperty(String labelText, boolean related, Component... lineComponents) {
        addProperty(labelText, related, true, false, lineComponents);
    }

    /**
     * Adds line with property value for specified property name.
     * If <code>related</code> is true related components will be grouped into one single line
     *
     * @param labelText                   property name
     * @param related                     if related components should be grouped into the one line
     * @param addGapBetweenComponents     if extra gap between components should be added
     * @param fixedValueComponentWidth    if value component must have text-field or combobox width
     * @param lineComponents              property-value editor components
     */
    public void addProperty(String labelText, boolean related, boolean addGapBetweenComponents,
        boolean fixedValueComponentWidth, Component... lineComponents)
    {
        addProperty(createPropertyNameLabel(labelText), related, addGapBetweenComponents,
            fixedValueComponentWidth, lineComponents);
    }

    /**
     * Adds line with property value and with specified property label.
     * Related components in the group will be grouped into one single line
     *
     * @param label          property name label
     * @param lineComponents property-value editor components
     */
    public void addProperty(Component label, Component... lineComponents) {
        addProperty(label, false, lineComponents);
    }

    /**
     * Adds line with property value and with specified property label.
     * If <code>related</code> is true related components will be grouped into one single line
     *
     * @param label          property name label
     * @param related        if related components should be grouped into the one line
     * @param lineComponents property-value editor components
     */
    public void addProperty(Component label, boolean related, Component... lineComponents) {
        addProperty(label, related, true, false, lineComponents);

    }

    /**
     * Adds line with property value and with specified property label.
     * If <code>related</code> is true related components will be grouped into one single line
     *
     * @param label                       property name label
     * @param related                     if related components should be grouped into the one line
     * @param addGapBetweenComponents     if extra gap between components should be added
     * @param fixedValueComponentWidth    if value component must have text-field or combobox width
     * @param lineComponents              property-value editor components
     */
    public void addProperty(Component label, boolean related, boolean addGapBetweenComponents,
        boolean fixedValueComponentWidth, Component... lineComponents)
    {
        // A line with no value components adds no gap and leaves lastValueEditorClass unchanged.
        if (lineComponents.length != 0) {
            Component value = lineComponents[0];
            Class<?> valueEditorClass = value.getClass();
            if (lastValueEditorClass != null) {
                // A related line gets the small gap. An unlabeled line whose editor class differs
                // from the previous line gets the extra gap. Any other line gets the normal gap.
                int hap = related ? lineSmallSeparatorHeight : (lastValueEditorClass != valueEditorClass && label == null) ? lineExtraSeparatorHeight : lineSeparatorHeight;

                // Check boxes and radio buttons carry extra space of their own. It is split so the
                // top half shrinks this gap and the bottom half shrinks the next one. Example:
                // extra 5 gives top 2 and bottom 3.
                int componentHap = value instanceof JRadioButton || value instanceof JCheckBox ? UIUtil.getButtonExtraSpace((AbstractButton) value) : 0;

                int topHap = componentHap / 2;
                int bottomHap = componentHap - topHap;

                // Example: previous bottom 3 plus current top 2 gives 5; with a separator of 12
                // the added gap is 7, and it is clamped at 0 if negative. The first line after a
                // title records no bottom half, because this block is skipped for it.
                topHap += lastValueComponentHap;
                lastValueComponentHap = bottomHap;

                hap = Math.max(hap - topHap, 0);

                // Preferred and maximum are both hap, so the gap has a fixed size.
                lineGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, hap, hap);
            }
            lastValueEditorClass = valueEditorClass;
        }

        if (label != null) {
            // Labels may shrink to 0 but never grow past labelsWidth, which keeps the value column
            // aligned.
            leftGroup.addComponent(label, 0, labelsWidth, labelsWidth);
        }

        GroupLayout.SequentialGroup rGroup = layout.createSequentialGroup();
        boolean firstItem = true;
        for (Component component : lineComponents) {
            // Only the first component gets the fixed text-input width; later components keep
            // their natural size.
            if (firstItem && (fixedValueComponentWidth || component instanceof JComboBox || component instanceof JTextComponent)) {
                rGroup.addComponent(component, 0, textInputWidth, textInputWidth);
            } else {
                rGroup.addComponent(component);
            }

            // A gap follows every component, including the last; it is 0 when
            // addGapBetweenComponents is false.
            int gap = addGapBetweenComponents ? componentSeparatorWidth : 0;
            rGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, gap, gap);

            firstItem = false;
        }
        rightGroup.addGroup(rGroup);

        // Baseline alignment keeps label text and editor text on one line.
        GroupLayout.ParallelGroup lGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        if (label != null) {
            lGroup.addComponent(label);
        }
        for (Component component : lineComponents) {
            lGroup.addComponent(component);
        }
        lineGroup.addGroup(lGroup);

        // This overrides any enabled state the caller set before adding the line.
        for (Component component : lineComponents) {
            component.setEnabled(!disableNewlyAddedControls);
        }

        if (label != null) {
            label.setEnabled(!disableNewlyAddedControls);
        }
    }

    public void setDisableNewlyAddedControls(boolean disableNewlyAddedControls) {
        this.disableNewlyAddedControls = disableNewlyAddedControls;
    }

    /**
     * Clears the margin and returns the same button so calls can be chained.
     */
    public static <T extends AbstractButton> T setupMargin(T button) {
        button.setMargin(new Insets(0, 0, 0, 0));
        return button;
    }

    // --- Create components ---
    public static CustomLabel createLabel(String text) {
        return UIName.set(new CustomLabel(text), "PreferencesPanelLayoutFillHelper.2");
    }

    public static CustomCheckBox createCheckbox(String text) {
        return setupMargin(UIName.set(new CustomCheckBox(text), "PreferencesPanelLayoutFillHelper.1"));
    }

    public static CustomRadioButton createRadioButton(String text) {
        return setupMargin(UIName.set(new CustomRadioButton(text), "PreferencesPanelLayoutFillHelper.3"));
    }

    /**
     * A null name gives a null label, which addProperty treats as a line without a label.
     */
    public static CustomLabel createPropertyNameLabel(String propertyName) {
        return propertyName == null ? null : createRightAlignedLabel(String.format(PROPERTY_NAME_FORMAT, propertyName));
    }

    public static CustomLabel createRightAlignedLabel(String propertyName) {
        CustomLabel propName = createLabel(propertyName);
        propName.setHorizontalAlignment(LABEL_CONTENT_ALIGNMENT);
        return propName;
    }
    // -------------------------

    private class PreferencesLayoutStyle extends LayoutStyle {
        /**
         * Any preferred gap this helper does not size explicitly collapses to 0.
         */
        @Override
        public int getPreferredGap(JComponent component1, JComponent component2,
                LayoutStyle.ComponentPlacement type, int position, Container parent) {

            return 0;
        }

        @Override
        public int getContainerGap(JComponent component, int position, Container parent) {
            return containerGap;
        }
    }
}
