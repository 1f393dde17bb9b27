/*
 * Static helpers: an MD5 hex digest of text, and input filters for edit texts. setInputFilters
 * replaces whatever filters the view already had with a length filter, then adds a
 * character-dropping filter only when at least one flag is on.
 */
package com.dalritec.core.base;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Input limits for edit texts, and the text hash the app builds short codes from.
 */
public final class NUtils {
    private NUtils() {
    }

    /** MD5 of the UTF-8 text, as 32 lowercase hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Formatter prints a negative byte as its unsigned value, so every byte gives exactly
            // two digits: 16 bytes make 32 characters.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so failure is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        setInputFilters(editText, maxLength, false, false, false);
    }

    /** At most maxLength characters; optionally no spaces, no line breaks, no emoji. */
    public static void setInputFilters(EditText editText, int maxLength, final boolean noSpace,
                                       final boolean noNewLine, final boolean noEmoji) {
        List<InputFilter> filters = new ArrayList<>();
        // The framework runs filters in order, so the length cut comes first. With maxLength 5,
        // pasting "a b c d" into an empty field with noSpace keeps "a b c", then the spaces go,
        // leaving "abc".
        filters.add(new InputFilter.LengthFilter(maxLength));
        if (noSpace || noNewLine || noEmoji) {
            filters.add(new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    StringBuilder kept = new StringBuilder();
                    boolean changed = false;
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        // Any surrogate is dropped, so both halves of every supplementary
                        // character go, along with BMP characters of category So.
                        boolean drop = (noSpace && c == ' ') || (noNewLine && (c == '\n' || c == '\r'))
                                || (noEmoji && (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL));
                        if (drop) changed = true; else kept.append(c);
                    }
                    // Returning null tells the framework to take the source as typed; a new string
                    // is built only when something was dropped.
                    return changed ? kept.toString() : null;
                }
            });
        }
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }
}
