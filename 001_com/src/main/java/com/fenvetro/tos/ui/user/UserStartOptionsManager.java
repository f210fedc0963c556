/*
 * Supplies desktop start options by translating stored theme keys, language tags and scale schemes
 * to and from the GUI names shown as options, falling back to defaults for unknown values. Theme
 * lookups go through the TosLookAndFeelManager singleton, whose getLookAndFeels list puts custom
 * themes before predefined ones. Language lookups go through ClientLanguage.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.user.plaf.TosLookAndFeelSize;

import java.util.Arrays;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;

public class UserStartOptionsManager extends AbstractStartOptionsManager {

    @NonNls
    private static final String METAL_LAF_CLASS_NAME = "com.fenvetro.tos.ui.user.plaf.TosMetalLookAndFeel";

    @Override
    protected void applyJvmArguments(String[] args) {
        applyDesktopJvmArgumentsImpl(args);
    }

    @Override
    protected String getDefaultLafClassName() {
        return TosLookAndFeelManager.DARK.getLafKey();
    }

    @Override
    protected String correctLafClassName(String lafClassName) {
        // A stored Metal class name maps to the BRIGHT key, and an exact key match is kept as it
        // is.
        if (METAL_LAF_CLASS_NAME.equals(lafClassName))
            return TosLookAndFeelManager.BRIGHT.getLafKey();

        for (TosLookAndFeelCreator laf : TosLookAndFeelManager.getInstance().getLookAndFeels()) {
            if (laf.getLafKey().equals(lafClassName))
                return lafClassName;
        }
        // Otherwise the code tries ever shorter dot-separated suffixes. For "a.b.C" it checks keys
        // ending with "a.b.C", then "b.C", then "C", and returns the first key in list order that
        // matches. The loop stops after the last segment, and an empty name skips it entirely, so
        // both cases fall through to the DARK key.
        for (; !lafClassName.isEmpty(); lafClassName = lafClassName.substring(lafClassName.indexOf('.') + 1)) {
            for(TosLookAndFeelCreator laf : TosLookAndFeelManager.getInstance().getLookAndFeels()) {
                String className = laf.getLafKey();
                if (className.endsWith(lafClassName))
                    return className;
            }
            if (lafClassName.indexOf('.') < 0)
                break;
        }
        return getDefaultLafClassName();
    }

    @Override
    protected String correctLanguageTag(String languageTag) {
        return ClientLanguage.getLanguageForTag(languageTag).getLocale().toLanguageTag();
    }


    @Override
    protected String convertLanguageTagToGuiName(String languageTag) {
        return ClientLanguage.getLanguageForTag(languageTag).getGuiName();
    }

    @Override
    protected String convertLafClassNameToLafName(String lafNlassName) {
        // A null or unknown key yields the localized name of the Dark theme.
        if (lafNlassName != null) {
            for (TosLookAndFeelCreator laf : TosLookAndFeelManager.getInstance().getLookAndFeels()) {
                if (lafNlassName.equals(laf.getLafKey()))
                    return laf.getGuiName();

            }
        }
        return TosLookAndFeelManager.DARK.getGuiName();
    }

    @Override
    protected String convertLafNameToLafClassName(String lafName) {
        // The first GUI-name match wins, so a custom theme named like a predefined one maps to the
        // custom key. No match gives the DARK key.
        for (TosLookAndFeelCreator laf : TosLookAndFeelManager.getInstance().getLookAndFeels()) {
            if (lafName.equals(laf.getGuiName()))
                return laf.getLafKey();

        }
        return getDefaultLafClassName();
    }

    @Override
    protected String[] getLanguageGuiNameOptionsForProperty() {
        return ClientLanguage.getGuiNames();
    }

    @Override
    protected ScaleScheme getDefaultLafSize() {
        return TosLookAndFeelSize.getDefault();
    }

    @Override
    protected String convertLafSizeToLafSizeName(ScaleScheme lafSize) {
        return ScaleSchemeGuiName.of(lafSize).getLocalized();
    }

    @Override
    protected ScaleScheme convertLafSizeNameToLafSize(String lafSizeName) {
        // Names are compared in their localized form, so a name saved under another locale falls
        // back to the default size.
        return Arrays.stream(ScaleScheme.values())
            .filter(scaleScheme -> ScaleSchemeGuiName.of(scaleScheme).getLocalized().equals(lafSizeName))
            .findFirst()
            .orElse(getDefaultLafSize());
    }

    @Override
    protected String convertLanguageGuiNameToLanguageTag(String languageName) {
        return ClientLanguage.getLanguageForGuiName(languageName).getLocale().toLanguageTag();
    }

    @Override
    protected String[] getLafNameOptionsForProperty() {
        // Predefined names come first here, in PREDEFINED_LAFS order, the reverse of the grouping
        // in getLookAndFeels.
        Stream<String> predefined = TosLookAndFeelManager.PREDEFINED_LAFS.stream()
                .map(TosLookAndFeelCreator::getGuiName);
        Stream<String> custom = TosLookAndFeelManager.getInstance().getCustomLookAndFeels().values().stream()
                .map(TosLookAndFeelCreator::getGuiName);
        return Stream.concat(predefined, custom).toArray(String[]::new);
    }

    @Override
    protected String[] getLafSizeNameOptionsForProperty() {
        return Arrays.stream(ScaleScheme.values())
                .map(scheme -> ScaleSchemeGuiName.of(scheme).getLocalized())
                .toArray(String[]::new);
    }

    @Override
    protected ControlsSizeSchemes getDefaultControlsSizeScheme() {
        return USERGUI_DEFAULT_CONTROLS_SIZE_SCHEME;
    }
}
