/*
 * Builds one fixed set of sizing objects for labels, buttons, menus, dialogs, tables, charts and
 * other controls, and hands them out through the ControlsSizeScheme getters. Each object is
 * created once per instance, either in a field initializer or in the constructor. Every getter
 * except getAlertChartSizeScheme returns that stored instance on every call. Several schemes share
 * objects: the header scheme feeds the tabbed-pane and drop-down panel schemes, the flat button
 * scheme feeds the tabbed-pane scheme, and the shadow border scheme feeds both option dialog
 * schemes. Protected create methods let a subclass replace the table, table header, tree, header,
 * check box, drop-down panel and table renderer label sizing.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeatMapSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HistogramCanvasSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MigCalendarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.OptionDialogSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.OptionPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PieChartSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SegmentedControlSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SliderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TabbedPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableHeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ToolTipSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TreeSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BalloonTipMenuSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ComboBoxArrowButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ComboBoxEditorSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ComboboxSelectedListRendererLabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.DropDownPanelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.EmbeddedButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FlatButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FlatLabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.HeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.HeatMapSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.HistogramCanvasSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.IconButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ListRendererLabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.MenuItemSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.MigCalendarSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.OptionDialogSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.OptionModalPaneSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.OptionNotModalPaneSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.OptionPaneSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.PieChartSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.PopupMenuMenuSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.PrimaryIconButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ProgressBarSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.SegmentedControlSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.SeparatorSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ShadowBorderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.SliderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.SpinnerModeButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.SpinnerUpDownButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TabbedPaneSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableEditorTextInputSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableHeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableRendererLabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TextInputSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ToolTipSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TreeSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.NormalSchwabControlsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

/**
 * Instances hold no mutable state after construction, because every field is final and is assigned
 * once. Any subclass that overrides a create method changes what the matching getter returns, and
 * also what the dependent schemes built from that result receive.
 */
public class NormalControlsSizeScheme implements ControlsSizeScheme {

    private final LabelSizeScheme labelSizeScheme = new LabelSizeSchemeImpl();
    private final LabelSizeScheme listCellRendererLabelSizeScheme = new ListRendererLabelSizeSchemeImpl();
    private final LabelSizeScheme comboboxSelectedListCellRendererLabelSizeScheme = new ComboboxSelectedListRendererLabelSizeSchemeImpl();
    private final LabelSizeScheme flatLabelSizeScheme = new FlatLabelSizeSchemeImpl();
    /**
     * Runs during field initialization, before the constructor body and before any subclass
     * constructor. An override must therefore not read subclass instance fields, which are still
     * at their default values at that point.
     */
    private final LabelSizeScheme tableCellRendererLabelSizeScheme = createTableRendererLabelSizeScheme();

    private final ButtonSizeScheme buttonSizeScheme = new ButtonSizeSchemeImpl();
    private final ButtonSizeScheme comboboxArrowButtonSizeScheme = new ComboBoxArrowButtonSizeSchemeImpl();
    /**
     * These four fields have no initializer and are assigned in the constructor instead. Java
     * requires each one to be assigned exactly once there.
     */
    private final ButtonSizeScheme embeddedButtonSizeScheme;
    private final ButtonSizeScheme flatButtonSizeScheme;
    private final ButtonSizeScheme iconButtonSizeScheme;
    private final ButtonSizeScheme primaryIconButtonSizeScheme;
    private final ButtonSizeScheme spinnerModeButtonSizeScheme = new SpinnerModeButtonSizeSchemeImpl();
    private final ButtonSizeScheme spinnerUpDownButtonSizeScheme = new SpinnerUpDownButtonSizeSchemeImpl();

    private final CheckBoxSizeScheme checkBoxSizeScheme;

    private final MenuItemSizeScheme menuItemSizeScheme;
    private final PopupMenuSizeScheme popupMenuSizeScheme;
    private final SeparatorSizeScheme separatorSizeScheme;
    private final SeparatorSizeScheme segmentSeparatorSizeScheme;
    private final HeaderSizeScheme headerSizeScheme;
    private final TabbedPaneSizeScheme tabbedPaneSizeScheme;
    private final BalloonTipMenuSizeScheme balloonTipMenuSizeScheme;

    private final ShadowBorderSizeScheme shadowBorderSizeScheme;
    private final InsetsSizeScheme widgetHeaderShadowBorderSizeScheme;

    private final OptionPaneSizeScheme optionPaneSizeScheme;
    private final OptionPaneSizeScheme modalOptionPaneSizeScheme;
    private final OptionPaneSizeScheme notModalOptionPaneSizeScheme;
    private final OptionDialogSizeScheme modalOptionDialogSizeScheme;
    private final OptionDialogSizeScheme notModalOptionDialogSizeScheme;

    private final PanelSizeScheme panelSizeScheme;
    private final DropDownPanelSizeScheme dropDownPanelSizeScheme;
    private final TableSizeScheme tableSizeScheme;
    private final TableHeaderSizeScheme tableHeaderSizeScheme;
    private final TextInputSizeScheme textInputSizeScheme;
    private final TextInputSizeScheme tableCellEditorTextInputSizeScheme;
    private final TextInputSizeScheme comboboxEditorTextInputSizeScheme;
    private final ProgressBarSizeScheme progressBarSizeScheme;
    private final SliderSizeScheme sliderSizeScheme;
    private final ToolTipSizeScheme toolTipSizeScheme;
    private final HistogramCanvasSizeScheme histogramCanvasSizeScheme;
    private final TreeSizeScheme treeSizeScheme;
    private final HeatMapSizeScheme heatMapSizeScheme;
    private final MigCalendarSizeScheme migCalendarSizeScheme;
    /**
     * Typed as the concrete class, unlike the other fields. getPieChartSizeScheme widens it to the
     * PieChartSizeScheme interface on return.
     */
    private final PieChartSizeSchemeImpl pieChartSizeScheme;
    private final SegmentedControlSizeScheme segmentedControlSizeScheme;

    /**
     * A nested controls scheme, held and returned as a single object rather than merged into the
     * getters above.
     */
    private final SchwabControlsSizeScheme schwabControlsSizeScheme;

    /**
     * Assignment order matters here. headerSizeScheme is assigned before the tabbed-pane and
     * drop-down panel schemes that take it, and flatButtonSizeScheme is assigned before the
     * tabbed-pane scheme. shadowBorderSizeScheme and the modal and not-modal pane schemes are
     * assigned before the two dialog schemes. Java rejects reading a blank final field before it
     * is assigned, so moving a dependent line above its input will not compile.
     */
    public NormalControlsSizeScheme() {
        embeddedButtonSizeScheme = new EmbeddedButtonSizeSchemeImpl();
        flatButtonSizeScheme = new FlatButtonSizeSchemeImpl();
        iconButtonSizeScheme = new IconButtonSizeSchemeImpl();
        primaryIconButtonSizeScheme = new PrimaryIconButtonSizeSchemeImpl();

        // Overridable and called from the superclass constructor, so a subclass override runs
        // before that subclass's own fields are initialized.
        checkBoxSizeScheme = createCheckBoxSizeScheme();

        menuItemSizeScheme = new MenuItemSizeSchemeImpl();
        popupMenuSizeScheme = new PopupMenuMenuSizeSchemeImpl();
        // Both separator schemes pass 0.1f as the first argument. The segment variant passes 0f as
        // the second, where this one passes 0.3f.
        separatorSizeScheme = new SeparatorSizeSchemeImpl(0.1f, 0.3f);
        segmentSeparatorSizeScheme = new SeparatorSizeSchemeImpl(0.1f, 0f);
        headerSizeScheme = createHeaderSizeScheme();
        // Receives the same header and flat button instances that their own getters return. An
        // override of createHeaderSizeScheme therefore also changes the tabbed-pane sizing.
        tabbedPaneSizeScheme = new TabbedPaneSizeSchemeImpl(headerSizeScheme, flatButtonSizeScheme);
        balloonTipMenuSizeScheme = new BalloonTipMenuSizeSchemeImpl();

        shadowBorderSizeScheme = new ShadowBorderSizeSchemeImpl();
        // 1f / 5f divides two float literals and gives 0.2f. Only the third argument is non-zero.
        widgetHeaderShadowBorderSizeScheme = new InsetsSizeSchemeImpl(0f, 0f, 1f / 5f, 0f);

        optionPaneSizeScheme = new OptionPaneSizeSchemeImpl();
        modalOptionPaneSizeScheme = new OptionModalPaneSizeSchemeImpl();
        notModalOptionPaneSizeScheme = new OptionNotModalPaneSizeSchemeImpl();
        // Both dialog schemes share the one shadow border instance and differ only in the pane
        // scheme passed in: modal here, not-modal on the next line.
        modalOptionDialogSizeScheme = new OptionDialogSizeSchemeImpl(modalOptionPaneSizeScheme, shadowBorderSizeScheme);
        notModalOptionDialogSizeScheme = new OptionDialogSizeSchemeImpl(notModalOptionPaneSizeScheme, shadowBorderSizeScheme);
        // No builder setters are called before build.
        panelSizeScheme = PanelSizeScheme.builder().build();
        // Passes the header instance assigned above, which came from createHeaderSizeScheme. An
        // override receives it as a parameter instead of reading the field.
        dropDownPanelSizeScheme = createDropDownPanelSizeScheme(headerSizeScheme);
        tableSizeScheme = createTableSizeScheme();
        tableHeaderSizeScheme = createTableHeaderSizeScheme();
        textInputSizeScheme = new TextInputSizeSchemeImpl();
        tableCellEditorTextInputSizeScheme = new TableEditorTextInputSizeSchemeImpl();
        comboboxEditorTextInputSizeScheme = new ComboBoxEditorSizeSchemeImpl();
        progressBarSizeScheme = new ProgressBarSizeSchemeImpl();
        sliderSizeScheme = new SliderSizeSchemeImpl();
        toolTipSizeScheme = new ToolTipSizeSchemeImpl();
        histogramCanvasSizeScheme = new HistogramCanvasSizeSchemeImpl();
        treeSizeScheme = createTreeSizeScheme();
        heatMapSizeScheme = new HeatMapSizeSchemeImpl();
        migCalendarSizeScheme = new MigCalendarSizeSchemeImpl();
        pieChartSizeScheme = new PieChartSizeSchemeImpl();

        segmentedControlSizeScheme = new SegmentedControlSizeSchemeImpl();

        // Created last, and it takes no input from the schemes built above.
        schwabControlsSizeScheme = new NormalSchwabControlsSizeScheme();
    }

    /**
     * Declares the concrete return type, which a covariant override may narrow further. The field
     * that stores the result is typed as LabelSizeScheme.
     */
    protected TableRendererLabelSizeSchemeImpl createTableRendererLabelSizeScheme() {
        return new TableRendererLabelSizeSchemeImpl(0.1f);
    }

    /**
     * The returned instance is shared by getHeaderSizeScheme, the tabbed-pane scheme and the
     * drop-down panel scheme. Its six arguments therefore affect all three.
     */
    protected HeaderSizeSchemeImpl createHeaderSizeScheme() {
        return new HeaderSizeSchemeImpl(0.1f, 1.9f, 1.0f, 0.7f, true, true);
    }

    protected TableSizeScheme createTableSizeScheme() {
        // 29f / 20f evaluates to 1.45f. The f suffixes keep this as float division: with int
        // literals, 29 / 20 would truncate to 1.
        return new TableSizeSchemeImpl(29f / 20f, false);
    }

    protected TableHeaderSizeScheme createTableHeaderSizeScheme() {
        // 27f / 18f evaluates to 1.5f, computed in float as above.
        return new TableHeaderSizeSchemeImpl(27f / 18f);
    }

    protected TreeSizeScheme createTreeSizeScheme() {
        // 27f / 20f evaluates to 1.35f. This is called from the constructor, like the other create
        // methods.
        return new TreeSizeSchemeImpl(27f / 20f);
    }

    /**
     * Returns the shared DEFAULT constant rather than an object held by this instance.
     */
    @Override
    public FontScaleSizeScheme getFontScaleSizeScheme() {
        return FontScaleSizeScheme.DEFAULT;
    }

    /**
     * Called once from the constructor after headerSizeScheme is assigned, so the argument is
     * never the unassigned field.
     */
    protected DropDownPanelSizeScheme createDropDownPanelSizeScheme(HeaderSizeScheme headerSizeScheme) {
        return new DropDownPanelSizeSchemeImpl(headerSizeScheme, true);
    }

    /**
     * Called once, from the constructor. Each call to build produces the check box scheme that the
     * getter returns from then on.
     */
    protected CheckBoxSizeScheme createCheckBoxSizeScheme() {
        return CheckBoxSizeScheme.builder()
                .leftGap(0.4f)
                .rightGap(0f)
                .iconTextGap(0.2f)
                .build();
    }

    /**
     * From here on, each getter returns the field it names, the same object on every call. The one
     * exception is getAlertChartSizeScheme.
     */
    @Override
    public LabelSizeScheme getLabelSizeScheme() {
        return labelSizeScheme;
    }

    /**
     * The list renderer scheme and the combo box selected-item scheme below are separate instances
     * of different classes.
     */
    @Override
    public LabelSizeScheme getListCellRendererSizeScheme() {
        return listCellRendererLabelSizeScheme;
    }

    @Override
    public LabelSizeScheme getComboboxSelectedListCellRendererSizeScheme() {
        return comboboxSelectedListCellRendererLabelSizeScheme;
    }

    @Override
    public LabelSizeScheme getFlatLabelSizeScheme() {
        return flatLabelSizeScheme;
    }

    /**
     * Returns the object made by createTableRendererLabelSizeScheme during field initialization.
     */
    @Override
    public LabelSizeScheme getTableCellRendererLabelSizeScheme() {
        return tableCellRendererLabelSizeScheme;
    }

    @Override
    public ButtonSizeScheme getButtonSizeScheme() {
        return buttonSizeScheme;
    }

    @Override
    public ButtonSizeScheme getComboboxArrowButtonSizeScheme() {
        return comboboxArrowButtonSizeScheme;
    }

    @Override
    public ButtonSizeScheme getEmbeddedButtonSizeScheme() {
        return embeddedButtonSizeScheme;
    }

    @Override
    public ButtonSizeScheme getFlatButtonSizeScheme() {
        return flatButtonSizeScheme;
    }

    @Override
    public ButtonSizeScheme getIconButtonSizeScheme() {
        return iconButtonSizeScheme;
    }

    @Override
    public ButtonSizeScheme getPrimaryIconButtonSizeScheme() {
        return primaryIconButtonSizeScheme;
    }

    /**
     * Both spinner button schemes are built in field initializers, not in the constructor.
     */
    @Override
    public ButtonSizeScheme getSpinnerModeButtonSizeScheme() {
        return spinnerModeButtonSizeScheme;
    }

    @Override
    public ButtonSizeScheme getSpinnerUpDownButtonSizeScheme() {
        return spinnerUpDownButtonSizeScheme;
    }

    /**
     * Returns the builder-made scheme from createCheckBoxSizeScheme, or from a subclass override
     * of it.
     */
    @Override
    public CheckBoxSizeScheme getCheckBoxSizeScheme() {
        return checkBoxSizeScheme;
    }

    @Override
    public MenuItemSizeScheme getMenuItemSizeScheme() {
        return menuItemSizeScheme;
    }

    @Override
    public PopupMenuSizeScheme getPopupMenuSizeScheme() {
        return popupMenuSizeScheme;
    }

    @Override
    public SeparatorSizeScheme getSeparatorSizeScheme() {
        return separatorSizeScheme;
    }

    /**
     * A separate instance from getSeparatorSizeScheme, differing only in its second constructor
     * argument.
     */
    @Override
    public SeparatorSizeScheme getSegmentSeparatorSizeScheme() {
        return segmentSeparatorSizeScheme;
    }

    @Override
    public HeaderSizeScheme getHeaderSizeScheme() {
        return headerSizeScheme;
    }

    @Override
    public TabbedPaneSizeScheme getTabbedPaneSizeScheme() {
        return tabbedPaneSizeScheme;
    }

    @Override
    public BalloonTipMenuSizeScheme getBalloonTipMenuSizeScheme() {
        return balloonTipMenuSizeScheme;
    }

    @Override
    public ShadowBorderSizeScheme getShadowBorderSizeScheme() {
        return shadowBorderSizeScheme;
    }

    /**
     * Returns an InsetsSizeScheme, not a ShadowBorderSizeScheme, built with the 0.2f third value
     * set in the constructor.
     */
    @Override
    public InsetsSizeScheme getWidgetHeaderShadowBorderSizeScheme() {
        return widgetHeaderShadowBorderSizeScheme;
    }

    /**
     * This general pane scheme is not passed to either dialog scheme. Only the modal and not-modal
     * pane schemes feed the dialogs.
     */
    @Override
    public OptionPaneSizeScheme getOptionPaneSizeScheme() {
        return optionPaneSizeScheme;
    }

    @Override
    public OptionPaneSizeScheme getModalOptionPaneSizeScheme() {
        return modalOptionPaneSizeScheme;
    }

    @Override
    public OptionPaneSizeScheme getNotModalOptionPaneSizeScheme() {
        return notModalOptionPaneSizeScheme;
    }

    /**
     * Wraps the same object that getModalOptionPaneSizeScheme returns.
     */
    @Override
    public OptionDialogSizeScheme getModalOptionDialogSizeScheme() {
        return modalOptionDialogSizeScheme;
    }

    @Override
    public OptionDialogSizeScheme getNotModalOptionDialogSizeScheme() {
        return notModalOptionDialogSizeScheme;
    }

    @Override
    public PanelSizeScheme getPanelSizeScheme() {
        return panelSizeScheme;
    }

    /**
     * Holds the same header instance that getHeaderSizeScheme returns.
     */
    @Override
    public DropDownPanelSizeScheme getDropDownPanelSizeScheme() {
        return dropDownPanelSizeScheme;
    }

    @Override
    public TableSizeScheme getTableSizeScheme() {
        return tableSizeScheme;
    }

    @Override
    public TableHeaderSizeScheme getTableHeaderSizeScheme() {
        return tableHeaderSizeScheme;
    }

    @Override
    public TextInputSizeScheme getTextInputSizeScheme() {
        return textInputSizeScheme;
    }

    /**
     * The table-editor and combo box editor text schemes are separate classes, not variants of
     * textInputSizeScheme.
     */
    @Override
    public TextInputSizeScheme getTableCellEditorTextInputSizeScheme() {
        return tableCellEditorTextInputSizeScheme;
    }

    @Override
    public TextInputSizeScheme getComboBoxEditorTextInputSizeScheme() {
        return comboboxEditorTextInputSizeScheme;
    }

    @Override
    public ProgressBarSizeScheme getProgressBarSizeScheme() {
        return progressBarSizeScheme;
    }

    @Override
    public SliderSizeScheme getSliderSizeScheme() {
        return sliderSizeScheme;
    }

    @Override
    public ToolTipSizeScheme getToolTipSizeScheme() {
        return toolTipSizeScheme;
    }

    @Override
    public HistogramCanvasSizeScheme getHistogramCanvasSizeScheme() {
        return histogramCanvasSizeScheme;
    }

    /**
     * Returns the result of createTreeSizeScheme, fixed once construction finishes.
     */
    @Override
    public TreeSizeScheme getTreeSizeScheme() {
        return treeSizeScheme;
    }

    @Override
    public HeatMapSizeScheme getHeatMapSizeScheme() {
        return heatMapSizeScheme;
    }

    @Override
    public MigCalendarSizeScheme getMigCalendarSizeScheme() {
        return migCalendarSizeScheme;
    }

	/**
	 * Unlike every other getter, this builds a new LayoutSizeSchemeImpl on each call. Two calls
	 * therefore return equal-valued but distinct objects, and identity comparison between results
	 * fails. Both dimensions pass null as the first argument and 22.5f as the second.
	 */
	@Override
	public LayoutSizeScheme getAlertChartSizeScheme() {
		return new LayoutSizeSchemeImpl(
				new FontSizeDimension(null, 22.5f), new FontSizeDimension(null, 22.5f));
	}

    /**
     * Widens the concrete-typed field to the PieChartSizeScheme interface.
     */
    @Override
    public PieChartSizeScheme getPieChartSizeScheme() {
        return pieChartSizeScheme;
    }

    @Override
    public SegmentedControlSizeScheme getSegmentedControlSizeScheme() {
        return segmentedControlSizeScheme;
    }

    /**
     * Returns the single nested scheme created at the end of the constructor.
     */
    @Override
    public SchwabControlsSizeScheme getSchwabControlsSizeScheme() {
        return schwabControlsSizeScheme;
    }

}
