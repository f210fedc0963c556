/*
 * Builds the memory-increase dialog content once, in the constructor: a vertical panel with a bold
 * title, a description filled with the recommended and upper-limit gigabytes, and a footnote row
 * where a menu icon sits between two text fragments. showDialog later shows that prebuilt panel in
 * an option dialog with two custom buttons and returns whether the first button was chosen. The
 * description reads the instance fields, so both values must be set before the panel is built.
 */
package com.fenvetro.tos.ui.user.bookmap.memory;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * View for the action of increasing the xmx setting and restarting the application.
 */
public class BookMapMemoryActionDialogView {

    private static final String TITLE = LocalizerHook.getString_u(
        "userbase.bookmap.memory.BookMapMemoryActionDialogView.Title",
        "Enhance performance");

    /**
     * The positional placeholders %1$s and %2$s are filled by createDescriptionLabel with the
     * recommended value first and the limit second, so a translation may reorder them without
     * swapping the numbers.
     */
    private static final String DESCRIPTION = LocalizerHook.getString_u(
        "userbase.bookmap.memory.BookMapMemoryActionDialogView.Description",
        "Bookmap is best used when %1$s GB of memory usage is allocated to it."
            + " Your hardware configuration allows you to increase memory usage up to %2$s GB.");

    /**
     * The footnote sentence is split around the menu icon: this text, then the icon, then
     * FOOTNOTE_AFTER_ICON, laid out in that order by createFootnotePanel.
     */
    private static final String FOOTNOTE_BEFORE_ICON = LocalizerHook.getString_u(
        "userbase.bookmap.memory.BookMapMemoryActionDialogView.FootnoteBeforeIcon",
        "You can always manage memory usage in the Actions menu");

    private static final String FOOTNOTE_AFTER_ICON = LocalizerHook.getString_u(
        "userbase.bookmap.memory.BookMapMemoryActionDialogView.FootnoteAfterIcon",
        ".");

    private static final String OK_BUTTON_TEXT = LocalizerHook.getString_u(
        "userbase.bookmap.memory.BookMapMemoryActionDialogView.OkButtonText",
        "Adjust and restart");

    private static final String CANCEL_BUTTON_TEXT = LocalizerHook.getString_u(
        "userbase.bookmap.memory.BookMapMemoryActionDialogView.CancelButtonText",
        "Ignore");

    private static final ResourceGetter<LayoutSizeScheme> CONTAINER_SIZE_GETTER =
            new SimpleLayoutSizeSchemeGetter(30f, 9f);

    private static final ResourceGetter<LayoutSizeScheme> FOOTNOTE_SIZE_GETTER =
            new SimpleLayoutSizeSchemeGetter(30f, null);

    /**
     * Shared by both footnote text labels and the icon label, so the icon takes the same colors as
     * the surrounding footnote text.
     */
    private static final ResourceGetter<ComponentColorScheme> FOOTNOTE_COLOR_GETTER =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_206);

    private final double recommendedGb;
    private final double upperLimitGb;

    /**
     * Built once per view; each call to showDialog reuses this same panel rather than rebuilding
     * it.
     */
    private final CustomPanel container;

    /**
     * Creates a view.
     * @param recommendedGb recommended memory setup
     * @param upperLimitGb maximum acceptable value of memory
     */
    public BookMapMemoryActionDialogView(double recommendedGb, double upperLimitGb) {
        // These assignments must come before createContainer, because createDescriptionLabel
        // formats these final fields; if the order were swapped, the description would show 0 for
        // both values.
        this.recommendedGb = recommendedGb;
        this.upperLimitGb = upperLimitGb;
        container = createContainer();
    }

    private CustomPanel createContainer() {
        CustomPanel panel = UIName.set(
            new CustomPanel(new SeahorseVerticalLineLayout(0.5f)), "BookMapMemoryActionDialogView.1");
        panel.setLayoutSizeSchemeGetter(CONTAINER_SIZE_GETTER);

        // The order of the add calls sets the top-to-bottom order in the vertical layout: title,
        // description, then footnote.
        panel.add(createTitleLabel());
        panel.add(createDescriptionLabel());
        panel.add(createFootnotePanel());

        return panel;
    }

    private static CustomLabel createTitleLabel() {
        CustomLabel label = UIName.set(new CustomLabel(TITLE), "BookMapMemoryActionDialogView.2");
        label.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        return label;
    }

    private MultilineLabel createDescriptionLabel() {
        final String sRecommendedGb = CommonFormatters.formatDouble(recommendedGb);
        // Only the upper limit goes through TosMath.round with one decimal place before
        // formatting; the recommended value is formatted exactly as given.
        final String sUpperLimitGb = CommonFormatters.formatDouble(TosMath.round(upperLimitGb, 1));

        // The rounding in the previous lines happens before formatting, so this call only inserts
        // the two ready-made strings into the localized template.
        String text = String.format(DESCRIPTION, sRecommendedGb, sUpperLimitGb);
        return UIName.set(new MultilineLabel(text), "BookMapMemoryActionDialogView.3");
    }

    private static CustomPanel createFootnotePanel() {
        CustomPanel panel = UIName.set(
            new CustomPanel(new SeahorseHorizontalLineLayout(0.1f)), "BookMapMemoryActionDialogView.4");
        panel.setLayoutSizeSchemeGetter(FOOTNOTE_SIZE_GETTER);

        // The three children are added left to right, so the icon appears between the two text
        // fragments.
        panel.add(createFootnoteLabel(FOOTNOTE_BEFORE_ICON, "BookMapMemoryActionDialogView.5"));
        panel.add(createMenuIconLabel());
        panel.add(createFootnoteLabel(FOOTNOTE_AFTER_ICON, "BookMapMemoryActionDialogView.6"));

        return panel;
    }

    private static CustomLabel createFootnoteLabel(String text, String name) {
        CustomLabel label = UIName.set(new CustomLabel(text), name);
        label.setColorSchemeGetter(FOOTNOTE_COLOR_GETTER);
        return label;
    }

    private static CustomLabel createMenuIconLabel() {
        Icon icon = SeahorseIconsCache.getIcon(IconFontCharacter.MENU);
        CustomLabel label = UIName.set(new CustomLabel(icon), "BookMapMemoryActionDialogView.7");
        label.setColorSchemeGetter(FOOTNOTE_COLOR_GETTER);
        return label;
    }

    /**
     * Shows a view in a nested dialog window.
     * @param parent the parent component of the dialog box
     * @return {@code true} if OK was pressed in the dialog window, otherwise - {@code false}
     */
    public boolean showDialog(Component parent) {
        // The first entry is the confirming button, so choosing it yields index 0;
        // CANCEL_BUTTON_TEXT is index 1.
        Object[] options = { OK_BUTTON_TEXT, CANCEL_BUTTON_TEXT };

        int result = Dialogs.showOption(parent, container, TITLE,
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, null);

        // JOptionPane.OK_OPTION is 0, which matches the index of OK_BUTTON_TEXT in options. Any
        // other result, including choosing the second button, gives false.
        return result == JOptionPane.OK_OPTION;
    }
}
