/*
 * Checks that getRootUrl keeps only the scheme, host and any explicit port, and drops the path and
 * query.
 */
package net.jalmetor.net;

import static org.junit.Assert.*;

import org.junit.Test;

public class UrlXTest {
    @Test
    public void rootUrlKeepsSchemeHostAndPort() {
        assertEquals("http://example.org:8080", new UrlX("http://example.org:8080/app/page?x=1").getRootUrl().toString());
        assertEquals("https://example.org", new UrlX("https://example.org/a").getRootUrl().toString());
    }
}
