/*
 * Flat toggle button that opens or closes an attached popup menu on each action. Before opening,
 * fireActionPerformed runs an optional beforeAction hook. A listener added at opening detaches
 * itself when the popup hides or is cancelled. It then deselects the button and, if requested,
 * drops the menu. The popup's UI is refreshed when the button's UI changes and whenever a menu is
 * set.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.SeahorseComponent;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.MenuItemHelper;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.seahorselaf.util.overswing.SeahorseMenuSelectionManagerUtil;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComponentUI;

/**
 * Flat drop-down button.
 */
public class FlatDropDownButton extends FlatToggleButton implements SeahorseComponent {
    /**
     * Added to the menu each time it is opened and removed when it hides, so the listener exists
     * only for the current popup.
     */
    private PopupMenuListener popupMenuListener;
    private JPopupMenu popupMenu;
    private Runnable beforeAction;
    /**
     * When true, the menu is cleared after every close. A new one must be set, for example in
     * beforeAction, before the next click can open anything.
     */
    private boolean removeMenuAfterAction;

    public FlatDropDownButton() {
    }

    public FlatDropDownButton(Icon icon) {
        super(icon);
    }

    public FlatDropDownButton(String text) {
        super(text);
    }

    public FlatDropDownButton(Action a) {
        super(a);
    }

    public FlatDropDownButton(String text, Icon icon) {
        super(text, icon);
    }

    @Override
    protected void init() {
        super.init();

        popupMenuListener = new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                onPopupHidden();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                onPopupHidden();
            }

            // The listener is removed before afterAction runs. This order matters because
            // afterAction may set popupMenu to null, after which the menu could no longer be
            // reached.
            public void onPopupHidden() {
                popupMenu.removePopupMenuListener(popupMenuListener);
                afterAction();
            }
        };

        AwrySwingUtil.doNotCancelPopup(this);
    }

    @Override
    protected void fireActionPerformed(ActionEvent event) {
        // Visibility is sampled before anything changes. If the menu is showing, this click closes
        // it. Otherwise beforeAction runs and then the menu opens. Action listeners are notified
        // only after the popup state has flipped.
        boolean popupMenuVisible = isPopupMenuVisible();
        if (!popupMenuVisible) {
            beforeAction();
        }
        setPopupMenuVisible(!popupMenuVisible);
        super.fireActionPerformed(event);
    }

    public void setBeforeAction(Runnable beforeAction) {
        this.beforeAction = beforeAction;
    }

    public void setRemoveMenuAfterAction(boolean removeMenuAfterAction) {
        this.removeMenuAfterAction = removeMenuAfterAction;
    }

    protected void beforeAction() {
        if (beforeAction != null)
            beforeAction.run();
    }

    private void afterAction() {
        setSelected(false);
        if (removeMenuAfterAction) {
            setPopupMenu(null);
        }
    }

    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
        if (popupMenu != null) {
            updatePopupMenuUI();
        }
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Counts as visible only when this button is the invoker, because the same menu may be shown
     * from another component.
     */
    public boolean isPopupMenuVisible() {
        if (popupMenu != null) {
            return popupMenu.isVisible() && popupMenu.getInvoker() == this;
        } else {
            return false;
        }
    }

    public void setPopupMenuVisible(boolean visible) {
        if (popupMenu != null) {
            if (visible) {
                // A menu already showing for another invoker is hidden first, so it reopens
                // anchored to this button.
                if (popupMenu.isVisible() && popupMenu.getInvoker() != this) {
                    popupMenu.setVisible(false);
                }
                popupMenu.addPopupMenuListener(popupMenuListener);
                SeahorsePopupUtil.popup(popupMenu, this);
            } else {
                SeahorseMenuSelectionManagerUtil.hideMenuElement(popupMenu);
            }
        }
    }

    @Override
    public void updateUI() {
        // JComponent constructors can call updateUI before any menu is set, which is why
        // updatePopupMenuUI tolerates a null menu.
        super.updateUI();
        updatePopupMenuUI();
    }

    /**
     * A detached popup is not part of the button's component tree, so its UI is refreshed
     * explicitly here.
     */
    protected void updatePopupMenuUI() {
        if (popupMenu != null) {
            LAFUtil.updateComponentTreeUI(popupMenu);
            MenuItemHelper.fixInsets(popupMenu.getSubElements());
        }
    }

    @Override
    public ComponentUI createUI(SeahorseLookAndFeel laf) {
        return laf.getUiSingletons().getFlatDropDownUI();
    }
}
