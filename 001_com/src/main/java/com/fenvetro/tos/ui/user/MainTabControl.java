/*
 * Top-level tab strip of the main area. It registers itself as the context's main tab control and
 * reports each selection change to GotoPreviousLayout, so the back action has a tab to return to.
 * It uses a single-row layout and a header size scheme derived from the look and feel. It also
 * owns the shortcut preview and setup hint, which initPreview must create before showPreview is
 * called.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTabbedPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TabbedPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.HeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TabbedPaneSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.shortcuts.SetupShortcutHint;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMap;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutsPreview;
import com.fenvetro.tos.ui.user.util.CompoundTab;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Util;

import javax.swing.JLayeredPane;

public class MainTabControl extends CustomTabbedPane {
    private static final ResourceGetter<TabbedPaneColorScheme> COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
			(laf) -> laf.getColorScheme().getTopNavFirstTabbedPaneColorScheme());
	private final ContextDescriptor cd;
	private ShortcutsPreview preview;
	private SetupShortcutHint setupHint;

    public MainTabControl(ContextDescriptor cd) {
	    this.cd = cd;
	    DetachedFrame.setMainTabControl(cd, this);
	    addChangeListener(e -> {
		    if (Util.isToFromEcBusy()) // no switch of layout before/from command
			    return;
		    // Other selection changes reach saveSelectedLayout, including the ones goBack makes
		    // itself; those are ignored there while goBack's event controller is busy.
		    GotoPreviousLayout.getInstance().saveSelectedLayout();
	    });
	    setSingleRowLayout(true);
	    setColorSchemeGetter(COLOR_SCHEME_GETTER);
	    setSizeSchemeGetter(new SingleResourceGetter<>(l -> {
		    HeaderSizeScheme hss = l.getControlsSizeScheme().getHeaderSizeScheme();
		    // Copies the look and feel's header scheme, keeping border thickness, height, left
		    // margin and text right margin but passing false for the two flags. Tab buttons get
		    // the flat button size scheme.
		    HeaderSizeScheme newHss = new HeaderSizeSchemeImpl(hss.getBorderThickness(),
				    hss.getHeight(), hss.getLeftMargin(), hss.getTextRightMargin(), false, false);
		    return new TabbedPaneSizeSchemeImpl(newHss,
				    (ButtonSizeScheme) LAFUtil.resolve(l, SeahorseButtonDefaults.FLAT_BUTTON_SIZE_SCHEME_GETTER));
	    }));
    }

	public void initPreview(JLayeredPane pane) {
		// Must run before showPreview, which would otherwise use null fields.
		preview = ShortcutsPreview.create(cd, pane);
		setupHint = SetupShortcutHint.create(cd, pane);
	}

	public void showPreview(ShortcutMap global, ShortcutKey shortcutKey) {
		preview.show(cd, global.values(), shortcutKey);
		setupHint.show(cd, shortcutKey);
	}

	public String getSelectedGroupName() {
        // Requires the selected component to be a ConfigurableLayout.
        return ((ConfigurableLayout)getSelectedComponent()).getLayoutName();
    }

    public LayoutType getSelectedLayout() {
        ConfigurableTab tab = (ConfigurableTab)getSelectedComponent();
        // For a compound tab, the type comes from its selected inner tab, not from the compound
        // tab itself.
        if (tab instanceof CompoundTab) {
            CompoundTab compound = (CompoundTab) tab;
            return compound.getSelectedTab().getType();
        }
        return tab.getType();
    }
}
