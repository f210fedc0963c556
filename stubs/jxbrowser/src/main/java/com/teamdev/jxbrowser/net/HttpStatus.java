// Stand-in for com.teamdev.jxbrowser.net.HttpStatus of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.net;

/**
 * The status of an HTTP response.
 */
public enum HttpStatus {
    OK
}
