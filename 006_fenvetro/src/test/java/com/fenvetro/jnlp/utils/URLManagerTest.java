/*
 * Checks that getURL on a list whose entries have no numeric port throws MalformedURLException,
 * and that it does so within ten seconds rather than blocking.
 */
package com.fenvetro.jnlp.utils;

import com.fenvetro.jnlp.settings.UIModule;

import java.net.MalformedURLException;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class URLManagerTest {

    @Test
    void serverListWithoutUsableEntryFailsInsteadOfHanging() {
        URLManager manager = new URLManager("host1:port,host2:port", null, UIModule.USERGUI, "wl");
        assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertThrows(MalformedURLException.class, () -> manager.getURL("/p")));
    }
}
