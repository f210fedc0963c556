/*
 * Shows one symbol as a link label in a comma-separated list, appending a comma unless it is the
 * last item. When a category is given, the label installs itself as its own action provider and
 * swaps colours on mouse hover. Its clicks then produce an action context for SHOW_MIDNIGHT_NEWS
 * that carries the quote entity and the category. A selected flag replaces both the normal and the
 * hover colour with a shared selected colour.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.tos.ui.controls.link.LinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.util.MTNewsCategory;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MTSymbolLabel extends LinkLabel implements ActionProvider {

    private static final ResourceGetter<ComponentColorScheme> NORMAL_COLOR_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_135, ColorKey.B_203);

    private static final ResourceGetter<ComponentColorScheme> HOVER_COLOR_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_202);

    private final ContextDescriptor cd;
    private final FullQuoteEntity fqe;
    private final MTNewsCategory category;
    /**
     * When true, both colour getters return the selected colour. It is changed through
     * setSelected.
     */
    private boolean selected;

    MTSymbolLabel(ContextDescriptor cd, MTNewsCategory category, FullQuoteEntity fqe, String text, boolean isLast) {
        super(text + (isLast ? "" : ","));
        this.cd = cd;
        this.category = category;
        this.fqe = fqe;

        setColorSchemeGetter(NORMAL_COLOR_GETTER);
        setFontSettings(FontSettings.SMALL_FONT_SETTINGS);

        // Without a category the label stays plain, with no actions and no hover colour change.
        if (category != null) {
            ActionController.install(this, this);
            addMouseListener(new MouseAdapter() {

                @Override
                public void mouseEntered(MouseEvent e) {
                    setColorSchemeGetter(getHoverColorGetter());
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setColorSchemeGetter(getNormalColorGetter());
                }
            });
        }
    }

    /**
     * Reapplies the normal colour at once, even while the pointer is over the label, so the new
     * state shows immediately.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        setColorSchemeGetter(getNormalColorGetter());
    }

    public ResourceGetter<ComponentColorScheme> getHoverColorGetter() {
        return selected ? (ResourceGetter) MTColorGetters.SELECTED_LABEL_COLOR_GETTER : HOVER_COLOR_GETTER;
    }

    public ResourceGetter<ComponentColorScheme> getNormalColorGetter() {
        return selected ? (ResourceGetter) MTColorGetters.SELECTED_LABEL_COLOR_GETTER : NORMAL_COLOR_GETTER;
    }

    /**
     * Reached only for labels with a category, since the provider is installed only then. The data
     * array holds the quote entity first and the category second.
     */
    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
        Object[] data = {fqe, category};

        return new ActionContext(cd, ActionGroup.SYMBOL, MTSymbolNewsActionItem.SHOW_MIDNIGHT_NEWS, data, this, me);
    }
}
