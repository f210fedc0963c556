/*
 * Supplies the icons shown by the chart studies UI. Most of them mark a kind of script
 * (predefined, user-defined, closed-source or describer), and the rest cover left-axis studies,
 * studies, study sets and thermo mode. Every getter is stateless and fetches its icon-font
 * character from SeahorseIconsCache when called.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.toschart.laf.StudiesLookAndFeel;

import javax.swing.Icon;

public class TosChartStudiesLookAndFeel implements StudiesLookAndFeel {

    public Icon getPreDefinedScriptIcon(){
        // Predefined scripts get the locked script glyph, while user-defined scripts below get the
        // plain SCRIPT glyph.
        return SeahorseIconsCache.getIcon(IconFontCharacter.SCRIPT_LOCKED);
    }
    public Icon getUserDefinedScriptIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.SCRIPT);
    }
    public Icon getClosedSourceScriptIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.SCRIPT_COPYRIGHTED);
    }
    public Icon getDescriberStudyIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.SCRIPT_DESCRIBER);
    }
    public Icon getLeftAxisIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.LEFT_AXIS_SCRIPT);
    }
    public Icon getStudiesIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.STUDIES);
    }

    @Override
    public Icon getStudiesSetIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.STUDY_SET);
    }

    public Icon getThermoModeIcon(){
        return SeahorseIconsCache.getIcon(IconFontCharacter.THERMO);
    }
}
