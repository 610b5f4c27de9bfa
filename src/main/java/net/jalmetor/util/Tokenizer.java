package net.jalmetor.util;

import java.util.List;
import java.util.StringTokenizer;

import net.jalmetor.collections.ListX;

/**
 * Splits text on delimiter characters: each character of delimiterChars is a delimiter, so ",:"
 * splits on comma or colon. next(), currentToken(), nextToken() and getAllTokens() share one
 * position.
 */
public class Tokenizer {
    private final StringTokenizer tokenizer_;
    private String currentToken_;

    public Tokenizer(String text, String delimiterChars) {
        this(text, delimiterChars, false);
    }

    /**
     * returnDelimiters hands each delimiter back as a token of its own.
     */
    public Tokenizer(String text, String delimiterChars, boolean returnDelimiters) {
        tokenizer_ = new StringTokenizer(text, delimiterChars, returnDelimiters);
    }

    /**
     * Moves to the next token; false when there is none.
     */
    public boolean next() {
        if (tokenizer_.hasMoreTokens()) {
            currentToken_ = tokenizer_.nextToken();
            return true;
        }
        currentToken_ = null;
        return false;
    }

    public String currentToken() {
        return currentToken_;
    }

    /**
     * Moves to the next token and returns it; throws when there is none.
     */
    public String nextToken() {
        if (!next()) {
            throw new RuntimeException("no more tokens");
        }
        return currentToken_;
    }

    /**
     * The remaining tokens.
     */
    public List<String> getAllTokens() {
        List<String> tokens = ListX.create();
        while (next()) {
            tokens.add(currentToken_);
        }
        return tokens;
    }

    public String[] getAllTokens(boolean trim) {
        List<String> tokens = getAllTokens();
        String[] result = new String[tokens.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = trim ? tokens.get(i).trim() : tokens.get(i);
        }
        return result;
    }
}
