/*
 * Creates the Swing controls that chart code requests through ComponentFactory, returning Seahorse
 * and TOS widgets behind chart interfaces. Many creators tag the new component with a distinct UI
 * name through UIName.set before returning it. Some also apply placeholder text, icons, listeners
 * or size schemes first. The constructor's contextDescriptor decides which symbol selector is
 * built. Apart from one shared static size scheme, each creator constructs a new component on
 * every call, so callers never share an instance.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.panel.TabbedPaneWithRightComponent;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderHelper;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderIcon;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.LineSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.button.ButtonWithExtraIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.SplitButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.CloseableTabbedPane;
import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentedControl;
import com.fenvetro.tos.ui.seahorselaf.controls.splitpane.FatSplitPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.IconButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.plaf.Direction;
import com.fenvetro.tos.ui.user.plaf.TextIcon;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.techchart.TosChartErrorProneComponent;
import com.fenvetro.tos.ui.user.techchart.TosChartTabbedPaneComponent;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DropDownButtonControl;
import com.fenvetro.toschart.widgets.DateSelector;
import com.fenvetro.toschart.widgets.DefaultSymbolSelector;
import com.fenvetro.toschart.widgets.ErrorProneComponent;
import com.fenvetro.toschart.widgets.SplitPaneControl;
import com.fenvetro.toschart.widgets.SymbolSelector;
import com.fenvetro.toschart.widgets.TabbedPaneComponent;
import com.fenvetro.toschart.widgets.WindowBuilder;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Date;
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
import javax.swing.SwingConstants;

/**
 * Implementation of {@link ComponentFactory} for charts.
 */
public class TosChartComponentFactory implements ComponentFactory {

    /**
     * One fixed size scheme, built once from these four values, is shared by every button that
     * createDropdownButton makes. The values are passed to ButtonSizeSchemeImpl as given.
     */
    private static final ResourceGetter<ButtonSizeScheme> BUTTON_WITH_DROPDOWN_SIZE_SCHEME = new FixedResourceGetter<>(new ButtonSizeSchemeImpl(1, 0.4f, null, 2.5f));

    /**
     * A null descriptor is allowed and makes createSymbolSelector fall back to
     * DefaultSymbolSelector.
     */
    private final ContextDescriptor contextDescriptor;
    private final SeahorseLookAndFeel laf;

    public TosChartComponentFactory(ContextDescriptor contextDescriptor, SeahorseLookAndFeel laf) {
        this.contextDescriptor = contextDescriptor;
        this.laf = laf;
    }

    @Override
    public JButton createFlatButton() {
        return UIName.set(new FlatButton(), "TosChartComponentFactory.1");
    }

    @Override
    public JToggleButton createFlatToggleButton() {
        return UIName.set(new FlatToggleButton(), "TosChartComponentFactory.8");
    }

    /**
     * The dropdown button left-aligns its content and shows the drop-down arrow from
     * TosIconFactory as an extra icon. It is sized by the shared BUTTON_WITH_DROPDOWN_SIZE_SCHEME.
     */
    @Override
    public AbstractButton createDropdownButton() {
        ButtonWithExtraIcon button = UIName.set(new ButtonWithExtraIcon(), "TosChartComponentFactory.11");
        button.setExtraIcon(TosIconFactory.getDropDownIcon());
        button.setSizeSchemeGetter(BUTTON_WITH_DROPDOWN_SIZE_SCHEME);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        return button;
    }

    @Override
    public JButton createPrimaryActionButton() {
        return UIName.set(new GreenButton(), "TosChartComponentFactory.6");
    }

    /**
     * Unlike the no-argument overload, this one returns the GreenButton without assigning a UI
     * name. The same holds for the text and icon overloads of createFlatLabel and
     * createIconButton, and for both createKeyLabel methods.
     */
    @Override
    public JButton createPrimaryActionButton(String buttonText) {
        return new GreenButton(buttonText);
    }

    @Override
    public JSeparator createSegmentSeparator() {
        return UIName.set(new SegmentSeparator(), "TosChartComponentFactory.12");
    }

    @Override
    public JSeparator createLineSeparator() {
        return UIName.set(new LineSeparator(), "TosChartComponentFactory.13");
    }

    @Override
    public WindowBuilder createWindowBuilder() {
        return new TosChartWindowBuilder();
    }

    @Override
    public <E> JComboBox<E> createFlatComboBox(E... items) {
        return UIName.set(new FlatComboBox<>(items), "TosChartComponentFactory.5");
    }

    /**
     * The time is epoch milliseconds, as java.util.Date(long) expects. It is wrapped in a Date
     * before TosChartDateSelector receives it along with the time zone and the future-dates flag.
     */
    @Override
    public DateSelector createDateSelector(long time, TimeZone timeZone, boolean enableFutureDates) {
        return new TosChartDateSelector(new Date(time), timeZone, enableFutureDates);
    }

    @Override
    public DropDownButtonControl createFlatDropDownButton() {
        return UIName.set(new TosChartFlatDropDown(), "TosChartComponentFactory.7");
    }

    @Override
    public JLabel createFlatLabel() {
        return UIName.set(new FlatLabel(), "TosChartComponentFactory.2");
    }

    @Override
    public JLabel createFlatLabel(String text) {
        return new FlatLabel(text);
    }

    @Override
    public JLabel createFlatLabel(Icon icon) {
        return new FlatLabel(icon);
    }

    @Override
    public JLabel createKeyLabel() {
        return new KeyLabel();
    }

    @Override
    public JLabel createKeyLabel(String text) {
        return new KeyLabel(text);
    }

    @Override
    public JTextField createCustomTextField(String placeholderText) {
        CustomTextField textField = UIName.set(new CustomTextField(), "TosChartComponentFactory.3");
        textField.setPlaceholderText(placeholderText);
        return textField;
    }

    /**
     * The placeholder, right icon, its tooltip and the action listener are all applied to one new
     * CustomTextField. The listener is registered through addRightIconActionListener.
     */
    @Override
    public JTextField createCustomTextField(String placeholderText, Icon icon, String iconTooltip, ActionListener rightIconActionListeners) {
        CustomTextField textField = UIName.set(new CustomTextField(), "TosChartComponentFactory.4");
        textField.setPlaceholderText(placeholderText);
        textField.setRightIcon(icon);
        textField.setRightIconTooltip(iconTooltip);
        textField.addRightIconActionListener(rightIconActionListeners);
        return textField;
    }

    @Override
    public JButton createIconButton() {
        return UIName.set(new IconButton(), "TosChartComponentFactory.10");
    }

    @Override
    public JButton createIconButton(Icon icon) {
        return new IconButton(icon);
    }

    /**
     * The width is fixed by an anonymous IconButtonSizeSchemeImpl that overrides only
     * getButtonWidth and returns the captured float, boxed to Float. Other sizes come from the
     * inherited scheme, and each call builds its own scheme object.
     */
    @Override
    public JButton createIconButtonWithFixedWidth(Icon icon, float width) {
        IconButton button =  new IconButton(icon);
        button.setSizeSchemeGetter(new FixedResourceGetter<ButtonSizeScheme>(new IconButtonSizeSchemeImpl() {
            @Override
            public Float getButtonWidth() {
                return width;
            }
        }));
        return button;
    }

    @Override
    public BalloonPopupBuilder createBalloonPopupBuilder() {
        return new TosChartBalloonPopupBuilder();
    }

    /**
     * With a context descriptor, a TosChartSymbolSelector is built around it; when the field is
     * null, a DefaultSymbolSelector is returned instead.
     */
    @Override
    public SymbolSelector createSymbolSelector() {
        if (contextDescriptor == null) {
            return new DefaultSymbolSelector();
        } else {
            return new TosChartSymbolSelector(contextDescriptor);
        }
    }

    /**
     * The text icon is always laid out with Direction.EAST; only the font and text vary.
     */
    @Override
    public Icon createTextIcon(Font font, String text) {
        return new TextIcon(Direction.EAST, font, text);
    }

    /**
     * The SMALL_DOTS glyph is animated with PlaceholderHelper.TDW_SEQUENCE, uses the default icon
     * font settings and starts playing at once. Callers therefore get a running progress indicator
     * without any further calls.
     */
    @Override
    public JComponent createProgressPlaceholder() {
        PlaceholderIcon progressPlaceholder = UIName.set(new PlaceholderIcon(
                SeahorseIconsCache.getIcon(IconFontCharacter.SMALL_DOTS),
                PlaceholderHelper.TDW_SEQUENCE
        ), "TosChartComponentFactory.9");
        progressPlaceholder.setFontSettings(FontSettings.DEFAULT_ICON_FONT_SETTINGS);
        progressPlaceholder.setAnimationPlaying(true);
        return progressPlaceholder;
    }

    @Override
    public JComponent createTabbedPaneWithRightComponent(JTabbedPane tabbedPane, Component rightComponent) {
        return new TabbedPaneWithRightComponent<>(tabbedPane, rightComponent);
    }

    /**
     * The closeable tabbed pane is wrapped in TosChartTabbedPaneComponent so that chart code
     * receives it as a TabbedPaneComponent.
     */
    @Override
    public TabbedPaneComponent createCloseableTabbedPane() {
        return new TosChartTabbedPaneComponent(new CloseableTabbedPane());
    }

    /**
     * The action list and the selected index are passed to a TosChartSegmentedToggleGroupFactory,
     * and that factory is what SegmentedControl receives.
     */
    @Override
    public JComponent createSegmentedToggleGroup(List<Action> actions, int selectedAction) {
        return new SegmentedControl(new TosChartSegmentedToggleGroupFactory(actions, selectedAction));
    }

    @Override
    public JComponent createSplitButton(Action mainAction, List<Action> secondaryActions) {
        return new SplitButton(mainAction, secondaryActions);
    }

    /**
     * When collapseRight is true it maps to FatSplitPane.CollapseTo.RIGHT; when false it maps to
     * CollapseTo.LEFT.
     */
    @Override
    public SplitPaneControl createFatSplitPane(boolean collapseRight) {
        return new TosChartFatSplitPane(collapseRight ? FatSplitPane.CollapseTo.RIGHT : FatSplitPane.CollapseTo.LEFT);
    }

    /**
     * The spinner here and the combo box below are Custom Seahorse controls built from the
     * caller's model, each wrapped in TosChartErrorProneComponent.
     */
    @Override
    public ErrorProneComponent<? extends JSpinner> createErrorProneSpinner(SpinnerModel model) {
        return new TosChartErrorProneComponent<>(new CustomSpinner(model));
    }

    @Override
    public <E> ErrorProneComponent<? extends JComboBox<E>> createErrorProneComboBox(MutableComboBoxModel<E> model) {
        return new TosChartErrorProneComponent<>(new CustomComboBox<>(model));
    }
}
