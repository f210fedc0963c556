/*
 * Supplies the UI delegate for calendar panels. createUI returns the shared instance held by the
 * current look and feel's UI singletons. installDefaults then pushes that look and feel's default
 * font, color scheme, font resolvers and size scheme into the panel. The color scheme is read
 * through a static resource getter and resolved by LAFUtil.resolve against the instance's look and
 * feel.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.calendar;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorsePanelUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MigCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;

public class SeahorseMigCalendarUI extends SeahorsePanelUI {

    public SeahorseMigCalendarUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return laf.getUiSingletons().getMigCalendarUI();
    }

    @Override
    protected void installDefaults(JPanel p) {
        super.installDefaults(p);

        // The panel font comes from the default font settings and is set before the
        // calendar-specific resources.
        p.setFont(laf.getFontResolver().resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));

        // The cast throws ClassCastException unless the panel implements CustomizableMigCalendar,
        // so this delegate only suits such panels.
        CustomizableMigCalendar calendar = (CustomizableMigCalendar) p;
        calendar.setColorScheme(resolveColorScheme());
        calendar.setFontResolver(laf.getFontResolver());
        calendar.setFontSizeResolver(laf.getFontSizeResolver());
        calendar.setSizeScheme(laf.getControlsSizeScheme().getMigCalendarSizeScheme());
    }

    protected MigCalendarColorScheme resolveColorScheme() {
        return LAFUtil.resolve(laf, COLOR_SCHEME_GETTER);
    }

    /**
     * A single lambda reads the calendar colors from whichever color scheme the given look and
     * feel currently holds.
     */
    final static ResourceGetter<MigCalendarColorScheme> COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> laf.getColorScheme().getMigCalendarColorScheme()
    );
}
