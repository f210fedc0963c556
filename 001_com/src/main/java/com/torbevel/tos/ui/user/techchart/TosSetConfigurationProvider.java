/*
 * Stores and loads chart style sets, study sets and study defaults as encoded strings through a
 * ChartEntitiesAgent, and turns them back into objects with PersistenceFacade. The static create
 * factory picks one of two nested subclasses based on USE_SYSTEM_SET_CONFIG_PROVIDER. The client
 * variant reads and writes style sets in the agent's own store and also offers public sets. The
 * system variant sends all style-set reads and writes to the public store and lists no separate
 * public sets. Study sets and study defaults are handled the same way in both. When decoding
 * fails, the error is logged and reported through a dialog that can send an error report, and the
 * getter then returns null or an empty list.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesAgent;
import com.fenvetro.tos.ui.user.centrals.error.ErrorReportCentral;
import com.fenvetro.tos.ui.user.util.ErrorReportPanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.chartsets.StudySet;
import com.fenvetro.toschart.core.chartsets.StyleSet;
import com.fenvetro.toschart.facade.SetConfigurationProvider;
import com.fenvetro.toschart.model.persistence.CoderException;
import com.fenvetro.toschart.model.persistence.PersistenceFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.Nullable;

/**
 * The implementation of {@code SetConfigurationProvider} interface based on {@code ChartEntitiesAgent}.<br>
 */

public abstract class TosSetConfigurationProvider implements SetConfigurationProvider {
    /**
     * Read in create: only Boolean.TRUE selects the system variant, so a null or false value gives
     * the client variant.
     */
    public static final PropertyKey<Boolean> USE_SYSTEM_SET_CONFIG_PROVIDER = new PropertyKey<>();
    private static final Logging log = Logging.getLogging(TosSetConfigurationProvider.class);

    private static final String SEND_REPORT_TO_THE_DEVELOPMENT_TEAM =
        LocalizerHook.getString_u("userbase.techchart.TosSetConfigurationProvider.SendReportToTheDevelopmentTeam", "Send report to the development team");

    private static final String CANT_DECODE_STUDY_DEFAULTS =
        LocalizerHook.getString_u("userbase.techchart.TosSetConfigurationProvider.CantDecodeStudyDefaults", "Cannot load study defaults");

    private static final String CANT_DECODE_STYLE_SET =
        LocalizerHook.getString_u("userbase.techchart.TosSetConfigurationProvider.CantDecodeStyleSet",
            "Cannot load style set \nIf you keep getting this error after opening a new chart, please reset your chart defaults in Style > Reset to factory default.");

    private static final String CANT_DECODE_STUDY_SET =
        LocalizerHook.getString_u("userbase.techchart.TosSetConfigurationProvider.CantDecodeStudySet", "Cannot load study set");

    /**
     * A zero-length typed array is passed to toArray so that the result is a String[]; toArray
     * allocates an array of the right size when the collection is not empty.
     */
    private static final String[] STRING_TYPE = new String[0];

    /**
     * Shared with the subclasses, which choose the style-set store they read and write through it.
     */
    protected final ChartEntitiesAgent entitiesAgent;

    private final ContextDescriptor cd;

    /**
     * Each call builds a new ChartEntitiesAgent and hands it to the chosen subclass, so providers
     * never share an agent.
     */
    public static SetConfigurationProvider create(ContextDescriptor cd) {
        ChartEntitiesAgent entitiesAgent = new ChartEntitiesAgent(cd);
        if (Boolean.TRUE.equals(USE_SYSTEM_SET_CONFIG_PROVIDER.getValue(cd))) {
            return new SystemSetConfigurationProvider(cd, entitiesAgent);
        } else {
            return new ClientSetConfigurationProvider(cd, entitiesAgent);
        }
    }

    TosSetConfigurationProvider(ContextDescriptor cd, ChartEntitiesAgent entitiesAgent) {
        this.entitiesAgent = entitiesAgent;
        this.cd = cd;
    }

    /**
     * Gives the encoded style set for a name from the store that the subclass uses, or an empty
     * Optional when there is none.
     */
    abstract Optional<String> getEncodedStyleSet(String name);

    @Override
    public StyleSet getStyleSet(String name) {
        // An absent set becomes null, and decodeStyleSet returns null for that without decoding
        // anything.
        return decodeStyleSet(name, getEncodedStyleSet(name).orElse(null));
    }

    @Nullable
    protected StyleSet decodeStyleSet(String name, @Nullable String encodedSet) {
        if (encodedSet == null) return null;
        try {
            Object o = PersistenceFacade.decodeFromString(encodedSet);
            if (!(o instanceof StyleSet)) return null;
            return (StyleSet) o;
        } catch (CoderException e) {
            log.error("Can't decode style set \"" + name + "\": " + e.getMessage(), e);
            reportError(e, CANT_DECODE_STYLE_SET);
            return null;
        }
    }

    @Override
    public String getStyleSettingXMLString(String name) {
        // Returns the raw encoded text without decoding it, so corrupt content raises no error
        // dialog here.
        return getEncodedStyleSet(name).orElse(null);
    }

    @Override
    public String[] getStudySetList() {
        Collection<String> studySetNames = entitiesAgent.getAllStudySetNames();
        return studySetNames.toArray(STRING_TYPE);
    }

    @Override
    public StudySet getStudySet(String name) {
        try {
            // Decoding runs inside Optional.map, so a CoderException thrown there leaves the chain
            // and is caught below. An empty Optional gives null, which fails the instanceof check.
            Object o = entitiesAgent.getEncodedStudySet(name).map(PersistenceFacade::decodeFromString).orElse(null);
            if (!(o instanceof StudySet)) return null;
            return (StudySet) o;
        } catch (CoderException e) {
            log.error("Can't decode study set \"" + name + "\": " + e.getMessage(), e);
            reportError(e, CANT_DECODE_STUDY_SET);
            return null;
        }
    }

    @Override
    public void setStudySet(String name, StudySet studies) {
        // A null study set removes the named entry instead of saving an encoding of null.
        if (studies == null) {
            entitiesAgent.removeStudySet(name);
        } else {
            entitiesAgent.saveStudySet(name, PersistenceFacade.encodeToString(studies));
        }
    }

    @Override
    public String getStudySetXMLString(String name) {
        return entitiesAgent.getEncodedStudySet(name).orElse(null);
    }

    @Override
    public List<Indicator> getStudiesDefaults() {
        try {
            Object o = entitiesAgent.getEncodedStudiesDefaults().map(PersistenceFacade::decodeFromString).orElse(null);
            // The cast is unchecked, so element types are not verified and any decoded List is
            // returned as it is.
            if (o instanceof List)
                return (List<Indicator>) o;
        } catch (CoderException e) {
            log.error("Can't decode studies defaults: " + e.getMessage(), e);
            reportError(e, CANT_DECODE_STUDY_DEFAULTS);
            // Overwrites the stored defaults with an encoded empty list, which replaces the text
            // that could not be decoded.
            setStudiesDefaults(Collections.emptyList());
        }
        // Reached when nothing is stored, when the decoded value is not a List, or after a decode
        // failure.
        return Collections.emptyList();
    }

    @Override
    public void setStudiesDefaults(List<Indicator> studies) {
        entitiesAgent.saveStudiesDefaults(PersistenceFacade.encodeToString(studies));
    }


    /**
     * Shows the error with a checkbox tied to the auto-send flag, then sends the report when that
     * flag is on.
     */
    private void reportError(Exception exception, String description) {
        JCheckBox sendReportCheckBox = UIName.set(new JCheckBox(SEND_REPORT_TO_THE_DEVELOPMENT_TEAM), "TosSetConfigurationProvider.1");
        ErrorReportCentral errorReportCentral = ErrorReportCentral.KEY.getValue(cd);
        // With no ErrorReportCentral registered, no dialog is shown and the failure is only logged
        // by the caller.
        if (errorReportCentral == null)
            return;
        sendReportCheckBox.setSelected(errorReportCentral.isAutoSendEnabled());
        // The listener writes the flag on every toggle, so the check after the dialog sees the
        // user's last choice.
        sendReportCheckBox.addActionListener(e ->
            errorReportCentral.setAutoSendEnabled(sendReportCheckBox.isSelected()));
        ErrorReportPanel reporterPanel = UIName.set(new ErrorReportPanel(cd, exception, Util.getErrorDescription(exception)), "TosSetConfigurationProvider.2");

        Dialogs.showOption(null, new Object[]{description, reporterPanel}, null, 0, 0, null, new Object[]{sendReportCheckBox, Buttons.OKAY}, null);

        // Read after showOption returns, so it reflects whatever the user chose in the dialog up
        // to that point.
        if (errorReportCentral.isAutoSendEnabled()) {
            reporterPanel.sendReport(false);
        }
    }

    /**
     * Client variant: private style sets live in the agent's own store, and public style sets are
     * offered separately through getPublicStyleSetNames and getPublicStyleSet.
     */
    private static class ClientSetConfigurationProvider extends TosSetConfigurationProvider {
        ClientSetConfigurationProvider(ContextDescriptor cd, ChartEntitiesAgent entitiesAgent) {
            super(cd, entitiesAgent);
        }

        @Override
        public String[] getStyleSettingList() {
            Collection<String> styleSetNames = entitiesAgent.getAllStyleSetNames();
            return styleSetNames.toArray(STRING_TYPE);
        }

        @Override
        public void setStyleSet(String name, StyleSet settings) {
            if (settings == null) {
                entitiesAgent.removeStyleSet(name);
            } else {
                entitiesAgent.saveStyleSet(name, PersistenceFacade.encodeToString(settings));
            }
        }

        @Override
        public List<String> getPublicStyleSetNames() {
            // Copies the agent's names into a new ArrayList, so the caller gets its own list.
            return new ArrayList<>(entitiesAgent.getAllPublicStyleSetNames());
        }

        @Nullable
        @Override
        public StyleSet getPublicStyleSet(String setName) {
            // Public sets use the same decode and error-report path as private style sets.
            return decodeStyleSet(setName, entitiesAgent.getEncodedPublicStyleSet(setName).orElse(null));
        }

        @Override
        protected Optional<String> getEncodedStyleSet(String name) {
            return entitiesAgent.getEncodedStyleSet(name);
        }
    }

    /**
     * System variant: listing, reading, saving and removing style sets all go to the public store,
     * so the separate public-set methods return nothing.
     */
    private static class SystemSetConfigurationProvider extends TosSetConfigurationProvider {
        SystemSetConfigurationProvider(ContextDescriptor cd, ChartEntitiesAgent entitiesAgent) {
            super(cd, entitiesAgent);
        }

        @Override
        public String[] getStyleSettingList() {
            Collection<String> styleSetNames = entitiesAgent.getAllPublicStyleSetNames();
            return styleSetNames.toArray(STRING_TYPE);
        }

        @Override
        public void setStyleSet(String name, StyleSet settings) {
            if (settings == null) {
                entitiesAgent.removePublicStyleSet(name);
            } else {
                entitiesAgent.savePublicStyleSet(name, PersistenceFacade.encodeToString(settings));
            }
        }

        @Override
        protected Optional<String> getEncodedStyleSet(String name) {
            return entitiesAgent.getEncodedPublicStyleSet(name);
        }

        @Override
        public List<String> getPublicStyleSetNames() {
            // Collections.emptyList is immutable, so callers cannot add to it.
            return Collections.emptyList();
        }

        @Nullable
        @Override
        public StyleSet getPublicStyleSet(String setName) {
            return null;
        }
    }
}
