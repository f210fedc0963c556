/*
 * Detached window that shows a support FAQs panel. The two-argument constructor passes a layout
 * name and the localized title to the base layout, then puts a SupportFAQsPanel for the given URL
 * in the center of the frame's content pane. The base hooks for frame content and the main
 * component are left as an empty body and a plain empty panel, so the FAQs panel is the only real
 * content.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.AbstractDetachedLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

public class DetachedSupportFAQsLayout extends AbstractDetachedLayout {

    /**
     * Delegates to the URL constructor, passing an empty URL.
     */
    public DetachedSupportFAQsLayout(ContextDescriptor parentCd) {
        this(parentCd, "");
    }

    public DetachedSupportFAQsLayout(ContextDescriptor parentCd, String url) {
        super(parentCd, "SUPPORT FAQS", TITLE);
        SupportFAQsPanel mainPanel = UIName.set(new SupportFAQsPanel(cd, url), "DetachedSupportFAQsLayout.1");
        // Added straight to the frame's content pane after super returns, instead of through the
        // base class hooks below.
        frame.getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    protected void initFrameContent(Container content) {}

    @Override
    protected Component createMainComponent() {
        return new JPanel();
    }

    private static final String TITLE = LocalizerHook.getString_u("userbase.chat.DetachedSupportFAQsLayout.Title", "Support FAQs");
}
