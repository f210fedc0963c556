/*
 * Shows a learning-center web page in a tab and adds user, language and color query parameters to
 * its address. A subclass supplies how the home address is taken from the global parameters. The
 * constructor builds the browser panel and lets subclasses adjust the builder first.
 * loadConfiguration restores the saved page once, and the customizer's shared applied flag stops
 * the parameters being added again. Look-and-feel changes go to the customizer, and detaching
 * builds a subclass copy that receives the current page through temporary preferences.
 */
package com.fenvetro.tos.ui.user.learningcenter;

import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.browser.JXBrowser;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanel;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanelBuilder;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;

public abstract class AbstractLearningCenterLayout extends ConfigurableTab implements LAFAware, DetachableComponent {

    /**
     * Preferences key for the current page address; loadConfiguration reads it and detachComponent
     * writes it.
     */
    @NonNls
    private static final Node<String> URL = Node.ofString("URL");

    protected final JXBrowserPanel browser;
    private final LearningCenterUrlCustomizer urlCustomizer;
    private final Function<GlobalParameters, String> urlExtractor;

    protected AbstractLearningCenterLayout(ContextDescriptor cd, LayoutType type, boolean isLazy,
        Function<GlobalParameters, String> urlExtractor) {
        super(cd, type, isLazy);
        // Assigned before the browser is built, so getHomeUrl can use it whenever the builder
        // calls the home supplier.
        this.urlExtractor = urlExtractor;
        setLayout(new BorderLayout());
        this.urlCustomizer = new LearningCenterUrlCustomizer(cd);
        JXBrowserPanelBuilder builder = new JXBrowserPanelBuilder();
        // Called from the super-class constructor, so overrides run before subclass fields are
        // set. The return value is ignored, so overrides must change the builder they are given.
        configureBrowser(builder);
        browser = builder
            .homeUrl(() -> urlCustomizer.addParameters(getHomeUrl()))
            .build(getContextDescriptor());
        add(browser, BorderLayout.CENTER);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // Once parameters have been applied, by an earlier load or by navigate, a later
        // configuration does not replace the shown page.
        if (urlCustomizer.isParametersApplied()) {
            return;
        }

        String url = URL.get(node, "");
        // A saved value the browser treats as blank, including the "" default for a missing key,
        // falls back to the home address.
        if (JXBrowser.isBlankPage(url)) {
            url = getHomeUrl();
        }

        browser.navigate(urlCustomizer.addParameters(url));
        urlCustomizer.setParametersApplied(true);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        urlCustomizer.updateLaf(laf, browser);
    }

    public void navigate(String url) {
        // The customizer adds parameters only while none have been applied yet; later addresses
        // pass through unchanged.
        url = urlCustomizer.modifyUrl(url);
        browser.navigate(url);
    }

    @Override
    public Container detachComponent(ContextDescriptor detachedCd) {
        AbstractLearningCenterLayout layout = createDetachedInstance(detachedCd);
        // Copying the look and feel first gives the copy the same color value before its page is
        // loaded.
        layout.lookAndFeelUpdated(urlCustomizer.getLaf());

        // Hand the current configuration and page over to the detached copy through temporary preferences.
        LayoutPreferences preferences = new LayoutPreferences();
        storeConfiguration(preferences);
        URL.put(preferences, browser.getUrl());
        layout.loadConfiguration(preferences);
        return layout;
    }

    protected String getHomeUrl() {
        String value = urlExtractor.apply(GlobalParametersProperty.getGlobalParameters(getContextDescriptor()));
        // A null from the extractor becomes "", for example when the parameters hold no address.
        return Optional.ofNullable(value).orElse("");
    }

    protected JXBrowserPanelBuilder configureBrowser(JXBrowserPanelBuilder builder) {
        return builder;
    }

    /**
     * Must return a new layout bound to detachedCd; detachComponent then loads the page and
     * settings into it.
     */
    protected abstract AbstractLearningCenterLayout createDetachedInstance(ContextDescriptor detachedCd);
}
