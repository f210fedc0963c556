/*
 * Presents a property's options as a group of radio buttons and reports the selected button's text
 * as the property value. The constructor creates one button per option, in array order. Each
 * button is registered both in a ButtonGroup, which allows at most one selection, and in a list
 * that fixes the layout order. Subclasses change how each button is laid out by overriding the
 * protected hooks called from addRadioToLayout.
 */
package com.fenvetro.tos.ui.user.prefs.impl.radiobuttongroup;

import com.fenvetro.tos.clientbase.util.UIUtil;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultPropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.PropertySelector;

import java.awt.Component;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * The {@code RadioButtonGroupSelector} implements a group of radio buttons, one per property option.
 *
 */
public class RadioButtonGroupSelector implements PropertySelector<String> {

    private final ButtonGroup buttonGroup;
    /**
     * Kept alongside the ButtonGroup so that addControlsToPanel can iterate the buttons in option
     * order.
     */
    private final List<JRadioButton> radioButtons;
    private final String description;

    public RadioButtonGroupSelector(String description, String[] options) {
        this.description = description;
        buttonGroup = new ButtonGroup();
        radioButtons = new LinkedList<>();

        // An empty options array gives no buttons. In that case getSelectedItem returns null and
        // addControlsToPanel adds nothing. Duplicate options give two buttons with the same text.
        for (String option : options) {
            JRadioButton button = createButton(option);
            buttonGroup.add(button);
            radioButtons.add(button);
        }
    }


    /**
     * Uses standard descriptions, that one specified in the {@link AbstractProperty}.
     */
    public static DefaultPropertyManager<RadioButtonGroupSelector> createManager(AbstractProperty property) {
        return new DefaultPropertyManager<>(property,
            new RadioButtonGroupSelector(property.getGuiName(), property.getGuiOptions()));
    }

    protected JRadioButton createButton(String text) {
        return PreferencesPanelLayoutFillHelper.createRadioButton(text);
    }

    @Override
    public String getSelectedItem() {
        // Returns null until a button is selected. A new group starts with none selected.
        AbstractButton button = UIUtil.getSelectedButtonInButtonGroup(buttonGroup);
        return button == null ? null : button.getText();
    }

    @Override
    public void setSelectedItem(String item) {
        // Matches by exact button text and selects the first match. If no button matches,
        // including when item is null, the previous selection stays as it was.
        for (Enumeration<AbstractButton> buttons = buttonGroup.getElements(); buttons.hasMoreElements();) {
            AbstractButton button = buttons.nextElement();
            if (button.getText().equals(item)) {
                button.setSelected(true);
                return;
            }
        }
    }

    @Override
    public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
        // Only the first button gets the description label. For example, with three options, the
        // calls pass (description, false), then (null, true), then (null, true).
        boolean isFirst = true;
        for (JRadioButton radioButton : radioButtons) {
            addRadioToLayout(fillHelper, isFirst, radioButton);
            isFirst = false;
        }
    }

    protected String getLabelForRadioButton(JRadioButton radioButton, boolean isFirst) {
        return isFirst ? description : null;
    }

    protected void addRadioToLayout(PreferencesPanelLayoutFillHelper fillHelper, boolean isFirst, JRadioButton radioButton) {
        fillHelper.addProperty(getLabelForRadioButton(radioButton, isFirst), !isFirst,
                getComponentsForRadioButton(radioButton));
    }

    /**
     * The default places the radio button alone. Subclasses return extra components, such as a
     * hint label, to show on the same row.
     */
    protected Component[] getComponentsForRadioButton(JRadioButton radioButton) {
        return new Component[] { radioButton };
    }

}
