/*
 * Lays out fundamentals section panels in a vertically scrolling view, with sections that cannot
 * be switched placed in a fixed pane above a pane of switchable ones. The constructor binds a
 * layout configuration point into a child context, creates the sections through the factory in
 * that context, hooks every section's switch events to analytics, then builds the panes and scroll
 * pane. A smart scroll pane gets a composite section model over both panes, and its handles report
 * each scroll jump. Configuration loads through the bound configuration point; storing does
 * nothing here.
 */
package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.controls.modernui.panel.ScrollableCustomPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.ComponentSectionHandle;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.CompositeSectionModel;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.ContainerSectionModel;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.SectionModel;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.SmartScrollPane;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurableLayoutAdapter;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fundamentals.analytics.FundamentalsAnalyticsReporter;
import com.fenvetro.tos.ui.user.fundamentals.menu.FundamentalsSectionsConfigPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.SwitchEvent;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

class SectionsView extends JPanel implements Configurable, Resettable {

    private final ContextDescriptor cd;
    private final FundamentalsAnalyticsReporter analyticsReporter;
    private final List<AbstractSectionPanel> sections;
    private JPanel fixedComponentsPane;
    private JPanel flexibleComponentPane;

    public SectionsView(ContextDescriptor parentCd, SectionsFactory sectionsFactory, String layoutName) {
        // Sections are created with this bound context rather than the parent, so they see the
        // layout's configuration point.
        this.cd = ConfigurationPoint.bind(parentCd, new ConfigurableLayoutAdapter(layoutName));
        this.analyticsReporter = new FundamentalsAnalyticsReporter(cd);
        this.sections = sectionsFactory.createSections(cd);
        addSectionSwitchListeners();
        createContent();
    }

    private void addSectionSwitchListeners() {
        // One listener instance is shared by all sections; the event source tells which section
        // switched.
        Consumer<SwitchEvent> listener = this::sectionSwitched;
        for (AbstractSectionPanel section : sections) {
            section.addSwitchListener(listener);
        }
    }

    private void sectionSwitched(SwitchEvent e) {
        AbstractSectionPanel source = e.getSource();
        // Reports the section's button text and its new on or off state.
        analyticsReporter.reportSectionEnabled(source.getButtonText(), source.isSwitchedOn());
    }

    private void createContent() {
        setLayout(new BorderLayout());

        fixedComponentsPane = UIName.set(new JPanel(new VerticalFlowLayout()), "FundamentalsLayout.4");
        flexibleComponentPane = UIName.set(new JPanel(new VerticalFlowLayout()), "FundamentalsLayout.5");
        // Fills both panes before they are placed in the content panel and wrapped by the section
        // models below.
        rebuildPanes();

        JPanel contentPanel = UIName.set(new ScrollableCustomPanel(new VerticalFlowLayout()), "FundamentalsLayout.9");
        contentPanel.add(fixedComponentsPane);
        contentPanel.add(flexibleComponentPane);

        SectionModel fixedComponentsModel =
            new ContainerSectionModel(fixedComponentsPane, component -> new FundamentalsSectionHandle(component));
        SectionModel flexibleComponentModel =
            new ContainerSectionModel(flexibleComponentPane, component -> new FundamentalsSectionHandle(component));

        // Fixed sections come first in the composite, matching their order in the content panel.
        SectionModel contentSectionModel =
            new CompositeSectionModel(fixedComponentsModel, flexibleComponentModel);

        JScrollPane contentScrollPane = UIName.set(new SmartScrollPane(ViewWithTrailingIconFactory
            .wrap(cd, contentPanel), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, contentSectionModel,
            SmartScrollPane.SmartScrollBarOrientation.VERTICAL), "FundamentalsLayout.13");
        // Arrow steps scroll by 5 and block steps by 25.
        contentScrollPane.getVerticalScrollBar().setUnitIncrement(5);
        contentScrollPane.getVerticalScrollBar().setBlockIncrement(25);

        add(contentScrollPane, BorderLayout.CENTER);
    }

    /**
     * Empties both panes, then re-adds every section in factory order, switchable ones to the
     * flexible pane and the rest to the fixed pane, so no section ends up in both and repeated
     * calls give the same layout.
     */
    private void rebuildPanes() {
        flexibleComponentPane.removeAll();
        fixedComponentsPane.removeAll();
        for (AbstractSectionPanel section : sections) {
            if (section.isSwitchable()) {
                flexibleComponentPane.add(section);
            } else {
                fixedComponentsPane.add(section);
            }
        }
    }

    @Override
    public void reset() {
        // Restores pane order, resets each section and switches every switchable section on;
        // sections that cannot be switched are only reset.
        rebuildPanes();
        for (AbstractSectionPanel section : sections) {
            section.reset();
            if (section.isSwitchable()) {
                section.setSwitchedOn(true);
            }
        }
    }

    public void setSymbol(String symbol) {
        // Passing null is how SectionsState.cleanup clears every section.
        sections.forEach(it -> it.setSymbol(symbol));
    }

    public Exportable getExportable() {
        return new SectionsExporter(sections);
    }

    /**
     * The config panel gets this view and both panes, so it works on the same section panels shown
     * here.
     */
    public FundamentalsSectionsConfigPanel createConfigPanel(final JComponent button) {
        return UIName.set(
            new FundamentalsSectionsConfigPanel(cd, this, button, fixedComponentsPane, flexibleComponentPane),
            "FundamentalsSectionsConfigPanel.2");
    }

    public boolean isConfigPanelNeeded() {
        // True when either pane would hold more than one section; e.g. one fixed and one
        // switchable section gives counts 1 and 1, so false, while one fixed and three switchable
        // gives 1 and 3, so true.
        return sections.stream().filter(s -> !s.isSwitchable()).count() > 1 ||
            sections.stream().filter(AbstractSectionPanel::isSwitchable).count() > 1;
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // An empty node first triggers reset to factory order and switched-on sections; the bound
        // configuration point then loads the node in either case.
        if (node.isEmpty()) {
            reset();
        }
        ConfigurationPoint.KEY.getValue(cd).loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // do nothing
    }

    /**
     * Scroll handle created by the section models for each pane component; the casts below require
     * those components to be DropDownPanel instances.
     */
    private class FundamentalsSectionHandle extends ComponentSectionHandle {

        public FundamentalsSectionHandle(Component component) {
            super(component, 1);
        }

        public String getTitle() {
            return ((DropDownPanel) component).getButtonText();
        }

        public void open() {
            ((DropDownPanel) component).setExpanded(true);
        }

        @Override
        public void goTo() {
            // Performs the scroll first, then reports the section title to analytics.
            super.goTo();

            analyticsReporter.reportSmartScroll(getTitle());
        }

    }
}
