/*
 * Builds the live-news gadget that shows headlines for one symbol held in the shared context
 * descriptor `cd`. The selected symbol and watchlist group are saved and restored through
 * `Preferences`, but a restore happens only when the gadget is standalone. The minimum and default
 * sizes come from font-size units, so they scale with the user's font size. When the alert service
 * allows news alerts, the gadget's menu is replaced by one action. That action reads the current
 * symbol and watchlist from `cd` at click time and opens the alert editor with them.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.alert.dialog.news.NewsAlertActionContext;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.SymbolSelectorGadget;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class AbstractLiveNewsGadget extends SymbolSelectorGadget {

    private static final float MINIMUM_WIDTH_FS = 12;                  //Default minimum width of LiveNewsGadget in FS units(font-size)

    private static final float MINIMUM_HEIGHT_FS = 8;                 //Default minimum height of LiveNewsGadget in FS units(font-size)

    private static final float DEFAULT_HEIGHT_FS = 14;                 //Default height of LiveNewsGadget in FS units(font-size)

    protected AbstractLiveNewsGadget(ContextDescriptor cd, boolean standalone) {
        super(cd, GadgetType.LIVE_NEWS, standalone);
    }

    /**
     * Selects symbol to display headlines for.
     */
    public void setLiveNewsSymbol(String symbol) {
        // Writing the symbol into `cd` lets every listener on `SymbolProperty.KEY` react to it.
        // The gadget's root container is then raised, so the headlines for the new symbol are
        // visible.
        SymbolProperty.KEY.setValue(cd, symbol);
        Util.toFront(getRootContainer());
    }

    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * Localized label for the menu action, with the English text as the fallback.
     */
    private static final String CREATE_ALERT_ON_NEWS =
        LocalizerHook.getString_u("userbase.tface.LiveNewsGadget.CreateAlertOnNews", "Create alert on news...");

    @Override
    public void loadConfiguration(Preferences node) {
        // Non-standalone gadgets skip the restore and keep whatever symbol `cd` already holds,
        // whereas `storeConfiguration` saves in both cases.
        if (standalone) {
            SymbolSelector.restoreSymbolAndGroupWithWatchlist(cd, node);
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        SymbolSelector.storeSymbolAndGroupWithWatchlist(cd, node);
    }

    @Override
    public Dimension getMinDetachedSize() {
        Dimension size = super.getMinDetachedSize();
        // Widens the inherited minimum by half and cuts its height to a third. For example, 200x90
        // becomes 300x30. The multiply runs before the divide, so odd widths round down: 201
        // becomes 603/2 = 301.
        return new Dimension(size.width * 3 / 2, size.height / 3);
    }

    /**
     * `MINIMUM_WIDTH_FS` and `MINIMUM_HEIGHT_FS` are converted separately, so each dimension
     * follows the current font size.
     */
    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        return new Dimension(fontSizeResolver.convertFontSizeToPixels(MINIMUM_WIDTH_FS),
            fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
    }

    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }

    @Override
    public List<Action> getMenuActions() {
        // When news alerts are allowed, the returned list holds only the alert action and the
        // inherited menu actions are not added. If `AlertCentral.lookup` returns null, the
        // inherited list is used.
        AlertCentral alertCentral = AlertCentral.lookup(cd);
        if (alertCentral != null && alertCentral.isNewsAlertAllowed()) {
            return Collections.singletonList(createAction(cd, CREATE_ALERT_ON_NEWS));
        }
        return super.getMenuActions();
    }

    private static Action createAction(final ContextDescriptor cd, String name) {
        return new AbstractAction(name, SeahorseIconsCache.getIcon(IconFontCharacter.CREATE_ALERT)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Symbol and watchlist are read when the action fires, not when the menu is built,
                // so they match the latest selection.
                String symbol = SymbolProperty.KEY.getValue(cd);
                Integer watchListId = SymbolFilterProperty.WATCHLIST.getValue(cd);
                // A missing watchlist filter is passed on as id 0.
                int wlid = watchListId == null ? 0 : watchListId;
                showEditorDialog(cd, (Component) e.getSource(), new NewsAlertActionContext(symbol, wlid));
            }
        };
    }

    private static void showEditorDialog(ContextDescriptor cd, Component source, NewsAlertActionContext actionContext) {
        // If no editor can be obtained for this context, the click does nothing.
        AlertEditorDialog editor = AlertEditorDialog.getOrCreate(cd);
        if (editor == null) {
            return;
        }
        // Builds a mouse-released event at (0,0) with click count 1 on the component that fired
        // the action, so that `ActionContext` has an originating event to carry.
        MouseEvent me = new MouseEvent(source, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 0, 0, 1, false);
        editor.showDialog(new ActionContext(cd, ActionGroup.ALERT, actionContext, me));
    }
}
