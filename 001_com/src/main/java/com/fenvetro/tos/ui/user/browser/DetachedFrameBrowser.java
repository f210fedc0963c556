package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.SpecialBrowser;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.learningcenter.LearningCenterLayout;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.util.Pair;

import javax.swing.JComponent;

/**
 * Browser that opens a new detached frame with the specified URL.
 */
public class DetachedFrameBrowser implements SpecialBrowser {

  public static final String PREFIX = "internal/detached://";

  private final ContextDescriptor cd;

  public DetachedFrameBrowser(ContextDescriptor cd) {
    this.cd = cd;
  }

  @Override
  public boolean consumeUrl(String url) {
    // A URL without the prefix returns false, so it is left unconsumed for other handling.
    if (url.startsWith(PREFIX)) {
      // The remainder after the prefix is the address actually loaded. For example, PREFIX + "x"
      // loads "x".
      String theUrl = url.substring(PREFIX.length());
      // The new frame gets its own context derived from cd, and the browser is built in that
      // context.
      ContextDescriptor detachedContext = DetachedFrame.createDetachedContext(cd);
      Pair<JComponent, String> browser = createBrowser(theUrl, detachedContext);
      openDetachedFrame(detachedContext, browser.first, browser.second);
      return true;
    }
    return false;
  }

  /**
   * Creates a specialized browser that knows how to handle the given URL.
   * If there's one of <b>learning center</b> navigation url, creates a learning center browser.
   * In other cases creates a regular browser
   * @return the pair: component and layout name, that are used to create a new detached frame
   */
  private static Pair<JComponent, String> createBrowser(String url, ContextDescriptor cd) {
    LearningCenterLayout mainLearningCenter = LearningCenterLayout.THE_CENTER.getValue(cd);
    // If the browser requests a url that belongs to the learning center - open in learning center
    if (mainLearningCenter != null && mainLearningCenter.isLearningCenter(url)) {
      LearningCenterLayout learningCenter = new LearningCenterLayout(cd);
      learningCenter.navigate(url);
      return Pair.of(learningCenter, learningCenter.getLayoutName());
    } else {
      JXBrowserPanel panel = new JXBrowserPanelBuilder()
          .homeUrl(() -> url)
          .statusPanel(true)
          .backButton(true)
          .homeButton(true)
          .build(cd);
      panel.navigate(url);
      // A regular browser has no layout name, so an empty string is used.
      return Pair.of(panel, "");
    }
  }

  private static void openDetachedFrame(ContextDescriptor cd, JComponent content, String title) {
    DetachedFrame frame = UIName.set(new ChildFrame(cd), "DetachedFrameBrowser");
    frame.setContent(content);
    frame.setContentLayoutName(title);
    SeahorseLookAndFeel laf = LAFUtil.getCurrent(content);
    // The frame size scales with the look-and-feel font size, at 78 by 60 font units.
    int width = LAFUtil.convertFontSizeToPixels(laf, 78);
    int height = LAFUtil.convertFontSizeToPixels(laf, 60);
    frame.setSize(width, height);
    frame.setVisible(true);
    // The content is brought to the front only after the frame is shown.
    Util.toFront(content);
  }
}
