/*
 * Wraps a CompanyOverviewPanel in an expandable drop-down section titled for the company overview
 * and keeps it in step with the model and the context. Link changes from the TrefisModel relabel
 * the header with the type's text and load the new URL. A symbol change in the context clears the
 * shown overview. While the section is expanded, every resize of the overview panel resizes the
 * section to fit it below its header.
 */
package com.fenvetro.tos.ui.user.trefis.overview;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsCompanyOverviewPanel;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.trefis.model.OverviewLinkListener;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

public class OverviewPanel extends ConfigurableDropDownPanel implements PropertyListener, OverviewLinkListener {

    private final CompanyOverviewPanel cop;

    public OverviewPanel(ContextDescriptor cd, TrefisModel model) {
        super(cd, OverviewType.COMPANY.getText(), null,
                (JComponent) UIName.set(new FundamentalsCompanyOverviewPanel(), "OverviewPanel.1"),
                OverviewType.COMPANY.getConfigurationName());
        // The content passed to super is a FundamentalsCompanyOverviewPanel, so this cast holds;
        // the inner panel receives all later calls.
        this.cop = ((FundamentalsCompanyOverviewPanel)getContent()).getCompanyOverviewPanel();
        setExpanded(true);
        model.addOverviewLinkListener(this);
        cop.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (isExpanded()) {
                    setSize(getWidth(), cop.getPreferredSize().height + getHeaderHeight());
                    revalidate();
                }
            }
        });
        cd.addListener(SymbolProperty.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            cop.clear();
        }
    }

    @Override
    public void overviewLinkChanged(String url, OverviewType type) {
        setButtonText(type.getText());
        cop.setLink(url);
    }
}
