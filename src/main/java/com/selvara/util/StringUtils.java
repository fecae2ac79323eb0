package com.selvara.util;

import java.util.regex.Pattern;

public final class StringUtils {

    private static final Pattern HTTP_URL =
            Pattern.compile("^https?://[\\w.-]+(:\\d+)?(/\\S*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * True for an http or https URL with a host.
     */
    public static boolean isHttpUrl(String url) {
        return url != null && HTTP_URL.matcher(url.trim()).matches();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Converts full-width ASCII forms (U+FF01..U+FF5E) and the ideographic space to their
     * half-width counterparts; other characters are kept.
     */
    public static String fullWidthToHalfWidth(String input) {
        if (input == null) {
            return null;
        }
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == '\u3000') {
                chars[i] = ' ';
            } else if (c >= '\uFF01' && c <= '\uFF5E') {
                chars[i] = (char) (c - 0xFEE0);
            }
        }
        return new String(chars);
    }
}
