/*
 * Builds an OAuth login panel only when the configuration enables OAuth, and forwards calls to it
 * only if it exists, so callers never need their own null checks. It keeps a domain type override
 * that takes precedence over the configured domain type when login starts. It also builds a
 * connection-error panel on first request and reuses it. That panel shows localized error text,
 * the tech support phone and a back button. showErrorPanel hands the panel to the caller to
 * display, and the back button hands the same panel back through the second callback.
 */
package com.fenvetro.tos.ui.user.login.oauth;

import com.fenvetro.suit.DomainType;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.ErrorType;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
import com.fenvetro.tos.ui.user.login.views.ErrorView;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container class for utility methods and OAuth login panel.
 * It holds OAuth login panel if it's enabled in the configuration
 * and delegates calls to the loginPanel if the loginPanel isn't null.
 */
@NonNls
public class OAuthLoginPanelHolder {
    /**
     * Supplies the OAuth switch, the support phone number for the error panel and the default
     * domain type used by login.
     */
    private final AbstractStartOptionsManager cfg;
    @Nullable
    private final OAuthLoginPanel loginPanel;
    @Nullable
    private DomainType domainType;
    @Nullable
    private ErrorPanel errorPanel;

    public OAuthLoginPanelHolder(@NotNull AbstractStartOptionsManager cfg) {
        this.cfg = cfg;
        // Later configuration changes do not create the panel, because this check runs only here.
        loginPanel = LoginDialogUtils.isOAuthEnabled(cfg) ? OAuthLoginPanel.create(cfg) : null;

        if (loginPanel != null) {
            UIName.set(loginPanel, "OAuthLoginPanelHolder.1");
        }
    }

    public void ifNotNull(@NotNull Consumer<OAuthLoginPanel> consumer) {
        if (loginPanel != null) {
            consumer.accept(loginPanel);
        }
    }

    /**
     * Exactly one of the two callbacks runs, depending on whether the panel was created.
     */
    public void ifNotNull(@NotNull Consumer<OAuthLoginPanel> onNotNull, @NotNull Runnable onNull) {
        if (loginPanel == null) {
            onNull.run();
        } else {
            onNotNull.accept(loginPanel);
        }
    }

    public void showErrorPanel(@NotNull Consumer<JPanel> onShow, @NotNull Consumer<JPanel> onBack) {
        if (errorPanel == null) {
            errorPanel = new ErrorPanel(cfg.getTechSupportPhone());
        }
        // The panel may have been built under an earlier look and feel, so its component tree is
        // refreshed before each show.
        LAFUtil.updateComponentTreeUI(errorPanel);
        errorPanel.setOnButtonClick(e -> onBack.accept(errorPanel));
        onShow.accept(errorPanel);
    }

    public boolean isErrorPanelShown() {
        // False before the first show, and also while the panel exists but is not on screen.
        return errorPanel != null && errorPanel.isShowing();
    }

    public void login(@NotNull OAuthLoginListener listener) {
        if (loginPanel != null) {
            // Example: after setDomainType(X), login uses X; after resetDomainType(), it uses
            // cfg.getDomainType() again.
            loginPanel.login(domainType == null ? cfg.getDomainType() : domainType, listener);
        }
    }

    public void setDomainType(@NotNull DomainType domainType) {
        this.domainType = domainType;
        if (loginPanel != null) {
            loginPanel.setDomainType(domainType);
        }
    }

    public void resetDomainType() {
        // Only the local override is cleared; the login panel keeps the domain type it was last
        // given.
        this.domainType = null;
    }

    private static final class ErrorPanel extends CustomPanel {

        private static final String HTML_BOLD_TEXT_TEMPLATE = "<html><b>%s</b></html>";

        private final JButton button = new CustomButton(ErrorView.BACK.getLocalized());

        ErrorPanel(@NotNull String supportPhoneNumber) {
            super(new BorderLayout());

            add(createTechSupportArea(supportPhoneNumber), BorderLayout.CENTER);
            add(createButtonArea(button), BorderLayout.SOUTH);

            setColorSchemeGetter(LoginColorScheme.COMPONENT_COLOR_GETTER);
            setBorder(new SeahorseEmptyBorder(1, 3, 3, 3));
        }

        void setOnButtonClick(@Nullable ActionListener listener) {
            LoginDialogUtils.setOnButtonClick(button, listener);
        }

        @NotNull
        private static JComponent createTechSupportArea(@NotNull String supportPhoneNumber) {
            // The text is always the CONNECTION error, whatever failure led here.
            ErrorType error = ErrorType.CONNECTION;
            // The three localized messages are joined with blank lines between them.
            MultilineLabel textLabel = new MultilineLabel(String.join("\n\n",
                error.getTopLabel().getLocalized(), error.getCenterLabel().getLocalized(),
                error.getTechSupportLabel().getLocalized()));
            textLabel.setBorder(new SeahorseEmptyBorder(1, 0, 0, 0));

            // The phone number is wrapped in the HTML template so the label renders it in bold.
            JLabel phoneLabel = new JLabel(String.format(HTML_BOLD_TEXT_TEMPLATE, supportPhoneNumber));
            phoneLabel.setBorder(new SeahorseEmptyBorder(0.5f, 0, 2, 0));

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(textLabel, BorderLayout.CENTER);
            panel.add(phoneLabel, BorderLayout.SOUTH);

            return panel;
        }

        @NotNull
        private static JComponent createButtonArea(@NotNull JComponent button) {
            JPanel panel = new CustomPanel(new SeahorseHorizontalLineLayout(0, HorizontalAlign.CENTER));
            panel.add(button);
            return panel;
        }
    }
}
