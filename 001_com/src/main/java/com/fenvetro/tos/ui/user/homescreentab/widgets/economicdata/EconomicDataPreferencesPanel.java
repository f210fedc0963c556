/*
 * Edits three widget settings in a vertical form: the FRED series symbol, chart or value view, and
 * the color. The symbol lives in symbolSelectorCd, created from the given context and bound to
 * SymbolProperty.KEY; the symbol selector, the Browse dialog, setData and getData all work on that
 * context. setData and getData convert between the controls and EconomicDataWidgetPreferences,
 * with the toggle's LEFT position meaning chart view. The color picker is enabled only while the
 * toggle is at LEFT.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerButton;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListenerAdapter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;
import com.fenvetro.tos.ui.user.fred.FredSymbolValidator;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class EconomicDataPreferencesPanel extends JPanel {

	private static final String SERIES = LocalizerHook.getString_u("userbase.homescreentab.widgets.economicdata" +
		".EconomicDataPreferencesPanel.Series", "Series:");
	private static final String VIEW_AS = LocalizerHook.getString_u("userbase.homescreentab.widgets.economicdata" +
		".EconomicDataPreferencesPanel.ViewAs", "View as:");
	private static final String VALUE = LocalizerHook.getString_u("userbase.homescreentab.widgets.economicdata" +
		".EconomicDataPreferencesPanel.Value", "Value");
	private static final String CHART = LocalizerHook.getString_u("userbase.homescreentab.widgets.economicdata" +
		".EconomicDataPreferencesPanel.Chart", "Chart");
	private static final String COLOR = LocalizerHook.getString_u("userbase.homescreentab.widgets.economicdata" +
		".EconomicDataPreferencesPanel.Color", "Color:");
	private static final String BROWSE = LocalizerHook.getString_u("userbase.homescreentab.widgets.economicdata" +
		".EconomicDataPreferencesPanel.Browse", "Browse");

	/**
	 * Holds the edited symbol; setData writes it and getData reads it, so this context is the one
	 * place the form keeps the symbol.
	 */
	private final ContextDescriptor symbolSelectorCd;
	private final Toggle viewToggle;
	private final ColorPickerButton colorPicker;
	/**
	 * The same object as colorPicker, kept as a JComponent for layout and enabling, while
	 * colorPicker gives typed access to the color.
	 */
	private final JComponent colorPickerComponent;

	public EconomicDataPreferencesPanel(ContextDescriptor cd) {
		super(new SeahorseVerticalLineLayout(0f, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.LEFT));
		add(UIName.set(new JLabel(SERIES), "EconomicDataPreferencesPanel.7"));
		add(SeahorseBox.createVerticalStrut(0.5f));
		symbolSelectorCd = new ContextDescriptor(cd);
		symbolSelectorCd.bind(SymbolProperty.KEY);
		SymbolSelector symbolSelector = new SymbolSelector(symbolSelectorCd,
			new FredSymbolValidator(), PopupPosition.FLOATING, false, WatchListMenuMode.NO_MENU, InstrumentNamespace.FRED);
		BlueLinkLabel link = UIName.set(new BlueLinkLabel(BROWSE), "EconomicDataPreferencesPanel.5");
		// Each click builds a fresh modal dialog on symbolSelectorCd, the context that the
		// selector and getData also use.
		link.addActionListener(e -> Dialogs.showDialog((JDialog) UIName.set(new BrowseEconomicDataSeriesDialog(symbolSelectorCd), "EconomicDataPreferencesPanel.1")));
		add(createLine(symbolSelector.getSelectorComponent(), link));
		add(SeahorseBox.createVerticalStrut(1f));
		add(UIName.set(new JLabel(VIEW_AS), "EconomicDataPreferencesPanel.2"));
		add(SeahorseBox.createVerticalStrut(0.5f));
		viewToggle = UIName.set(new Toggle(CHART, VALUE), "EconomicDataPreferencesPanel.6");
		add(viewToggle);
		viewToggle.addChangeListener(e -> updateControlsEnabled());
		add(SeahorseBox.createVerticalStrut(1f));
		add(UIName.set(new JLabel(COLOR), "EconomicDataPreferencesPanel.3"));
		add(SeahorseBox.createVerticalStrut(0.5f));
		colorPickerComponent = SeahorseColorPickers.createColorPickerButton(this, new ColorPickerListenerAdapter());
		colorPicker = (ColorPickerButton) colorPickerComponent;
		add(colorPickerComponent);
		// Sets the initial enabled state, since the change listener reacts only to later toggle
		// changes.
		updateControlsEnabled();
	}

	/**
	 * Lays components out in one left-aligned row and adds a strut after each one, the last
	 * included; for the selector and the Browse link the row is selector, strut, link, strut.
	 */
	private static JComponent createLine(JComponent... components) {
		JComponent panel = (JComponent) UIName.set(new JPanel(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT,
			false, 0f, 0f)), "EconomicDataPreferencesPanel.4");
		for (JComponent c : components) {
			panel.add(c);
			panel.add(SeahorseBox.createHorizontalStrut(1f));
		}
		return panel;
	}

	private void updateControlsEnabled() {
		boolean enabled = viewToggle.getPosition() == TogglePosition.LEFT;
		colorPickerComponent.setEnabled(enabled);
	}

	public void setData(EconomicDataWidgetPreferences preferences) {
		SymbolProperty.KEY.setValue(symbolSelectorCd, preferences.getSymbol());
		// Maps a true chartView to LEFT, the inverse of the test in getData, so a setData followed
		// by getData keeps the view.
		viewToggle.setPosition(preferences.isChartView() ? TogglePosition.LEFT : TogglePosition.RIGHT);
		colorPicker.setColor(preferences.getColor());
	}

	public EconomicDataWidgetPreferences getData() {
		String symbol = SymbolProperty.KEY.getValue(symbolSelectorCd);
		boolean chartView = viewToggle.getPosition() == TogglePosition.LEFT;
		// The color is read even when the picker is disabled, so value view still saves the last
		// chosen color.
		Color color = colorPicker.getColor();
		return new EconomicDataWidgetPreferences(chartView, symbol, color);
	}
}
