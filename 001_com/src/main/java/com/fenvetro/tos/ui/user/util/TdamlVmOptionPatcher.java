/*
 * Adds or removes a value of the jdk.util.jar.version VM option, depending on the library type
 * that the server's TDAML version maps to.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.params.ClientInitialParameters;
import com.fenvetro.tos.enums.PlatformDcType;
import com.tdameritrade.tos.margin.TdamlHelper;

public class TdamlVmOptionPatcher implements VmOptionsPatcher.VmOptionPatcher {
    private static final Logging log = Logging.getLogging(TdamlVmOptionPatcher.class);
    private static final String PROPERTY_VALUE = "10";

    @Override
    public void patch(VmOptionsPatcher.Params params, VmOptionsManager vmo) {
        // The locally active type is only logged; the decision rests on the server type.
        PlatformDcType activeType = getPlatformDcType();
        ClientInitialParameters parameters = params.getClientInitialParameters();
        ServerInfo serverInfo = params.getServerInfo();
        // Takes the version from the client initial parameters when present, otherwise from the
        // server info.
        PlatformDcType serverType = TdamlHelper.getActiveLibraryType(
                parameters == null ? serverInfo.getTdamlVersion() : parameters.getTdamlVersion());
        log.info(String.format("Active type is %1$s, server type is %2$s", activeType, serverType));
        // For SCHW the enum value PROPERTY_VALUE is set on the option; for any other type it is
        // removed.
        if (serverType == PlatformDcType.SCHW) {
            vmo.setEnumProperty("jdk.util.jar.version", PROPERTY_VALUE);
        } else {
            vmo.removeEnumProperty("jdk.util.jar.version", PROPERTY_VALUE);
        }
    }

    /**
     * Package-private and non-final, so a subclass in this package can replace the lookup.
     */
    PlatformDcType getPlatformDcType() {
        return TdamlHelper.getActiveLibraryType();
    }
}
