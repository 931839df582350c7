/*
 * Overrides a(a) of u_2. If the reader is an h, it hands the work to o(). Otherwise it reads the
 * reader's pending token code and rewrites it in place as a paired code. Any code outside the
 * three handled ones throws IllegalStateException, so callers must call this only while one of
 * those codes is pending. The error text is assembled from a string table that is decoded once, in
 * the static initializer, before the class is used.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u_2;

/**
 * Turns a pending property name token into the matching string value token, so the name can be read as a value.
 */
final class JsonTokenAdvancer extends u_2 {
    @Override
    public final void a(a reader) {
        if (reader instanceof h) {
            h jsonTreeReader = (h)reader;
            jsonTreeReader.o();
            return;
        }

        // The pending code is cached in the field i; 0 means nothing is cached yet, so the value
        // returned by i() is used instead.
        int p = reader.i;
        if (p == 0) {
            p = reader.i();
        }
        // Only the field is rewritten, with 13 becoming 9, 12 becoming 8 and 14 becoming 10. No
        // input is consumed.
        if (p == 13) {
            reader.i = 9;
        } else if (p == 12) {
            reader.i = 8;
        } else if (p == 14) {
            reader.i = 10;
        } else {
            // The message joins the table strings with four pieces of reader state: f(), j(), u()
            // and q().
            throw new IllegalStateException(strings[1] + reader.f() + strings[0] + reader.j() + strings[2] + reader.u() + strings[3] + reader.q());
        }
    }

    private static final String strings[];
    static {
        String[] encoded = { "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    // XORs each character with a five-byte key chosen by its position
    private static String decode(String value) {
        // Each char is XORed with a key picked by pos % 5. For example, position 6 uses the key
        // from case 1, which is 111. Running decode twice on the same text returns the input.
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[pos] = (char) (key ^ chars[pos]);
        }
        // Interning the result makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
