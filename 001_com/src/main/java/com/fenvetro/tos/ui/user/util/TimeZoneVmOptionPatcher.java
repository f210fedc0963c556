/*
 * Aligns the TimeDef.timeZone VM option with the server's time zone. When the zone TimeDef
 * currently uses differs from the one the server reports, it replaces the property.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.params.ClientInitialParameters;
import com.fenvetro.tos.util.TimeDef;

import java.util.TimeZone;

public class TimeZoneVmOptionPatcher implements VmOptionsPatcher.VmOptionPatcher {
    private static final Logging log = Logging.getLogging(TimeZoneVmOptionPatcher.class);

    @Override
    public void patch(VmOptionsPatcher.Params params, VmOptionsManager vmo) {
        TimeZone timeZone = getTimeZone();
        ClientInitialParameters parameters = params.getClientInitialParameters();
        ServerInfo serverInfo = params.getServerInfo();
        // Client initial parameters take precedence over the server info when present.
        TimeZone serverTimeZone = parameters == null ? serverInfo.getTimeZone() : parameters.getTimeZone();
        log.info(String.format("Time zone is %1$s, server time zone is %2$s", timeZone.getID(), serverTimeZone.getID()));
        if (!timeZone.equals(serverTimeZone)) {
            log.info(String.format("Updating %1$s vmoptions property to %2$s", "TimeDef.timeZone", serverTimeZone.getID()));
            // Removes only the first property whose name starts with TimeDef.timeZone, then sets
            // the server's zone ID.
            vmo.getProperties().keySet().stream()
                    .filter(property -> property.startsWith("TimeDef.timeZone"))
                    .findFirst().ifPresent(vmo::removeProperty);
            vmo.setEnumProperty("TimeDef.timeZone", serverTimeZone.getID());
        }
    }

    /**
     * Package-private and non-final, so a subclass in this package can replace the lookup.
     */
    TimeZone getTimeZone() {
        return TimeDef.SERVER.getTimeZone();
    }
}
