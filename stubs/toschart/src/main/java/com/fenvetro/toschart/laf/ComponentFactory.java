// Stand-in for the chart engine (com.fenvetro.toschart): builds the controls of the chart's user
// interface in the host program's look.
package com.fenvetro.toschart.laf;

import com.fenvetro.toschart.widgets.DateSelector;
import com.fenvetro.toschart.widgets.ErrorProneComponent;
import com.fenvetro.toschart.widgets.SplitPaneControl;
import com.fenvetro.toschart.widgets.SymbolSelector;
import com.fenvetro.toschart.widgets.TabbedPaneComponent;
import com.fenvetro.toschart.widgets.WindowBuilder;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.MutableComboBoxModel;
import javax.swing.SpinnerModel;

public interface ComponentFactory {
    JButton createFlatButton();

    JToggleButton createFlatToggleButton();

    AbstractButton createDropdownButton();

    JButton createPrimaryActionButton();

    JButton createPrimaryActionButton(String buttonText);

    JSeparator createSegmentSeparator();

    JSeparator createLineSeparator();

    WindowBuilder createWindowBuilder();

    @SuppressWarnings("unchecked")
    <E> JComboBox<E> createFlatComboBox(E... items);

    DateSelector createDateSelector(long time, TimeZone timeZone, boolean enableFutureDates);

    DropDownButtonControl createFlatDropDownButton();

    JLabel createFlatLabel();

    JLabel createFlatLabel(String text);

    JLabel createFlatLabel(Icon icon);

    JLabel createKeyLabel();

    JLabel createKeyLabel(String text);

    JTextField createCustomTextField(String placeholderText);

    JTextField createCustomTextField(String placeholderText, Icon icon, String iconTooltip,
                                     ActionListener rightIconActionListener);

    JButton createIconButton();

    JButton createIconButton(Icon icon);

    JButton createIconButtonWithFixedWidth(Icon icon, float width);

    BalloonPopupBuilder createBalloonPopupBuilder();

    SymbolSelector createSymbolSelector();

    Icon createTextIcon(Font font, String text);

    JComponent createProgressPlaceholder();

    JComponent createTabbedPaneWithRightComponent(JTabbedPane tabbedPane, Component rightComponent);

    TabbedPaneComponent createCloseableTabbedPane();

    JComponent createSegmentedToggleGroup(List<Action> actions, int selectedAction);

    JComponent createSplitButton(Action mainAction, List<Action> secondaryActions);

    SplitPaneControl createFatSplitPane(boolean collapseRight);

    ErrorProneComponent<? extends JSpinner> createErrorProneSpinner(SpinnerModel model);

    <E> ErrorProneComponent<? extends JComboBox<E>> createErrorProneComboBox(MutableComboBoxModel<E> model);
}
