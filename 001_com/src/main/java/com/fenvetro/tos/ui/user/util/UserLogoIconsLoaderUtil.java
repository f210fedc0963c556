/*
 * Chooses a window icon set from the running module and the server type of the context, then loads
 * it through LogoIconsLoaderUtil.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.LogoIconsLoaderUtil;

import java.awt.image.BufferedImage;
import java.util.List;

public class UserLogoIconsLoaderUtil {
    /**
     * Read once when the class loads; it is consulted only for production or null contexts when
     * the new-logo flag is off.
     */
    private static final OsType osType = Platform.getInstance().getOsType();

    private UserLogoIconsLoaderUtil() {
    }

    public static List<BufferedImage> getIcons(ContextDescriptor cd) {
        return LogoIconsLoaderUtil.getIcons(resolveType(cd));
    }

    /**
     * The checks run in order, so the admin module wins over any server type. A null descriptor is
     * treated like a production server, and a server that is neither production nor demo gets the
     * DEV set.
     */
    private static LogoIconsLoaderUtil.Type resolveType(ContextDescriptor cd) {
        if (CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)) {
            return LogoIconsLoaderUtil.Type.ADMIN;
        } else if (cd == null || ConnectionStrategy.isProductionServer(cd)) {
            if (Utils.isNewLogo()) {
                return LogoIconsLoaderUtil.Type.SCHWAB_BLUE;
            } else {
                // Without the new-logo flag, Windows keeps the same set as the new logo and every
                // other OS gets DEFAULTMAC.
                return osType == OsType.WINDOWS ? LogoIconsLoaderUtil.Type.SCHWAB_BLUE : LogoIconsLoaderUtil.Type.DEFAULTMAC;
            }
        } else if (ConnectionStrategy.isDemoServer(cd)) {
            return LogoIconsLoaderUtil.Type.PAPER_MONEY;
        } else {
            return LogoIconsLoaderUtil.Type.DEV;
        }
    }
}
