/*
 * Static helpers shared by the dump buttons and the dump action. They gate the feature, filter
 * accounts, build suffixed file names and write a MarginResult to an Excel workbook after an
 * overwrite check.
 */
package com.fenvetro.tos.ui.user.adjust;

import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.util.SanitizeUtil;

import java.io.File;

import org.apache.poi.ss.usermodel.Workbook;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

import util.ExcelUtil;

public class DumpAccountUtil {
    public static boolean isAvailable() {
        // Boolean.getBoolean reads a JVM system property, so the feature is on in the ADMINGUI
        // module or when "account.dump.enabled" is set to "true".
        return CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI) || Boolean.getBoolean(ACCOUNT_DUMP_PROPERTY);
    }

    public static boolean shouldIncludeAdditionalInfos() {
        // Extra information is included unless the system property
        // "account.dump.additional.infos.disabled" is "true".
        return !Boolean.getBoolean(DISABLE_ADDITIONAL_INFOS);
    }

    public static final String FILE_EXISTS_MESSAGE = LocalizerHook.getString_u(
        "userbase.adjust.DumpAccountUtil.FileExists",
        "%s already exists, overwrite?");
    @NonNls
    public static final String ACCOUNT_DUMP_PROPERTY = "account.dump.enabled";
    @NonNls
    public static final String DISABLE_ADDITIONAL_INFOS = "account.dump.additional.infos.disabled";

    public static boolean isAccountSuitable(@Nullable Account account) {
        // A null account is never suitable.
        return account != null && account.getClearingFirm() == ClearingFirm.TDA;
    }

    public static Account getAccount(ContextDescriptor cd, AccountKey accountKey) {
        // A key with a non-positive id is passed on as null. Only orange or NgOms accounts come
        // back; anything else gives null.
        if (accountKey != null && accountKey.getAccountId() <= 0) {
            accountKey = null;
        }
        Account account = AccountAgent.getAccount(cd, accountKey);
        if (account != null) {
            if (account.isTDAOrangeAccount() || account.isNgOmsAccount())
                return account;
        }
        return null;
    }

    /**
     * Only a confirm-dialog answer of 1 refuses the write; a missing file or any other answer
     * allows it.
     */
    public static boolean allowWrite(File newFile) {
        if (newFile.exists()) {
            int userAnswer = Dialogs.showConfirm(
                null,
                String.format(FILE_EXISTS_MESSAGE, newFile.getName()),
                Dialogs.CONFIRM_TITLE,
                0);
            // 1 is the "no" answer
            if (userAnswer == 1)
                return false;
        }
        return true;
    }

    public static String addSuffix(String filePath, String suffix) {
        int dotIndex = filePath.lastIndexOf('.');

        // The suffix goes before the last dot, e.g. "dump.x" with "_forex" gives "dump_forex.x".
        // The path must contain a dot, because lastIndexOf returns -1 and substring(0, -1) throws.
        return filePath.substring(0, dotIndex) + suffix + filePath.substring(dotIndex);
    }

    /**
     * A null result writes nothing. The path passes through SanitizeUtil before the existence
     * check and write.
     */
    public static void saveResult(MarginResult result, String filePath) {
        if (result == null)
            return;

        File newFile = new File(SanitizeUtil.ensureSafeFilePath(filePath).toString());
        if (allowWrite(newFile)) {
            Workbook marginResultWorkbook;

            // The workbook variant is chosen on every save, so changing the property takes effect
            // without a restart.
            if (shouldIncludeAdditionalInfos()) {
                marginResultWorkbook = ExcelUtil.populateOutputWorkbookWithAdditionInfos(
                    null, result);
            } else {
                marginResultWorkbook = ExcelUtil.populateOutputWorkbook(null, result);
            }

            ExcelUtil.writeFile(marginResultWorkbook, newFile);
        }
    }
}
