/*
 * Export column contract: header name plus a formatted value per row.
 */
package com.fenvetro.tos.data.forex.reports.export;

public interface ForexExportEntity<T> {
    public String getName();
    public String getFormattedValue(T data);
}
