/*
 * Side panel that switches between a placeholder and the drivers view. A CardLayout holds both
 * cards. A listener on the TrefisModel's driver selection shows the info card when a non-empty
 * list arrives, and the placeholder otherwise. A titled static section sits on top, with a thin
 * line on the left edge. The static helpers build and style bold title labels for other panels.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.InnerStaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.trefis.model.DriversSelectionListener;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.insightguru.ameritrade.Driver;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DivisionInfoPanel extends JPanel {
    private static final String TITLE = LocalizerHook.getString_u(
            "userbase.trefis.interactivechart.trefis.DivisionInfoPanel.Title", "The most important forecasts for this division");
    private static final float BORDER_WIDTH = 0.1f;

    private static final ResourceGetter<Color> BORDER_COLOR_GETTER =
            (ResourceGetter) new SimpleColorGetter(ColorKey.D_108, ColorKey.B_231);

    private enum State {
        STUB, INFO
    }

    private final JPanel mainPanel;

    public DivisionInfoPanel(TrefisModel trefisModel) {
        super(new BorderLayout());
        setBorder(new SeahorseMatteBorder(0, BORDER_WIDTH, 0, 0, BORDER_COLOR_GETTER));
        mainPanel = UIName.set(new JPanel(new CardLayout()), "DivisionInfoPanel.2");
        // Card names come from State.name(), so setState must use the same constants; a card added
        // under another name could not be shown.
        mainPanel.add(createStubPanel(trefisModel), State.STUB.name());
        mainPanel.add(createInfoPanel(trefisModel), State.INFO.name());
        // Starts on the placeholder until the first selection event arrives.
        setState(State.STUB);
        trefisModel.addDriversSelectionListener(new DriversSelectionListener() {
            @Override
            public void driversSelected(List<Driver> topDrivers) {
                // null and an empty list both fall back to the placeholder.
                setState(topDrivers != null && !topDrivers.isEmpty() ? State.INFO : State.STUB);
            }
        });
        add(mainPanel, BorderLayout.CENTER);
        addStaticSection();
    }

    /**
     * The protected creators are called from the constructor, so an override runs before any
     * subclass field is initialized.
     */
    protected void addStaticSection() {
        add(UIName.set(new InnerStaticSection(TITLE), "DivisionInfoPanel.1"), BorderLayout.NORTH);
    }

    protected DriversPanelStub createStubPanel(TrefisModel trefisModel) {
        return UIName.set(new DriversPanelStub(trefisModel), "DivisionInfoPanel.4");
    }

    protected JPanel createInfoPanel(TrefisModel trefisModel) {
        return UIName.set(new DriversPanel(trefisModel), "DivisionInfoPanel.3");
    }

    public static JLabel createTitleLabel(String title) {
        JLabel lbl = UIName.set(new JLabel(), "DivisionInfoPanel.5");
        setupTitleLabel(lbl, title);
        return lbl;
    }

    public static void setupTitleLabel(JLabel label, String title) {
        // Half the label's vertical border goes to prepareTrefisLabel along with 8. The bold font
        // is derived from the label's current font, so it keeps its family and size.
        TrefisUtils.prepareTrefisLabel(label, TrefisUtils.getVerticalBorder(label) / 2, 8);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setText(title);
    }

    private void setState(State state) {
        CardLayout cardLayout = (CardLayout) mainPanel.getLayout();
        cardLayout.show(mainPanel, state.name());
    }
}
