/*
 * The two outcomes of URL validation. UrlValidationInfo uses their names as default messages.
 */
package com.fenvetro.tos.newsfeed;

public enum UrlValidationStatus {
    OK,
    FAIL;
}
