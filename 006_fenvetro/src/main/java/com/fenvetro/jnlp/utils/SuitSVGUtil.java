package com.fenvetro.jnlp.utils;

import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.LoginStyle;
import com.fenvetro.suit.SvgLogo;
import com.fenvetro.suit.ui.scheme.color.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGElementException;

/**
 * Loads the logo of a login domain.
 */
public final class SuitSVGUtil {

    private SuitSVGUtil() {
    }

    /**
     * The logo uncolored, for the control showing it to fill.
     */
    public static SvgLogoData getLogo(DomainType domainType, LoginStyle loginStyle, ColorScheme colorScheme) {
        return getLogo(domainType, loginStyle, colorScheme, false);
    }

    /**
     * The domain's logo for the login style; a colored logo is filled with the scheme's logo color.
     * Each call loads a fresh diagram, so coloring one does not change another.
     */
    public static SvgLogoData getLogo(DomainType domainType, LoginStyle loginStyle, ColorScheme colorScheme, boolean colored) {
        SvgLogo logo = domainType.getSvgLogo(loginStyle);
        SVGDiagram diagram = SVGUtil.getDiagram(logo.getResource());
        if (colored) {
            try {
                SVGUtil.changeFillColor(diagram, colorScheme.getLogoForegroundColor());
            } catch (SVGElementException e) {
                throw new IllegalStateException("Cannot color logo " + logo, e);
            }
        }
        return new SvgLogoData(diagram, colored);
    }
}
