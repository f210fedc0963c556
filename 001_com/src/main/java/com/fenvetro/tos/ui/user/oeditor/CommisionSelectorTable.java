/*
 * Shows a two-column order statistics table in which first-column cells can act as a drop-down for
 * choosing a stock commission plan, and second-column cells can show commission, fees and total
 * with a help icon. Rendering and mouse handling both query the same OrderStatModel, so the cells
 * that prepareRenderer draws as a drop-down or fee panel are the cells that mousePressed answers
 * with a selector popup or a fees balloon. The billing plan, billing and flat-fee flag are set
 * from outside and are read only when a selector popup is built. The controller field keeps track
 * of the one balloon that may be open.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Billing;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.ExternalModulesComponentsFactory;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class CommisionSelectorTable extends CustomTableImpl {

    private static final String FEES_BREAKDOWN_TITLE =
            LocalizerHook.getString_u(
                    "userbase.oeditor.CommisionSelectorTable.FeesBreakdownTitle",
                    "Fees Breakdown"
            );
    private static final String STOCK_COMMISSION_CHOICE_TITLE =
            LocalizerHook.getString_u(
                    "userbase.oeditor.CommisionSelectorTable.StockCommissionChoiceTitle",
                    "Stock Commission Choice"
            );

    /**
     * This is the same model given to the superclass, kept with its own type so the code here can
     * ask for plan availability, fees, cost strings and price direction per row.
     */
    private final OrderStatModel tableModel;
    private final OrderConfirmationDialog.OCPanel confirmationPanel;
    /**
     * This stays REGULAR until setBillingPlan is called. Each new StockCommissionSelector receives
     * the value current at click time.
     */
    private BillingPlan billingPlan = BillingPlan.REGULAR;
    private boolean flatFeeAvailable;
    private Billing billing = Billing.UNDEFINED;
    /**
     * A single button is reused as the renderer for every plan-selectable first-column cell.
     * prepareRenderer copies the cell text into it before each paint.
     */
    private final FlatDropDownButton dropDownRenderer;
    /**
     * This holds the controller of the balloon now shown, or null when none is open. hideBalloon
     * disposes it and clears the field.
     */
    private BalloonTipController controller;

    CommisionSelectorTable(final ContextDescriptor cd,
                           final OrderConfirmationDialog.OCPanel confPanel,
                           OrderStatModel model) {
        super(model);
        tableModel = model;
        confirmationPanel = confPanel;

        setShowVerticalLines(false);

        dropDownRenderer = UIName.set(new FlatDropDownButton(), "CommisionSelectorTable.2");
        dropDownRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        // Only the button's left gap is changed, to 1. All other sizes come from the current
        // look-and-feel's button size scheme.
        dropDownRenderer.setSizeSchemeGetter(new SingleResourceGetter<>(laf -> new ButtonSizeSchemeImpl(laf.getControlsSizeScheme().getButtonSizeScheme()) {
            @Override
            public float getButtonLeftGap() {
                return 1f;
            }
        }));

        SeahorseDefaultTableCellRenderer firstColumnRenderer =
                UIName.set(new SeahorseDefaultTableCellRenderer(), "CommisionSelectorTable.8");
        // Plain first-column cells get the same left gap of 1 as the drop-down button.
        firstColumnRenderer.setSizeSchemeGetter(new SingleResourceGetter<>(laf -> new LabelSizeSchemeImpl(laf.getControlsSizeScheme().getLabelSizeScheme()) {
            @Override
            public Float getLabelLeftGap() {
                return 1f;
            }
        }));
        getColumnModel().getColumn(0).setCellRenderer(firstColumnRenderer);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Every press first closes any open balloon, even a press outside all cells. A
                // second click on the same fee cell closes the old balloon and opens a new one.
                hideBalloon();

                int row = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                if ((row < 0) || (column < 0)) {
                    return;
                }
                boolean showFees = tableModel.isShowFeesEnabled(row);
                boolean feesExists = (column == 1) && (tableModel.getFees(row) != null);
                // A cell has fees worth showing only in column 1, with a non-null fee object and
                // at least one nonzero fee type in either the Tos or the NgOms list. The null
                // check guards the later getFees calls.
                boolean feesNotEmpty = feesExists && (
                        (!tableModel.getFees(row).getTosNonZeroFeeTypes().isEmpty()) ||
                        (!tableModel.getFees(row).getNgOmsNonZeroFeeTypes().isEmpty())
                );
                // Plan selection is checked first. When the model allows it for the clicked cell,
                // only the selector popup opens, even if that cell also has fees.
                if (tableModel.isPlanSelectionAvailable(row, column)) {
                    StockCommissionSelector commissionSelector = UIName.set(new StockCommissionSelector(billing, confirmationPanel, billingPlan,
                                                                                                        flatFeeAvailable),
                                                                            "CommisionSelectorTable.6");
                    DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(STOCK_COMMISSION_CHOICE_TITLE, commissionSelector),
                                                            "CommisionSelectorTable.3");
                    showPopup(popupMenu, row, column);
                } else if (showFees && feesNotEmpty) {
                    // The breakdown panel comes from a factory looked up in the context descriptor
                    // and is built from the clicked row's fees.
                    ExternalModulesComponentsFactory externalModulesComponentsFactory = ExternalModulesComponentsFactory.KEY.getValue(cd);
                    JPanel panel = UIName.set(externalModulesComponentsFactory.createMultiAccountFeesBreakdownPanel(tableModel.getFees(row)),
                                                                                    "CommisionSelectorTable.10");
                    createAndShowBalloon(FEES_BREAKDOWN_TITLE, panel, e, row, column);
                }
            }
        });

        setRowSelectionAllowed(false);
    }

    /**
     * The clicked cell's rectangle is registered as this table's active area with
     * PointOfInterestResolver before the menu pops up against the table.
     */
    protected void showPopup(JPopupMenu popupMenu, int row, int column) {
        PointOfInterestResolver.overrideActiveArea(this, getCellRect(row, column, false));
        SeahorsePopupUtil.popup(popupMenu, this);
    }

    private void hideBalloon() {
        if (controller != null) {
            controller.dispose();
            controller = null;
        }
    }

    /**
     * The balloon shows a bold title above the given content. It is anchored below the clicked
     * row, and showBalloon stores its controller so the next press can close it.
     */
    private void createAndShowBalloon(String text, Component component, MouseEvent e, int row, int column) {
        BalloonTip tip = createTip(text, component);
        Point pointOfInterests = getPointForBalloon(e);
        showBalloon(tip, row, column, pointOfInterests);
    }

    private static BalloonTip createTip(String text, Component component) {
        BalloonTip tip = UIName.set(new InfoBalloonTip(), "CommisionSelectorTable.5");
        var panel = tip.getContentPane();
        // The tip's default content is removed, so the pane holds only the title (north) and the
        // supplied component (center).
        panel.removeAll();
        FlatLabel label = UIName.set(new FlatLabel(text), "CommisionSelectorTable.7");
        label.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        panel.add(label, BorderLayout.NORTH);
        panel.add(component, BorderLayout.CENTER);
        return tip;
    }

    /**
     * The x coordinate is the table's screen x, plus the width of column 0, plus the horizontal
     * center of the help icon inside IconPanel. The y coordinate is the bottom edge of the clicked
     * cell on screen. For example, with the table at screen (100, 200), column 0 at 150 pixels
     * wide, the icon at x 60 with width 16, and a cell at y 40 with height 20, the point is
     * (100+150+60+8, 200+40+20) = (318, 260). The icon bounds come from the shared IconPanel's
     * last layout.
     */
    private Point getPointForBalloon(MouseEvent e) {
        Point location = getLocationOnScreen();
        Point pointOfInterests = e.getPoint();
        int row = rowAtPoint(pointOfInterests);
        int column = columnAtPoint(pointOfInterests);
        Rectangle cellRect = getCellRect(row, column, false);
        Rectangle iconRect = IconPanel.INSTANCE.getIconBounds();
        pointOfInterests.x = location.x + iconRect.x + iconRect.width / 2 + getColumnModel().getColumn(0).getWidth();
        pointOfInterests.y = cellRect.y + cellRect.height + location.y;
        return pointOfInterests;
    }

    /**
     * The point and the cell area are both registered before the controller is built. The
     * controller's supplier always returns this same fixed point, and the balloon opens to the
     * east of it.
     */
    protected void showBalloon(BalloonTip tip, int row, int column, Point point) {
        PointOfInterestResolver.overridePointOfInterest(this, point);
        PointOfInterestResolver.overrideActiveArea(this, getCellRect(row, column, false));
        controller = new BalloonTipController(tip, this, this, true, () -> point, true);
        controller.show(SwingConstants.EAST);
    }

    /**
     * This replaces the default Object renderer. For every column except the first, rows whose
     * model direction is nonzero take a price background color from
     * TrendDirection.valueOf(direction). Column 0 and rows with direction 0 keep the normal
     * scheme. The model field is read only when a cell is painted.
     */
    @Override
    protected void createDefaultRenderers() {
        super.createDefaultRenderers();
        setDefaultRenderer(Object.class,
                UIName.set(new SeahorseDefaultTableCellRenderer() {
                    @Override
                    protected ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        if ((tableModel.getDirection(row) != 0) && (column > 0))
                            return PriceValueColoringUtil.getColor(PriceValueColoringUtil.BACKGROUND_PRICE_GETTERS,
                                    TrendDirection.valueOf(tableModel.getDirection(row)), false);
                        return super.getColorSchemeGetter(table, value, isSelected, hasFocus, row, column);
                    }
                }, "CommisionSelectorTable.1")
        );
    }

    /**
     * Every cell's border is cleared first. In column 0, cells where plan selection is available
     * are swapped for the shared drop-down button. In other columns, cells with nonzero fees and
     * at least three cost strings are swapped for the shared IconPanel. Any other cell keeps the
     * component its renderer returned.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        JComponent cmp = (JComponent) super.prepareRenderer(renderer, row, column);

        cmp.setBorder(BorderFactory.createEmptyBorder());

        boolean feesExists = (column == 1) && (tableModel.getFees(row) != null);
        boolean feesNotEmpty = feesExists && (
                (!tableModel.getFees(row).getTosNonZeroFeeTypes().isEmpty()) ||
                (!tableModel.getFees(row).getNgOmsNonZeroFeeTypes().isEmpty())
        );

        if (column == 0) {
            if (tableModel.isPlanSelectionAvailable(row, 0)) {
                // This line relies on the prepared component being a JLabel in order to read its
                // text.
                dropDownRenderer.setText(((JLabel) cmp).getText());
                cmp = dropDownRenderer;
            }
        } else {
            if (feesNotEmpty) {
                String[] strs = tableModel.getCostSepFees(row);
                // A null array, or one with fewer than three strings, leaves the plain renderer in
                // place, so IconPanel.update never receives a short array.
                if ((strs != null) && (strs.length > 2)) {
                    IconPanel.INSTANCE.update(strs[0], strs[1], strs[2]);
                    cmp = IconPanel.INSTANCE;
                }
            }
        }

        return cmp;
    }

    /**
     * This is true exactly for the cells that prepareRenderer draws with the drop-down button.
     */
    public boolean isCellHoverable(int row, int column) {
        return (column == 0) && tableModel.isPlanSelectionAvailable(row, 0);
    }

    public BillingPlan getBillingPlan() {
        return billingPlan;
    }

    public void setBillingPlan(BillingPlan billingPlan) {
        this.billingPlan = billingPlan;
    }

    public void setFlatFeeAvailable(boolean flatFeeAvailable) {
        this.flatFeeAvailable = flatFeeAvailable;
    }

    public void setBilling(Billing billing) {
        this.billing = billing;
    }

    /**
     * The shared IconPanel and drop-down button are not children of the table, so they are
     * refreshed here directly. The null check is needed because JTable's constructor calls
     * updateUI before dropDownRenderer is assigned.
     */
    @Override
    public void updateUI() {
        LAFUtil.updateComponentTreeUI(IconPanel.INSTANCE);
        if (dropDownRenderer != null) {
            LAFUtil.updateComponentTreeUI(dropDownRenderer);
        }
        updateColSize();
        super.updateUI();
    }

    /**
     * Column 0 gets a minimum, preferred and maximum width of 25.5 font-size units converted to
     * pixels for the current look-and-feel, which fixes its width. Column 1 gets a minimum and
     * preferred width of 40 units and can still grow.
     */
    private void updateColSize() {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        int columnWidth = LAFUtil.convertFontSizeToPixels(laf, 25.5f);
        TableColumn column = getColumnModel().getColumn(0);
        ColumnHelper.setMaxWidth(column, columnWidth);
        updateColSize(column, columnWidth);
        columnWidth = LAFUtil.convertFontSizeToPixels(laf, 40);
        column = getColumnModel().getColumn(1);
        updateColSize(column, columnWidth);
    }

    /**
     * The current width is raised only when it is below the new minimum, so a wider column is
     * never shrunk.
     */
    private static void updateColSize(TableColumn column, int columnWidth) {
        ColumnHelper.setMinWidth(column, columnWidth);
        column.setPreferredWidth(columnWidth);
        if (column.getWidth() < columnWidth) {
            column.setWidth(columnWidth);
        }
    }

    /**
     * One shared instance renders every fee cell, laying out commission, fees, a help icon and the
     * sum in one row. Because it is shared, its labels hold the last painted row's values, and its
     * icon bounds come from the last layout.
     */
    private static class IconPanel extends JPanel {

        /**
         * The insets are zero at top and bottom, and the sides use the table cell renderer's label
         * gaps, so the fee text lines up with ordinary cells.
         */
        private static final ResourceGetter<InsetsSizeScheme> INSETS_GETTER = new SingleResourceGetter<>(laf -> {
            LabelSizeScheme cellRendererSizeScheme = laf.getControlsSizeScheme().getTableCellRendererLabelSizeScheme();
            return new InsetsSizeSchemeImpl(0, cellRendererSizeScheme.getLabelLeftGap(), 0, cellRendererSizeScheme.getLabelRightGap());
        });
        private static final IconPanel INSTANCE = new IconPanel();

        private final JLabel comm =
                UIName.set(new JLabel(), "CommisionSelectorTable.11");
        private final JLabel fees =
                UIName.set(new JLabel(), "CommisionSelectorTable.12");
        private final IconButton feesInfo =
                UIName.set(new IconButton(IconFontCharacter.HELP_TAG), "CommisionSelectorTable.4");
        private final JLabel sum =
                UIName.set(new JLabel(), "CommisionSelectorTable.13");

        public IconPanel() {
            super(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, 0, 0));
            setBorder(new SeahorseEmptyBorder(INSETS_GETTER));
            add(comm);
            add(fees);
            add(feesInfo);
            add(sum);
        }

        public Rectangle getIconBounds() {
            return feesInfo.getBounds();
        }

        /**
         * Each string is trimmed before it is shown. A null argument throws NullPointerException.
         */
        private void update(String comm, String fees, String sum) {
            this.comm.setText(comm.trim());
            this.fees.setText(fees.trim());
            this.sum.setText(sum.trim());
        }
    }

}
