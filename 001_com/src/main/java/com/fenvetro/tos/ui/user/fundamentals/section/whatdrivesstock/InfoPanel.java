/*
 * Shows the division forecasts and the division or driver description for one model, either side
 * by side with their own title labels or one at a time under a two-button tab strip. doLayout
 * picks the mode from the available width. In tab mode the forecastsActive flag decides which part
 * gets the space, and that flag is copied from the tab strip whenever the strip fires. Parts that
 * are not shown stay in the container but get zero bounds. A separate listener keeps the
 * description title in step with the model's overview type.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.whatdrivesstock;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.trefis.TrefisPanel;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.DivisionInfoPanel;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.DriversPanel;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.overview.OverviewType;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class InfoPanel extends JPanel implements ActionListener {
    final static String TITLE_FORECASTS_FOR_DIVISION = LocalizerHook.getString_u(
        "userbase.fundamentals.section.whatdrivesstock.InfoPanel.TitleForecastsForDivision",
        "Forecasts for division");
    final static String TITLE_DESCRIPTION_FOR_DIVISION = LocalizerHook.getString_u(
        "userbase.fundamentals.section.whatdrivesstock.InfoPanel.TitleDescriptionForDivision",
        "Description for division");

    /**
     * The driver title reuses the overview type's own text, while the two division titles come
     * from the localizer.
     */
    final static String TITLE_DESCRIPTION_FOR_DRIVER = OverviewType.DRIVER.getText();

    private final JComponent forecasts;
    private final JComponent description;
    private final JLabel forecastsTitle;
    private final JLabel divisionDescriptionTitle;
    private final TabbedPanel tabbedTitle;
    /**
     * True while the forecasts tab is active; only read in the narrow, tabbed layout and only
     * updated in actionPerformed.
     */
    private boolean forecastsActive;

    public InfoPanel(TrefisModel trefisModel) {
        // No layout manager: every child is placed by hand in doLayout, so a child added here
        // without bounds set there keeps its default zero size.
        super(null);
        tabbedTitle = UIName.set(new TabbedPanel(trefisModel), "InfoPanel.3");

        forecastsTitle = DivisionInfoPanel.createTitleLabel(TITLE_FORECASTS_FOR_DIVISION);
        forecasts = UIName.set(new DriversPanel(trefisModel), "InfoPanel.2");

        divisionDescriptionTitle = DivisionInfoPanel.createTitleLabel(TITLE_DESCRIPTION_FOR_DIVISION);

        description = UIName.set(new DescriptionPanel(trefisModel), "InfoPanel.1");

        add(tabbedTitle);
        add(forecastsTitle);
        add(forecasts);
        add(divisionDescriptionTitle);
        add(description);

        // The listener is registered before setActiveButton(true), so the event that call fires
        // reaches actionPerformed and sets forecastsActive to true. The strip's own flag starts
        // false, so this call always fires.
        tabbedTitle.addActionListener(this);
        tabbedTitle.setActiveButton(true);

        trefisModel.addOverviewLinkListener(new TitleChangerOverviewLinkListener(divisionDescriptionTitle));
    }

    public void doLayout() {
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int w = getWidth() - insets.left - insets.right;
        int h = getHeight() - insets.top - insets.bottom;
        // Wide enough: show both parts side by side; otherwise switch between them with tabs
        if (w > TrefisPanel.getDescriptionPanelMinSize(this) * 2) {
            int halfW = w / 2;
            int forecastsTitleH = forecastsTitle.getPreferredSize().height;
            forecastsTitle.setBounds(x, y, halfW, forecastsTitleH);
            forecasts.setBounds(x, y + forecastsTitleH, halfW, h - forecastsTitleH);
            int divisionDescriptionTitleH = divisionDescriptionTitle.getPreferredSize().height;
            // The right column starts one pixel past the middle. With w = 600, halfW = 300, so the
            // description gets x + 301 and width 299. With w = 601 it gets width 300, because w -
            // halfW - 1 keeps the odd pixel.
            divisionDescriptionTitle.setBounds(x + halfW + 1, y, w - halfW - 1, divisionDescriptionTitleH);
            description.setBounds(x + halfW + 1, y + divisionDescriptionTitleH, w - halfW - 1, h - divisionDescriptionTitleH);
            // Zero bounds hide the tab strip in this mode while leaving it in the container.
            tabbedTitle.setBounds(0, 0, 0, 0);
        } else {
            int titleH = tabbedTitle.getPreferredSize().height;
            tabbedTitle.setBounds(x, y, w, titleH);
            JComponent active, inactive;
            if (forecastsActive) {
                active = forecasts;
                inactive = description;
            } else {
                active = description;
                inactive = forecasts;
            }
            active.setBounds(x, y + titleH, w, h - titleH);
            // The other part and both column titles get zero bounds, so only the tab strip and the
            // active part take up space.
            inactive.setBounds(0, 0, 0, 0);
            forecastsTitle.setBounds(0, 0, 0, 0);
            divisionDescriptionTitle.setBounds(0, 0, 0, 0);
        }
    }

    /**
     * The tab strip calls this with a null event, so e is not used; the layout is redone at once
     * instead of waiting for revalidation.
     */
    public void actionPerformed(ActionEvent e) {
        forecastsActive = tabbedTitle.isFirstButtonSelected();
        doLayout();
    }
}
