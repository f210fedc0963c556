package com.fenvetro.tos.export.targets.print;

/**
 * Base interface for table and text records.
 */
interface Record {
}
