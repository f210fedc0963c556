/*
 * Single-method formatter from Date to text; lambdas and method references can implement it.
 */
package com.fenvetro.tos.export;

import java.util.Date;

public interface DateStyleFormatter {
    String format(Date date);
}
