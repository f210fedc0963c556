/*
 * Fluent configuration for JXBrowserPanel. Setters record the home page source, the error handler,
 * background transparency and which status-bar controls to show, and the panel reads them back
 * through the package getters while it builds itself. build turns these settings into a Home,
 * creates the panel and ties its lifetime to a ContextDescriptor. The static overloads create a
 * child context for a frame and detach it when the frame closes.
 */
package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JFrame;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JXBrowserPanelBuilder {

    /**
     * Used when no handler is given, so errors are then handled only by the panel itself.
     */
    private static final Consumer<Throwable> DEFAULT_ON_ERROR = ignore -> {};

    @NonNls
    private Supplier<String> homeUrlProvider = JXBrowser::getBlankPageUrl;
    @NonNls
    private Supplier<LoadUrlParams> homeUrlParamsProvider;

    @Nullable
    private Consumer<Throwable> onError;

    /**
     * Defaults are a transparent background and no status bar; when the bar is enabled it sits at
     * the top with back and home buttons, while forward, reload and the URL field stay hidden.
     */
    private boolean transparentBackground = true;

    private boolean statusPanel;
    private boolean statusPanelAtTop = true;
    private boolean urlField;
    private boolean backButton = true;
    private boolean forwardButton;
    private boolean homeButton = true;
    private boolean reloadButton;

    public JXBrowserPanelBuilder homeUrl(Supplier<String> provider) {
        this.homeUrlProvider = provider;
        return this;
    }

    public JXBrowserPanelBuilder homeUrlParams(Supplier<LoadUrlParams> provider) {
        this.homeUrlParamsProvider = provider;
        return this;
    }

    public JXBrowserPanelBuilder onError(@Nullable Consumer<Throwable> onError) {
        this.onError = onError;
        return this;
    }

    public JXBrowserPanelBuilder transparentBackground(boolean transparent) {
        this.transparentBackground = transparent;
        return this;
    }

    public JXBrowserPanelBuilder statusPanel(boolean status) {
        this.statusPanel = status;
        return this;
    }

    /**
     * Only positions the bar; statusPanel(true) must also be called for it to appear.
     */
    public JXBrowserPanelBuilder statusPanelAtTop() {
        this.statusPanelAtTop = true;
        return this;
    }

    public JXBrowserPanelBuilder statusPanelAtBottom() {
        this.statusPanelAtTop = false;
        return this;
    }

    /**
     * Takes effect only when statusPanel is enabled, because the panel creates the field and every
     * button inside the status bar.
     */
    public JXBrowserPanelBuilder urlField(boolean field) {
        this.urlField = field;
        return this;
    }

    public JXBrowserPanelBuilder backButton(boolean back) {
        this.backButton = back;
        return this;
    }

    public JXBrowserPanelBuilder forwardButton(boolean forward) {
        this.forwardButton = forward;
        return this;
    }

    public JXBrowserPanelBuilder homeButton(boolean home) {
        this.homeButton = home;
        return this;
    }

    public JXBrowserPanelBuilder reloadButton(boolean reload) {
        this.reloadButton = reload;
        return this;
    }

    Supplier<String> getHomeUrlProvider() {
        return this.homeUrlProvider;
    }

    public Supplier<LoadUrlParams> getHomeUrlParamsProvider() {
        return this.homeUrlParamsProvider;
    }

    public boolean isTransparentBackground() {
        return transparentBackground;
    }

    boolean isStatusPanel() {
        return this.statusPanel;
    }

    boolean isStatusPanelAtTop() {
        return this.statusPanelAtTop;
    }

    boolean isStatusPanelAtBottom() {
        return !this.statusPanelAtTop;
    }

    boolean isUrlField() {
        return this.urlField;
    }

    boolean isBackButton() {
        return this.backButton;
    }

    boolean isForwardButton() {
        return this.forwardButton;
    }

    boolean isHomeButton() {
        return this.homeButton;
    }

    boolean isReloadButton() {
        return this.reloadButton;
    }

    @NotNull
    public JXBrowserPanel build(@NotNull ContextDescriptor cd) {
        // Params take precedence, so with both providers set the home page comes from
        // homeUrlParams.
        Home home = this.homeUrlParamsProvider != null ? Home.fromUrlParams(this.homeUrlParamsProvider) :
            Home.fromUrl(this.homeUrlProvider);

        JXBrowserPanel panel = new JXBrowserPanel(this, home, this.onError == null ? DEFAULT_ON_ERROR : onError);

        // Disposes the panel whenever a change to ROOT leaves this context disconnected; the
        // listener is not removed here.
        cd.addListener((PropertyKey) SystemContext.ROOT, key -> {
            if (!SystemContext.ROOT.isConnected(cd)) {
                panel.dispose();
            }
        });

        return panel;
    }

    @NotNull
    public static JXBrowserPanel build(@NotNull JFrame parent, @NotNull ContextDescriptor parentCd,
                                       @NotNull String name)
    {
        return build(new JXBrowserPanelBuilder(), parent, parentCd, name);
    }

    @NotNull
    public static JXBrowserPanel build(@NotNull JXBrowserPanelBuilder builder, @NotNull JFrame parent,
                                       @NotNull ContextDescriptor parentCd, @NotNull String name)
    {
        // A child of parentCd, so the lifetime listener registered in build is bound to this
        // frame's own context.
        ContextDescriptor cd = new ContextDescriptor(parentCd);

        parent.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent ignore) {
                // Detaching the child context when the frame closes can leave ROOT disconnected
                // for it, which disposes the panel through the listener in build.
                cd.detachFromParent();
            }
        });

        // Tags the panel with the given UI name before returning it.
        return UIName.set(builder.build(cd), name);
    }

}
