// Stand-in for the TDA margin service library's spreadsheet export (util.ExcelUtil), which no registry serves.
package util;

import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.Position;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.domain.Strategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Writes a margin result to a spreadsheet: the current and projected balances side by side and the
 * strategies matched in each; the fuller variant adds the current account's positions and open
 * orders.
 */
public class ExcelUtil {

    private static final String BALANCES_SHEET = "Balances";
    private static final String STRATEGIES_SHEET = "Strategies";
    private static final String POSITIONS_SHEET = "Positions";
    private static final String ORDERS_SHEET = "Open orders";

    private ExcelUtil() {}

    /**
     * Fills the balances and strategies sheets into the given workbook, or into a new one when it
     * is null.
     */
    public static Workbook populateOutputWorkbook(Workbook workbook, MarginResult result) {
        Workbook wb = workbook != null ? workbook : new HSSFWorkbook();
        fillBalances(wb.createSheet(BALANCES_SHEET), result);
        fillStrategies(wb.createSheet(STRATEGIES_SHEET), result);
        return wb;
    }

    /**
     * Like {@link #populateOutputWorkbook}, plus the positions and open orders of the current
     * account.
     */
    public static Workbook populateOutputWorkbookWithAdditionInfos(Workbook workbook, MarginResult result) {
        Workbook wb = populateOutputWorkbook(workbook, result);
        Account account = result.getCurrentAccount();
        fillPositions(wb.createSheet(POSITIONS_SHEET), account != null ? account.getPositions() : List.of());
        fillOrders(wb.createSheet(ORDERS_SHEET), account != null ? account.getOpenOrders() : List.of());
        return wb;
    }

    /**
     * Writes the workbook to the file, replacing it.
     */
    public static void writeFile(Workbook workbook, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void fillBalances(Sheet sheet, MarginResult result) {
        AccountBalance current = balanceOf(result.getCurrentAccount());
        AccountBalance projected = balanceOf(result.getProjectedAccount());
        addRow(sheet, "", "Current", "Projected");
        for (Method getter : balanceGetters()) {
            Row row = sheet.createRow(sheet.getLastRowNum() + 1);
            row.createCell(0).setCellValue(getter.getName().substring(3));
            if (current != null)
                row.createCell(1).setCellValue(invoke(getter, current));
            if (projected != null)
                row.createCell(2).setCellValue(invoke(getter, projected));
        }
    }

    private static void fillStrategies(Sheet sheet, MarginResult result) {
        addRow(sheet, "", "Strategy", "Reg T requirement", "Maintenance requirement", "Cash requirement");
        addStrategies(sheet, "Current", result.getCurrentMatches());
        addStrategies(sheet, "Projected", result.getProjectedMatches());
    }

    private static void addStrategies(Sheet sheet, String label, Collection<Strategy> strategies) {
        if (strategies == null)
            return;
        for (Strategy strategy : strategies) {
            Row row = sheet.createRow(sheet.getLastRowNum() + 1);
            row.createCell(0).setCellValue(label);
            row.createCell(1).setCellValue(String.valueOf(strategy));
            row.createCell(2).setCellValue(strategy.getRegTRequirementAmount());
            row.createCell(3).setCellValue(strategy.getMaintRequirementAmount());
            row.createCell(4).setCellValue(strategy.getCashRequirementAmount());
        }
    }

    private static void fillPositions(Sheet sheet, List<Position> positions) {
        addRow(sheet, "Symbol", "Long/Short", "Quantity", "Long market value", "Short market value");
        for (Position position : positions) {
            Security security = position.getSecurity();
            Row row = sheet.createRow(sheet.getLastRowNum() + 1);
            row.createCell(0).setCellValue(security != null ? security.getSymbol() : "");
            row.createCell(1).setCellValue(String.valueOf(position.getLongShortIndicator()));
            row.createCell(2).setCellValue(position.getSecurityQuantity());
            row.createCell(3).setCellValue(position.getLongMarketValue());
            row.createCell(4).setCellValue(position.getShortMarketValue());
        }
    }

    private static void fillOrders(Sheet sheet, List<Order> orders) {
        addRow(sheet, "Order");
        for (Order order : orders)
            addRow(sheet, String.valueOf(order));
    }

    private static void addRow(Sheet sheet, String... values) {
        // The first row of an empty sheet goes to index 0.
        Row row = sheet.createRow(sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1);
        for (int i = 0; i < values.length; i++)
            row.createCell(i).setCellValue(values[i]);
    }

    private static AccountBalance balanceOf(Account account) {
        return account != null ? account.getAccountBalance() : null;
    }

    /**
     * The balance's public numeric getters, by name.
     */
    private static List<Method> balanceGetters() {
        return Arrays.stream(AccountBalance.class.getMethods())
            .filter(m -> m.getName().startsWith("get") && m.getParameterCount() == 0
                && m.getReturnType() == double.class && !Modifier.isStatic(m.getModifiers()))
            .sorted(Comparator.comparing(Method::getName))
            .collect(Collectors.toList());
    }

    private static double invoke(Method getter, AccountBalance balance) {
        try {
            return (double) getter.invoke(balance);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}
