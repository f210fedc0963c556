/*
 * Shows support FAQ pages in an embedded browser inside a titled section that can be detached. A
 * SupportFAQsModel decides whether the panel is visible and which home URL to use, and its change
 * listener drives updateVisibility. Every navigation passes through the URL customizer, which also
 * gets look-and-feel updates for the browser. Detaching builds a new detached layout opened at the
 * browser's current page.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanel;
import com.fenvetro.tos.ui.user.browser.JXBrowserPanelBuilder;
import com.fenvetro.tos.ui.user.browser.StaticContext;
import com.fenvetro.tos.ui.user.learningcenter.LearningCenterUrlCustomizer;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.TitlePanel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SupportFAQsPanel extends StaticSection implements LAFAware, DetachableComponent {

  private static final String HEADER_TEXT = LocalizerHook.getString_u(
      "userbase.chat.SupportFAQsPanel.HeaderText",
      "We provide you with helpful guidance to get you started right away"
  );

  private final JXBrowserPanel browser;
  private final LearningCenterUrlCustomizer urlCustomizer;
  private final ContextDescriptor cd;

  private final SupportFAQsModel model;

  public SupportFAQsPanel(ContextDescriptor cd) {
    this(cd, SupportFAQsModel.getSupportFaqsUrl(cd));
  }

  public SupportFAQsPanel(ContextDescriptor cd, String url) {
    super(HEADER_TEXT);
    this.cd = cd;
    model = new SupportFAQsModel(cd);
    // The listener is set before the first updateVisibility call so no model change between them
    // is lost.
    model.setChangeListener(this::updateVisibility);
    updateVisibility();
    urlCustomizer = new LearningCenterUrlCustomizer(cd);
    setTitle(createTitlePanel());
    setContent(browser = createBrowserPanel());
    // A URL that normalizes to empty falls back to the model's home page.
    navigateUrlOrHome(url);
  }

  private JPanel createTitlePanel() {
    Component detachButton = TitlePanel.createDetachLabel(cd, this);
    Component[] rightComponents = {detachButton};
    return UIName.set(new DefaultTitlePanel(null, rightComponents), "SupportFAQsPanel.1");
  }

  private JXBrowserPanel createBrowserPanel() {
    JXBrowserPanel panel = new JXBrowserPanelBuilder()
        .homeUrl(() -> urlCustomizer.addParameters(model.getHomeUrl()))
        .build(cd);
    panel.getBrowser().ifPresent(
        browser -> browser.setPopupHandler(StaticContext.getPopupHandler())
    );
    return panel;
  }

  private void updateVisibility() {
    boolean newVisible = model.isVisible();
    // Navigates home only when a hidden panel is about to be shown, so a panel that stays visible
    // keeps its current page.
    if (!isVisible() && newVisible) {
      navigateHome();
    }
    setVisible(newVisible);
  }

  public void navigate(String url) {
    // Every URL goes through the customizer before reaching the browser, including home URLs from
    // navigateHome.
    url = urlCustomizer.modifyUrl(url);
    browser.navigate(url);
  }

  private void navigateUrlOrHome(String url) {
    url = SupportFAQsModel.normalizeUrl(url);
    if (url.isEmpty()) {
      navigateHome();
    } else {
      navigate(url);
    }
  }

  private void navigateHome() {
    String url = model.getHomeUrl();
    // An empty home URL leaves the browser where it is.
    if (!url.isEmpty()) {
      navigate(url);
    }
  }

  @Override
  public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
    urlCustomizer.updateLaf(laf, browser);
  }

  @Override
  public Container detachComponent(ContextDescriptor cd) {
    DetachedFrame frame = DetachedFrame.lookup(cd);
    // Places the detached frame over the current window at this panel's size.
    frame.setBoundsOver(SwingUtilities.getWindowAncestor(this), this, getSize());
    // The detached layout opens at the page shown here, normalized the same way as constructor
    // URLs.
    String url = SupportFAQsModel.normalizeUrl(browser.getUrl());
    DetachedSupportFAQsLayout layout = new DetachedSupportFAQsLayout(cd, url);
    return layout.getContent();
  }
}
