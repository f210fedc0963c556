/*
 * Wraps one SVG diagram read from a given URL so it can be served through the ResourceGetter
 * interface; the diagram is loaded once, in the constructor, and kept in a package-visible field.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;
import com.kitfox.svg.SVGDiagram;

import java.net.URL;

public class SVGIconGetter implements ResourceGetter<SVGDiagram> {
    SVGDiagram diagram;

    public SVGIconGetter(URL imagePath) {
        diagram = SVGUtil.getDiagram(imagePath);
    }

    @Override
    public SVGDiagram getDarkResource(SeahorseLookAndFeel laf) {
        return diagram; //TODO change colors for laf
    }

    @Override
    public SVGDiagram getBrightResource(SeahorseLookAndFeel laf) {
        return diagram; //TODO change colors for laf
    }
}
