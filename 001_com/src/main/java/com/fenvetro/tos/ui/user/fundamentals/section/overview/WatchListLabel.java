/*
 * A link label that shows the current watch list's name. Clicking it opens a new detached frame
 * holding a full quote layout tied to that watch list. The click does nothing while no watch list
 * is set. The frame is built step by step: a new context, a layout detached from the original
 * context's QUOTE layout, a tab wrapping that layout, a 640x480 size, placement relative to this
 * label, and finally display.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteLayout;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class WatchListLabel extends BlueLinkLabel {
  /**
   * This field is null until setWatchList is called. It is read on each click, so the frame uses
   * whichever list is current at that moment.
   */
  private WatchList watchList;

  public WatchListLabel(final ContextDescriptor cd) {
    super("");
    setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
    addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (watchList == null)
          return;
        // The frame gets its own context derived from cd, and the layout below is detached into
        // that frame's context.
        DetachedFrame detachedFrame = (DetachedFrame) UIName.set(new ChildFrame(DetachedFrame.createDetachedContext(cd)),
            "WatchListLabel.1");
        initDetachedFrame(detachedFrame);
        detachedFrame.setVisible(true);
      }

      private FullQuoteLayout buildFullQuoteLayout(ContextDescriptor detachedContext) {
        // The layout is looked up from the original context, not the detached one, and then copied
        // into the detached context.
        DetachableComponent detachableLayout = (DetachableComponent) LayoutType.QUOTE.getKey().getValue(cd);
        FullQuoteLayout fullQuoteLayout = (FullQuoteLayout) detachableLayout.detachComponent(detachedContext);
        // watchList cannot be null here, because this helper is reached only after the null check
        // in actionPerformed.
        fullQuoteLayout.setWatchListID(watchList.getWatchListId());
        return fullQuoteLayout;
      }

      private void initDetachedFrame(DetachedFrame detachedFrame) {
        FullQuoteLayout fullQuoteLayout = buildFullQuoteLayout(detachedFrame.getCd());
        CompoundTab tab = UIName.set(
            new CompoundTab(fullQuoteLayout.getContextDescriptor(), fullQuoteLayout.getLayoutName(), fullQuoteLayout.getTabTitle(),
                new ConfigurableTab[]{fullQuoteLayout}),
            "WatchListLabel.2");
        // Content and layout name are set before the frame is sized, placed and shown.
        detachedFrame.setContent(tab);
        detachedFrame.setContentLayoutName(fullQuoteLayout.getLayoutName());
        detachedFrame.setSize(new Dimension(640, 480));
        detachedFrame.setLocationRelativeTo(WatchListLabel.this);
      }
    });
  }

  public void setWatchList(WatchList watchList) {
    this.watchList = watchList;
    // A null list clears the text by passing null to setText.
    setText(watchList != null ? watchList.getName() : null);
  }
}
