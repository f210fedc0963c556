/*
 * Keeps three landing-page texts taken from the global parameters, plus a list of demo instrument
 * profiles, and tells a Listener when either changes. init registers this object on the
 * global-parameters property of the context descriptor; each firing then copies the three texts
 * and calls parametersChanged, but only while the root system context reports the descriptor as
 * connected. The getters return null until the first such update, and the availability checks
 * treat null, empty and whitespace-only text alike as absent.
 */
package com.fenvetro.tos.ui.user.bookmap.model;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.dxfeed.ipf.InstrumentProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public class BookMapLandingViewModel implements PropertyListener {

    private final ContextDescriptor cd;
    private final Listener listener;

    private final List<InstrumentProfile> profiles = new ArrayList<>();

    @Nullable private String tlcPageUrl;
    @Nullable private String systemRequirements;
    @Nullable private String note;

    public BookMapLandingViewModel(@NotNull ContextDescriptor cd, @NotNull Listener listener) {
        this.cd = cd;
        this.listener = listener;
    }

    public boolean isTlcPageAvailable() {
        return StringUtils.isNotBlank(tlcPageUrl);
    }

    public boolean isSystemRequirementsAvailable() {
        return StringUtils.isNotBlank(systemRequirements);
    }

    public boolean isNoteAvailable() {
        return StringUtils.isNotBlank(note);
    }

    @Nullable public String getTlcPageUrl() {
        return tlcPageUrl;
    }

    @Nullable public String getSystemRequirements() {
        return systemRequirements;
    }

    @Nullable public String getNote() {
        return note;
    }

    public void init() {
        cd.addAndFireListener(GlobalParametersProperty.KEY, this);
    }

    /**
     * A list equal element by element, in order, to the current one is ignored, so the listener
     * hears only real changes; it is handed the internal list, not newProfiles.
     */
    public void setDemoProfiles(@NotNull List<InstrumentProfile> newProfiles) {
        if (profiles.equals(newProfiles)) {
            return;
        }
        profiles.clear();
        profiles.addAll(newProfiles);
        listener.profilesChanged(profiles);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // While disconnected the earlier texts are kept and no notification is sent.
        if (!SystemContext.ROOT.isConnected(cd)) {
            return;
        }

        GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
        tlcPageUrl = globalParameters.getBookmapLandingTlcPageUrl();
        systemRequirements = globalParameters.getBookmapLandingSystemRequirementsText();
        note = globalParameters.getBookmapLandingNoteText();
        listener.parametersChanged();
    }

    public interface Listener {

        void parametersChanged();

        void profilesChanged(@NotNull List<InstrumentProfile> profiles);

    }

}
