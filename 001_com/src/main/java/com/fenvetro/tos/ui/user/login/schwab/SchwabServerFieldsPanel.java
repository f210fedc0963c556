/*
 * Builds the Schwab login section holding three labelled inputs, one per row stacked vertically: a
 * domain combo box and two text fields. The controls are created in field initializers by static
 * factories and tagged with UIName, and then the constructor applies the panel schemes and lays
 * out the rows. Callers reach the inputs through getters and mark all three as erroneous together
 * through setErrorState. The label captions are filled in only when lookAndFeelUpdated runs.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.suit.DomainType;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabPanelDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabTextDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabExtraComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabTextField;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Contains server configuration fields for Schwab login
 */
public class SchwabServerFieldsPanel extends CustomPanel implements LAFAware {
    private static final LocalizableString ACCOUNT_WITH_LABEL_TEXT = new LocalizableString(
        "userbase.login.schwab.SchwabServerFieldsPanel.AccountWithLabelText", "Account with"
    );
    private static final LocalizableString SERVER_LABEL_TEXT = new LocalizableString(
        "userbase.login.schwab.SchwabServerFieldsPanel.ServerLabelText", "Server"
    );
    private static final LocalizableString AUTOUPDATE_LABEL_TEXT = new LocalizableString(
        "userbase.login.schwab.SchwabServerFieldsPanel.AutoupdateLabelText", "Autoupdate"
    );
    /**
     * Shared label column width passed to each row's label size getter, so all three labels
     * receive the same width setting.
     */
    private static final float LABEL_COLUMN_WIDTH = 7.4f;

    /**
     * Each control is built by a static factory during field initialization, which runs before the
     * constructor body, so initLayout can add them; UIName.set tags each control with the given
     * name string.
     */
    private final CustomComboBox<DomainType> domainSelector = UIName.set(createComboBox(), "SchwabServerFieldsPanel.1");
    private final CustomTextField serverField = UIName.set(createTextField(), "SchwabServerFieldsPanel.2");
    private final CustomTextField autoupdateField = UIName.set(createTextField(), "SchwabServerFieldsPanel.3");

    /**
     * Labels start without text; their captions are set only in updateLocalizableText.
     */
    private final CustomLabel accountWithLabel = UIName.set(createLabel(), "SchwabServerFieldsPanel.4");
    private final CustomLabel serverLabel = UIName.set(createLabel(), "SchwabServerFieldsPanel.5");
    private final CustomLabel autoupdateLabel = UIName.set(createLabel(), "SchwabServerFieldsPanel.6");

    public SchwabServerFieldsPanel() {
        // Color and size scheme getters are set before the rows are laid out.
        setColorSchemeGetter(SchwabPanelDefaults.EXTRA_COLOR_GETTER);
        setSizeSchemeGetter(SchwabPanelDefaults.EXTRA_SIZE_GETTER);

        initLayout();
    }

    private void initLayout() {
        // Medium spacing surrounds the whole panel and extra-small spacing separates consecutive
        // rows; rows appear top to bottom in the order they are added: account, server,
        // autoupdate.
        setBorder(new SeahorseEmptyBorder(Spacing.MEDIUM.fs()));
        setLayout(new SeahorseVerticalLineLayout(Spacing.XS.fs()));

        add(createRowPanel(accountWithLabel, domainSelector));
        add(createRowPanel(serverLabel, serverField));
        add(createRowPanel(autoupdateLabel, autoupdateField));
    }

    /**
     * Wraps one label and its control in a plain BorderLayout panel, where the label in WEST keeps
     * its preferred width and the control in CENTER stretches over the remaining width. It also
     * replaces the label's layout size getter with the fixed column width, so calling it changes
     * the label passed in.
     */
    private static JPanel createRowPanel(CustomLabel label, Component field) {
        label.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(LABEL_COLUMN_WIDTH, null));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label, BorderLayout.WEST);
        panel.add(field, BorderLayout.CENTER);
        return panel;
    }

    private static CustomComboBox<DomainType> createComboBox() {
        return new SchwabExtraComboBox<>();
    }

    /**
     * Every text field in this panel is a LongValueTextField, so setText always scrolls back to
     * the start; font, color and size come from the Schwab small and extra defaults.
     */
    private static CustomTextField createTextField() {
        CustomTextField textField = new LongValueTextField();
        textField.setFontSettings(FontSettings.SCHWAB_SMALL_FONT_SETTINGS);
        textField.setColorSchemeGetter(SchwabTextDefaults.EXTRA_COLOR_SCHEME_GETTER);
        textField.setSizeSchemeGetter(SchwabTextDefaults.EXTRA_SIZE_SCHEME_GETTER);
        return textField;
    }

    private static CustomLabel createLabel() {
        CustomLabel label = new SchwabLabel();
        label.setFontSettings(FontSettings.SCHWAB_SMALL_FONT_SETTINGS);
        return label;
    }

    public CustomComboBox<DomainType> getDomainSelector() {
        return domainSelector;
    }

    public CustomTextField getServerField() {
        return serverField;
    }

    public CustomTextField getAutoupdateField() {
        return autoupdateField;
    }

    /**
     * Identity check against the three input controls only; labels, row panels and any child
     * component inside a control give false.
     */
    public boolean contains(Component component) {
        return component == domainSelector || component == serverField ||
               component == autoupdateField;
    }

    /**
     * One flag applies to all three inputs at once; this panel has no per-field error state.
     */
    public void setErrorState(boolean errorOccurred) {
        domainSelector.setErrorState(errorOccurred);
        serverField.setErrorState(errorOccurred);
        autoupdateField.setErrorState(errorOccurred);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateLocalizableText();
    }

    /**
     * Re-reads each localized caption on every look-and-feel update, so a changed locale shows up
     * with the next update.
     */
    private void updateLocalizableText() {
        accountWithLabel.setText(ACCOUNT_WITH_LABEL_TEXT.getLocalized());
        serverLabel.setText(SERVER_LABEL_TEXT.getLocalized());
        autoupdateLabel.setText(AUTOUPDATE_LABEL_TEXT.getLocalized());
    }

    /**
     * Text field that keeps the beginning of a long value visible after it is set.
     */
    private static class LongValueTextField extends SchwabTextField {
        @Override
        public void setText(String text) {
            super.setText(text);
            // Moving the caret to index 0 after the text changes scrolls the field to its start,
            // so a value wider than the field shows its beginning rather than its end.
            setCaretPosition(0);
        }
    }
}
