/*
 * Swing panel that hosts one JxBrowser instance with an optional navigation bar. The constructor
 * creates a BrowserHolder whose error callback swaps the panel's content for an "unavailable"
 * panel. initialize then builds the browser, puts its view in the centre, builds the status bar
 * from the builder flags and, when a URL field exists, keeps that field in step with main-frame
 * loads. Every navigation method goes through the holder and does nothing while no browser exists.
 * dispose releases the browser and its halt hook, and paint notifies the PaintWatcher after each
 * paint.
 */
package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JXBrowserPanel extends JPanel {

    @NonNls
    private static final Logging log = Logging.getLogging(JXBrowserPanel.class);

    public static final String BACK = LocalizerHook.getString_u("userbase.learningcenter.JXBrowserPanel.Back", "Back");
    public static final String FORWARD = LocalizerHook.getString_u("userbase.learningcenter.JXBrowserPanel.Forward", "Forward");
    public static final String HOME = LocalizerHook.getString_u("userbase.learningcenter.JXBrowserPanel.Home", "Home");
    public static final String RELOAD = LocalizerHook.getString_u("userbase.learningcenter.JXBrowserPanel.Reload", "Reload");

    private final JXBrowserPanelBuilder builder;
    /**
     * Decides where goHome navigates; the panel passes itself to Home.navigate.
     */
    private final Home home;
    /**
     * Receives failures both from initialize and from the browser's own error callback.
     */
    private final Consumer<Throwable> onError;
    private final BrowserHolder holder;
    private final PaintWatcher paintWatcher = new PaintWatcher();

    /**
     * Stays null unless the builder enables the URL field; navigation updates the field only when
     * it exists.
     */
    @Nullable
    private JTextField urlField;

    JXBrowserPanel(@NotNull JXBrowserPanelBuilder builder, @NotNull Home home, @NotNull Consumer<Throwable> onError) {
        super(new BorderLayout());

        this.builder = builder;
        this.home = home;
        this.onError = onError;
        // This callback replaces everything in the panel, including any status bar, with the
        // unavailable panel before logging and reporting the error.
        this.holder = new BrowserHolder(t -> {
            removeAll();

            add(LoginDialogUtils.createUnavailablePanel(), BorderLayout.CENTER);

            log.error("Error in JXBrowserPanel", t);

            onError.accept(t);
        }, builder.isTransparentBackground());

        // Runs last so that the holder and every field are set before the browser and its
        // listeners are created.
        this.initialize();
    }

    @NotNull
    public Optional<JXBrowser> getBrowser() {
        return this.holder.get();
    }

    public void goHome() {
        this.home.navigate(this);
    }

    public void navigate(@Nullable String url) {
        if (JXBrowser.isBlankPage(url)) {
            return;
        }

        this.holder.get().ifPresent(browser -> {
            // Skips loading when the browser already shows this URL, so pressing Enter in the URL
            // field on the current page does not reload it.
            if (url.equals(browser.getUrl())) {
                return;
            }

            log.debug("Navigating to " + url);

            browser.loadUrl(url);

            if (this.urlField != null) {
                this.urlField.setText(url);
            }
        });
    }

    public void navigate(@Nullable LoadUrlParams params) {
        if (params == null) {
            return;
        }

        // Unlike the String overload, this loads even when the URL equals the current one.
        this.holder.get().ifPresent(browser -> {
            log.debug("Navigating to " + params.url());

            browser.loadUrl(params);

            if (this.urlField != null) {
                this.urlField.setText(params.url());
            }
        });
    }

    public void navigateBack() {
        this.holder.get().ifPresent(browser -> browser.goBack(false));
    }

    public void navigateForward() {
        this.holder.get().ifPresent(JXBrowser::goForward);
    }

    public void reload() {
        this.holder.get().ifPresent(JXBrowser::reload);
    }

    public void stop() {
        this.holder.get().ifPresent(JXBrowser::stop);
    }

    public void dispose() {
        this.holder.dispose();
    }

    @Nullable
    public String getUrl() {
        // Returns null when no browser was created.
        return this.holder.get().map(JXBrowser::getUrl).orElse(null);
    }

    @NotNull
    public PaintWatcher getPaintWatcher() {
        return this.paintWatcher;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // Fired after the superclass has painted, so watchers are told about a completed paint.
        this.paintWatcher.fireJustPainted();
    }

    public boolean isInitialized() {
        // True once a browser has been created; dispose does not clear the field, so this stays
        // true after disposal.
        return this.holder.browser != null;
    }

    /**
     * Builds the bar only when enabled; controls are added in the order back, forward, home,
     * reload, URL field, to the title panel's left side when the bar is at the top and its right
     * side when it is at the bottom.
     */
    private void createStatusBar() {
        if (!this.builder.isStatusPanel()) {
            return;
        }

        StaticSection staticSection = new StaticSection();
        staticSection.setFixedButtonWidth(0);

        DefaultTitlePanel titlePanel = new DefaultTitlePanel();
        Consumer<Component> statusPanelControls =
            this.builder.isStatusPanelAtTop() ? titlePanel::addToTheLeft : titlePanel::addToTheRight;

        if (this.builder.isBackButton()) {
            AbstractButton backButton = new FlatButton(BACK);
            backButton.addActionListener(ae -> this.navigateBack());
            statusPanelControls.accept(backButton);
        }

        if (this.builder.isForwardButton()) {
            AbstractButton forwardButton = new FlatButton(FORWARD);
            forwardButton.addActionListener(ae -> this.navigateForward());
            statusPanelControls.accept(forwardButton);
        }

        if (this.builder.isHomeButton()) {
            AbstractButton homeButton = new FlatButton(HOME);
            homeButton.addActionListener(ae -> this.goHome());
            statusPanelControls.accept(homeButton);
        }

        if (this.builder.isReloadButton()) {
            AbstractButton reloadButton = new FlatButton(RELOAD);
            reloadButton.addActionListener(ae -> this.reload());
            statusPanelControls.accept(reloadButton);
        }

        if (this.builder.isUrlField()) {
            this.urlField = new CustomTextField(74);

            String url = this.home.getUrl();
            // Shows the blank-page URL itself when the home URL counts as blank.
            this.urlField.setText(JXBrowser.isBlankPage(url) ? JXBrowser.getBlankPageUrl() : url);
            // Enter in the field goes through navigate(String), so blank and unchanged URLs are
            // ignored.
            this.urlField.addActionListener(ae -> this.navigate(this.urlField.getText()));

            statusPanelControls.accept(this.urlField);
        }

        staticSection.setTitle(titlePanel);

        this.add(staticSection, this.builder.isStatusPanelAtTop() ? BorderLayout.NORTH : BorderLayout.SOUTH);
    }

    private void initialize() {
        try {
            // Creates the browser; if this throws, the holder has no browser and the catch block
            // shows the not-supported panel.
            this.holder.initialize();

            this.holder.get().ifPresent(browser -> this.add(browser.createView(), BorderLayout.CENTER));

            // Added after the view, so the bar takes the north or south slot around the centred
            // browser.
            this.createStatusBar();

            // The listener can only be attached after createStatusBar, because that is where the
            // field is created.
            if (this.urlField != null) {
                this.holder.get().ifPresent(browser -> browser.addFrameLoadFinishedListener(
                    createUrlFieldObserver(this.urlField)));
            }
        }
        catch (Throwable t) {
            // Closes a browser that was created before a later step failed, so it does not outlive
            // the broken panel.
            this.holder.get().ifPresent(JXBrowser::close);

            this.add(LoginDialogUtils.createNotSupportedPanel(), BorderLayout.CENTER);

            log.error("Cannot initialize JXBrowserPanel", t);

            this.onError.accept(t);
        }
    }

    @NotNull
    private static Observer<FrameLoadFinished> createUrlFieldObserver(@NotNull JTextComponent urlField) {
        return event -> {
            try {
                if (!JXBrowser.isMainFrame(event)) {
                    return;
                }

                new URL(event.url());

                StartupUtils.invokeAndWait(() -> urlField.setText(event.url()));
            }
            catch (IllegalStateException | MalformedURLException ignore) {
            }
        };
    }

    @NonNls
    private static final class BrowserHolder {

        private final Consumer<Throwable> onError;
        private final boolean isTransparentBackground;

        @Nullable
        private JXBrowser browser;
        private Runnable haltHook;

        BrowserHolder(@NotNull Consumer<Throwable> onError, boolean isTransparentBackground) {
            this.onError = onError;
            this.isTransparentBackground = isTransparentBackground;
        }

        void initialize() throws IOException {
            this.browser = StaticContext.getBrowserEngine().createBrowser(this.onError, this.isTransparentBackground);

            // The hook is registered only after createBrowser succeeds, and it is kept so that
            // dispose can remove it again.
            Platform.addHaltHook(this.haltHook = this::dispose);
        }

        void dispose() {
            if (this.haltHook != null) {
                Platform.removeHaltHook(this.haltHook);
            }

            // The browser is closed only when Threads.checkThread() returns true, while the halt
            // hook is removed in either case.
            if (this.browser != null && Threads.checkThread()) {
                this.browser.close();
            }
        }

        @NotNull
        Optional<JXBrowser> get() {
            // Empty until initialize has created the browser.
            return Optional.ofNullable(this.browser);
        }

    }

}
