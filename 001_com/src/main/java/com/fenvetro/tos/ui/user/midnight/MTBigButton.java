/*
 * Builds a clickable button for one news category, with the category title and its symbols panel
 * stacked on the left, a counter on the right, and a background coloured by the category's type.
 * The button listens to two sources. Property events from its own child context descriptor tell it
 * whether its category is the selected one, and it passes that state to the agent, to itself and
 * to its child labels. Data events from the agent refresh the symbol list, the count text and the
 * counter highlight. Calling destroy detaches the child context.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.centrals.news.MTAgent;
import com.fenvetro.tos.ui.user.centrals.news.MTListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.toslaf.scheme.size.TosControlsSizeScheme;
import com.fenvetro.tos.util.MTNewsCategory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implements the MT big button of a news category, showing its title, symbols and counter
 */
class MTBigButton extends CustomButton implements PropertyListener, MTListener {
    /**
     * Shared by every instance; it reads the big-button size scheme out of the current look and
     * feel's controls size scheme, which is cast to the TOS-specific type.
     */
    private static final ResourceGetter<ButtonSizeScheme> SIZE_SCHEME_GETTER =
            new SingleResourceGetter<>(laf ->
                    ((TosControlsSizeScheme) laf.getControlsSizeScheme()).getMTBigButtonSizeScheme());

    private final CustomLabel titleLabel;
    /**
     * Child of the parent descriptor; the symbols panel and the agent are built on it, and destroy
     * detaches it.
     */
    private final ContextDescriptor cd;
    private final MTNewsCategory category;
    private final MTAgent agent;
    private final MTSymbolsPanel symbolsPanel;
    private final MTBigButtonCounter counter;

    MTBigButton(ContextDescriptor parentCD, MTNewsCategory category) {
        cd = new ContextDescriptor(parentCD);
        this.category = category;
        setSizeSchemeGetter(SIZE_SCHEME_GETTER);
        // The background colour depends only on the category's type, so every category of the same
        // type gets the same colour.
        setColorSchemeGetter(MTColorGetters.getButtonColorGetter(category.getType()));
        setBorder(new SeahorseEmptyBorder(0, 0.1f, 0, 0.1f));
        titleLabel = UIName.set(
                new CustomLabel(category.getFullName()) {
                    // never hit, so mouse events go to the button
                    @Override
                    public boolean contains(int x, int y) {
                        return false;
                    }
                }, "MTBigButton.4");
        // The panel receives this button as well as the descriptor and category; it must be
        // assigned before createContentPanel runs, because that method reads the field.
        symbolsPanel = UIName.set(
                new MTSymbolsPanel(cd, category, this), "MTBigButton.2");
        counter = UIName.set(
                new MTBigButtonCounter(), "MTBigButton.3");
        setLayout(new BorderLayout());
        add(createContentPanel(titleLabel), BorderLayout.WEST);
        add(counter, BorderLayout.EAST);
        // The agent and the property listener are wired last, once every field is assigned,
        // because both callbacks touch the agent, the counter and the symbols panel.
        agent = new MTAgent(cd, category);
        agent.setListener(this);
        cd.addAndFireListener(MTGadget.SELECTED_CATEGORY_KEY, this);
    }

    /**
     * Single-column grid bag layout: the title in row 0 and the symbols in row 1, both anchored to
     * the west edge. The title is passed in, but the symbols panel comes from the field.
     */
    private JPanel createContentPanel(JLabel titleLabel) {
        JPanel panel = UIName.set(new JPanel(new GridBagLayout()), "MTBigButton.1");
        panel.setBorder(new SeahorseEmptyBorder(0, 2, 0, 0));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridy = 0;
        panel.add(titleLabel, gbc);
        gbc.gridy++;
        panel.add(symbolsPanel, gbc);
        return panel;
    }

    MTNewsCategory getCategory() {
        return category;
    }

    /**
     * Only the SYMBOLS cause reloads the quotes: for example, three returned quotes set the
     * counter text to "3" and hand the same list to the symbols panel. Every cause, including
     * SYMBOLS, then recomputes whether the counter is highlighted.
     */
    @Override
    public void fireDataChanged(Cause cause) {
        if (cause == Cause.SYMBOLS) {
            List<FullQuoteEntity> fqList = agent.getFullQuotes();
            counter.setText(String.valueOf(fqList.size()));
            symbolsPanel.setFqeList(fqList);
        }
        counter.setActive(agent.needHighlightCounter(category));
    }

    /**
     * Keeps the symbols panel, counter and title colours in step with the button's own selected
     * state.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateLabels(selected);
    }

    /**
     * Must be called when the button is discarded, so that its child context stops being attached
     * to the parent.
     */
    void destroy() {
        cd.detachFromParent();
    }

    /**
     * Selection is decided by identity: the button is selected only when the key's value in this
     * context is this exact category object. Any other value, including null, deselects both the
     * agent and the button.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == MTGadget.SELECTED_CATEGORY_KEY) {
            boolean selected = MTGadget.SELECTED_CATEGORY_KEY.getValue(cd) == category;
            agent.setSelected(selected);
            setSelected(selected);
        }
    }

    /**
     * A selected button uses the shared selected-label colours for its title, and an unselected
     * one falls back to the default label colours.
     */
    private void updateLabels(boolean selected) {
        symbolsPanel.setSelected(selected);
        counter.setSelected(selected);
        titleLabel.setColorSchemeGetter(selected ? (ResourceGetter) MTColorGetters.SELECTED_LABEL_COLOR_GETTER
                : SeahorseLabelDefaults.COLOR_SCHEME_GETTER);
    }
}
