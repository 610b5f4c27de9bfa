/*
 * Checks that every character of the delimiter string splits tokens and that nextToken,
 * next/currentToken and getAllTokens share one position, so getAllTokens returns only what is
 * left.
 */
package net.jalmetor.util;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class TokenizerTest {
    @Test
    public void eachCharacterIsADelimiterAndPositionIsShared() {
        Tokenizer tk = new Tokenizer("8080:80:http,8443", ",:");
        assertEquals("8080", tk.nextToken());
        assertTrue(tk.next());
        assertEquals("80", tk.currentToken());
        List<String> rest = tk.getAllTokens();
        assertEquals(List.of("http", "8443"), rest);
        assertFalse(tk.next());

        assertTrue(new Tokenizer("", ",").getAllTokens().isEmpty());
        // getAllTokens(true) yields an array, and the space after the semicolon does not reach the
        // second token.
        assertArrayEquals(new String[] { "windows", "u" }, new Tokenizer("windows; u", ";", false).getAllTokens(true));
    }
}
