package com.fenvetro.tos.data.risks.expiration;

/**
 * Kind of the expiration risk report that {@link ExpirationReportParameters} asks the server for.
 * The client only carries the value it is handed; it names no kind itself.
 */
public enum ReportType {
}
