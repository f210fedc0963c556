/*
 * Offers a combo box of personalized news sort modes; it sets the chosen mode on the news model
 * and reports user choices to analytics. Selection made by code through select, which loading the
 * configuration also uses, updates the model in the same way, but the event controller brackets it
 * so no analytics report is sent. The chosen mode is saved to and restored from preferences under
 * a single enum node, with relevance as the default.
 */
package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.personalizednews.PersonalizedNewsModel;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.news.analytics.PNewsAnalyticsReporter;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;

import javax.swing.JPanel;

/**
 * Sorting mode control for Personalized News.
 */
public class PNewsSortingModeControl extends JPanel implements Configurable {
    private static final String SHOW = LocalizerHook.getString_u("userbase.news.PNewsSortingModeControl.Show", "Show: ");
    private static final String MOST_RELEVANT = LocalizerHook.getString_u("userbase.news.PNewsSortingModeControl.MostRelevant", "Most relevant");
    private static final String MOST_RECENT = LocalizerHook.getString_u("userbase.news.PNewsSortingModeControl.MostRecent", "Most recent");

    private static final Node<PersonalizedNewsModel.SortMode> CONFIG_NODE =
        Node.ofEnum("SORT_MODE", PersonalizedNewsModel.SortMode.class);

    private final PersonalizedNewsModel newsModel;
    private final PNewsAnalyticsReporter analyticsReporter;
    private final LabeledFlatComboBox<PersonalizedNewsModel.SortMode> comboBox;
    /**
     * Marks selections made by code rather than by the user; selectionChanged checks busy() to
     * skip the report.
     */
    private final EventController algorithmicSelection = new EventController();

    public PNewsSortingModeControl(ContextDescriptor cd, PersonalizedNewsModel newsModel) {
        this.newsModel = newsModel;
        this.analyticsReporter = PNewsAnalyticsReporter.get(cd);
        comboBox = new LabeledFlatComboBox<>(PersonalizedNewsModel.SortMode.values(), SHOW);
        comboBox.setValueRenderer(this::getLabel);
        comboBox.addItemListener(e -> {
            // Item listeners also receive a DESELECTED event for the old value; only the SELECTED
            // event is acted on.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                selectionChanged((PersonalizedNewsModel.SortMode) e.getItem());
            }
        });
        setLayout(new BorderLayout());
        add(comboBox, BorderLayout.CENTER);
    }

    private void selectionChanged(PersonalizedNewsModel.SortMode newValue) {
        // The model is updated for every selection, whether from the user or from code; only the
        // report depends on where it came from.
        newsModel.setSortMode(newValue);
        if (!algorithmicSelection.busy()) {
            reportSelection(newValue);
        }
    }

    private void reportSelection(PersonalizedNewsModel.SortMode newValue) {
        if (newValue == PersonalizedNewsModel.SortMode.BY_RELEVANCE) {
            analyticsReporter.reportSortByMostRelevant();
        } else if (newValue == PersonalizedNewsModel.SortMode.BY_TIME) {
            analyticsReporter.reportSortByMostRecent();
        }
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Falls back to BY_RELEVANCE when nothing is stored; going through select keeps the
        // restore out of analytics.
        select(CONFIG_NODE.get(node, PersonalizedNewsModel.SortMode.BY_RELEVANCE));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        CONFIG_NODE.put(node, (PersonalizedNewsModel.SortMode) comboBox.getSelectedItem());
    }

    public void select(PersonalizedNewsModel.SortMode sortMode) {
        algorithmicSelection.enter();
        comboBox.setSelectedItem(sortMode);
        algorithmicSelection.leave();
    }

    private String getLabel(PersonalizedNewsModel.SortMode sortMode) {
        if (sortMode == PersonalizedNewsModel.SortMode.BY_RELEVANCE) {
            return MOST_RELEVANT;
        } else if (sortMode == PersonalizedNewsModel.SortMode.BY_TIME) {
            return MOST_RECENT;
        } else {
            // Rendering fails for any sort mode without a label here, so a new SortMode needs its
            // own branch.
            throw new IllegalStateException();
        }
    }
}
