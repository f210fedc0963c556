/*
 * Blue link label that opens a stored address in the browser when clicked; the one-argument
 * constructor uses the address as the shown text too.
 */
package com.fenvetro.tos.ui.controls.link;

import com.fenvetro.tos.gui.util.Browser;

import org.jetbrains.annotations.Nullable;

public class URLLinkLabel extends BlueLinkLabel {
    protected String urlStr;

    public URLLinkLabel(String urlStr) {
        this(urlStr, urlStr);
    }

    public URLLinkLabel(String text, String urlStr) {
        super(text);
        this.urlStr = urlStr;
        addActionListener(e -> openURL());
    }

    public String getUrlStrForUnitTest() {
        return urlStr;
    }

    public void setUrl(String urlStr) {
        this.urlStr = urlStr;
    }

    protected void openURL() {
        Browser.openURL(urlStr);
    }

    @Nullable
    public static String verifyProtocol(@Nullable String url) {
        if (url == null) {
            return null;
        }
        int pos = url.indexOf("://");
        if (url.startsWith("https://")) {
            // protocol is set already
        } else if (pos == -1) { // protocol is missing
            url = "https://" + url;
        } else if (url.startsWith("http")) {
            // other http-like protocol is replaced with HTTPS
            url = "https" + url.substring(pos);
        }
        return url;
    }
}
