/*
 * Drop-down button whose popup hosts a curves editor that exists only while the popup is shown.
 * setPopupMenuVisible builds a new CurvesEditorDialog and adds it to the popup before showing it.
 * When the popup is about to hide, the listener removes the popup's contents, clears the dialog
 * and drops the reference, so each opening starts with a fresh editor.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.popupmenu.AutoResizePopupMenu;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.BorderLayout;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A drop-down button that shows the curves editor in its popup.
 */
public class CurveEditorButton extends FlatDropDownButton
{
    public CurveEditorButton(final ContextDescriptor parentCd, final FuturesChartLayoutController controller) {
        super(CURVES, SeahorseIconsCache.getIcon(IconFontCharacter.PRODUCT_DEPTH_CURVES));
        this.parentCd = parentCd;
        this.controller = controller;
        JPopupMenu popup = (JPopupMenu) UIName.set(new AutoResizePopupMenu(), "CurveEditorButton.2");
        popup.setLayout(new BorderLayout());
        popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Content is removed before clear, and the field is nulled so the next opening
                // builds a new dialog.
                getPopupMenu().removeAll();
                curvesEditorDialog.clear();
                curvesEditorDialog = null;
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {}
        });
        setPopupMenu(popup);
    }

    @Override
    public void setPopupMenuVisible(boolean visible) {
        // The dialog is created and added before the super call, so the popup already holds its
        // content when it becomes visible.
        if (visible) {
            curvesEditorDialog = UIName.set(new CurvesEditorDialog(parentCd, controller),
                "CurveEditorButton.1");
            getPopupMenu().add(curvesEditorDialog, BorderLayout.CENTER);
        }
        super.setPopupMenuVisible(visible);
    }

    /**
     * Localized button label, falling back to "Curves".
     */
    private static final String CURVES = LocalizerHook.getString_u("userbase.productdepth.CurveEditorButton.Curves", "Curves");
    private final ContextDescriptor parentCd;
    private final FuturesChartLayoutController controller;
    private CurvesEditorDialog curvesEditorDialog;
}
