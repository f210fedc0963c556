/*
 * Builds the share-dialog block that warns about custom thinkScript studies and lets the user
 * choose whether to include them. A warning icon sits on the left. A vertical column on the right
 * holds a wrapping question label above a Yes/No radio pair. Choosing an option writes the hide
 * flag into the SharedConfigBuilder and asks it to rebuild the image for the same context and
 * model. The buttons stay disabled until the model reports an image, and the question text is
 * filled later by updateCustomThinkScriptQuestionLabel, worded for a chart or a grid.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigTypeGroup;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomRadioButton;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.plaf.util.UIMetrics;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

class CustomThinkScriptPanel extends JPanel {

    /**
     * Every text here is resolved once, when the class is initialised, and kept in a final field.
     */
    private static final String YES_BUTTON_TEXT = LocalizerHook.getString_u("userbase.sharedconfiguration.CustomThinkScriptPanel.YesButtonText",
            "Yes, share everything on the chart");

    private static final String NO_BUTTON_TEXT = LocalizerHook.getString_u("userbase.sharedconfiguration.CustomThinkScriptPanel.NoButtonText",
            "No, share chart without custom thinkScript");

    /**
     * The %s slot receives the quoted, delimiter-joined study names. The MANY variants are chosen
     * once the count reaches the cap of 20.
     */
    private static final String CHART_CONTAINS_USER_STUDIES = LocalizerHook.getString_u("userbase.sharedconfiguration.CustomThinkScriptPanel.ChartContainsUserStudies",
            "This chart contains a custom thinkScript %s. Do you want to share it with the chart?");

    private static final String CHART_CONTAINS_MANY_USER_STUDIES = LocalizerHook.getString_u("userbase.sharedconfiguration.CustomThinkScriptPanel.ChartContainsManyUserStudies",
            "This chart contains a custom thinkScript %s and others. Do you want to share it with the chart?");

    private static final String GRID_CONTAINS_USER_STUDIES = LocalizerHook.getString_u("userbase.sharedconfiguration.CustomThinkScriptPanel.GridContainsUserStudies",
            "This grid contains at least one chart with a custom thinkScript %s. Do you want to share it with the chart?");

    private static final String GRID_CONTAINS_MANY_USER_STUDIES = LocalizerHook.getString_u("userbase.sharedconfiguration.CustomThinkScriptPanel.GridContainsManyUserStudies",
            "This grid contains at least one chart with a custom thinkScript %s and others. Do you want to share it with the chart?");

    /**
     * The delimiter and the quote mark are used by getCustomThinkScriptMessage to join names.
     */
    private static final String COMMA_DELIMITER = LocalizerHook.getString_u("userbase.sharedconfiguration.CustomThinkScriptPanel.CommaDelimiter",
            ", ");
    private static final String QUOTES = LocalizerHook.getString_u("userbase.sharedconfiguration.CustomThinkScriptPanel.Quote",
            "\"");

    /**
     * This field is assigned in createContent rather than the constructor, so it cannot be final.
     * updateCustomThinkScriptQuestionLabel depends on createContent having run.
     */
    private MultilineLabelPane customThinkScriptQuestionLabel;
    /**
     * The panel reads the config type from this builder, writes the hide-user-studies flag to it,
     * and asks it to rebuild the image.
     */
    private final SharedConfigBuilder configBuilder;

    CustomThinkScriptPanel(final ContextDescriptor cd, final ShareConfigDialogModel model, final SharedConfigBuilder builder) {
        // The horizontal gap between the icon and the text column comes from
        // UIMetrics.convertFSToPixels(0.5F); the vertical gap is zero.
        super(new BorderLayout(UIMetrics.convertFSToPixels(0.5F), 0));
        // This must be set before createContent, because the listeners registered there read
        // configBuilder.
        this.configBuilder = builder;
        createContent(cd, model);
    }

    private void createContent(final ContextDescriptor cd, final ShareConfigDialogModel model) {
        final JLabel warningIcon = UIName.set(new JLabel(UIManager.getIcon("warningIcon")), "CustomThinkScriptPanel.4");
        // Top alignment keeps the icon level with the first line of a question that wraps over
        // several lines.
        warningIcon.setVerticalAlignment(SwingConstants.TOP);
        warningIcon.setVerticalTextPosition(SwingConstants.TOP);

        add(warningIcon, BorderLayout.WEST);
        final JPanel linePanel = UIName.set(new JPanel(new VerticalFlowLayout()), "CustomThinkScriptPanel.3");

        customThinkScriptQuestionLabel = UIName.set(new MultilineLabelPane(), "CustomThinkScriptPanel.5");
        customThinkScriptQuestionLabel.setAutoFitWidth(true);
        customThinkScriptQuestionLabel.increaseLineSpacing();
        customThinkScriptQuestionLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 0));

        final CustomRadioButton yesButton = UIName.set(new CustomRadioButton(YES_BUTTON_TEXT), "CustomThinkScriptPanel.2");
        yesButton.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);

        final CustomRadioButton noButton = UIName.set(new CustomRadioButton(NO_BUTTON_TEXT), "CustomThinkScriptPanel.1");
        noButton.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);

        // The group makes the buttons mutually exclusive, so choosing No deselects Yes and fires
        // Yes's item listener with DESELECTED.
        final ButtonGroup bg = new ButtonGroup();
        bg.add(yesButton);
        bg.add(noButton);

        // Yes is preselected before the listener is attached, so this initial selection triggers
        // no rebuild and the builder keeps whatever hide flag it had.
        yesButton.setSelected(true);
        // Only Yes carries a listener. SELECTED clears the hide flag, DESELECTED (No chosen) sets
        // it, and either way the image is rebuilt with the new flag.
        yesButton.addItemListener(e -> {
            configBuilder.setHideUserStudies(e.getStateChange() != ItemEvent.SELECTED);
            configBuilder.buildImage(cd, model);
        });

        // Both choices stay disabled until the model first calls its image listener. Later calls
        // just re-enable them again.
        yesButton.setEnabled(false);
        noButton.setEnabled(false);
        model.addImageListener(() -> {
            yesButton.setEnabled(true);
            noButton.setEnabled(true);
        });

        linePanel.add(customThinkScriptQuestionLabel);
        linePanel.add(yesButton);
        linePanel.add(noButton);

        add(linePanel, BorderLayout.CENTER);
    }

    /**
     * Each call replaces the whole question text with one built from the given names.
     */
    public void updateCustomThinkScriptQuestionLabel(final Collection<String> userStudies) {
        customThinkScriptQuestionLabel.setText(getCustomThinkScriptMessage(userStudies));
    }

    private String getCustomThinkScriptMessage(final Collection<String> userStudies) {
        // Only CHART_GROUP gets the chart wording; any other group value gets the grid wording.
        final SharedConfigTypeGroup group = SharedConfigTypeGroup.findByType(configBuilder.getConfigType());
        int i = 0;
        final StringBuilder studiesList = new StringBuilder();
        // Up to 20 names are appended, each in quotes and separated by the delimiter, and i counts
        // the names appended. Example: A and B give "A", "B" with i = 2, while 25 names stop at 20
        // with i = 20. An empty collection leaves the list empty and i = 0.
        for (String userStudy : userStudies) {
            if (i > 0) {
                studiesList.append(COMMA_DELIMITER);
            }
            studiesList.append(QUOTES).append(userStudy).append(QUOTES);
            if (++i >= 20)
                break;
        }
        // When i has reached 20, the variant that adds "and others" is used.
        if (group == SharedConfigTypeGroup.CHART_GROUP) {
            if (i >= 20) {
                return String.format(CHART_CONTAINS_MANY_USER_STUDIES, studiesList.toString());
            }
            return String.format(CHART_CONTAINS_USER_STUDIES, studiesList.toString());
        }

        if (i >= 20) {
            return String.format(GRID_CONTAINS_MANY_USER_STUDIES, studiesList.toString());
        }
        return String.format(GRID_CONTAINS_USER_STUDIES, studiesList.toString());
    }
}
