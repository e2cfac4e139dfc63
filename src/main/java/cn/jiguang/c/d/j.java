/*
 * A Runnable that, when run, chooses one of several calls on its owning i instance from the stored
 * type and two runtime flags. The constructor captures the owner, context, action string, extras
 * bundle and type, and run() reads them on whatever thread executes it. A static initializer
 * builds a two-entry string table. run() uses that table only on its last branch, passing both
 * entries to cn.jiguang.d.d.i.
 */
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

final class j implements Runnable {
    /**
     * A two-entry table, filled once by the static initializer; run() reads its entries 0 and 1
     * only in its final branch.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table
    static {
        String[] table = new String[2];
        String encoded = "";
        int stage = -1;
        String[] result = table;
        int slot = 0;
        decode:
        while (true) {
            // Each pass of the outer loop turns one encoded string into one table entry. For
            // strings longer than one character, the first step is the end-of-string check below;
            // otherwise a character is transformed first.
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int skipXor;
            if (length <= 1) {
                pos = 0;
                skipXor = 0;
            } else {
                pos = 0;
                skipXor = 1;
            }
            while (true) {
                if (skipXor == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[pos];
                        int key;
                        // Each character is XORed with one of five keys chosen by its index modulo
                        // 5, so index 0 uses 47, index 1 uses 100, and index 5 wraps back to 47.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 47;
                                break;
                            case 1:
                                key = 100;
                                break;
                            case 2:
                                key = 114;
                                break;
                            case 3:
                                key = 18;
                                break;
                            default:
                                key = 84;
                                break;
                        }
                        buffer[pos] = (char) (key ^ c);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    skipXor = 1;
                    continue;
                }
                // Once every character has been transformed, the string is interned and stored.
                // Stage -1 fills slot 0, then switches to slot 1 and stage 0; stage 0 fills slot
                // 1, publishes the table to strings and leaves the loop.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            table[slot] = value;
                            strings = result;
                            break decode;
                        default:
                            table[slot] = value;
                            encoded = "";
                            slot = 1;
                            table = result;
                            stage = 0;
                            continue decode;
                    }
                }
                skipXor = 0;
            }
        }
    }

    public j(i owner, Context context, String action, Bundle extras,
            int type) {
        this.owner = owner;
        this.action = action;
        this.extras = extras;
        this.context = context;
        this.type = type;
    }

    private Context context;
    private String action;
    private Bundle extras;
    private int type;

    final i owner;

    /**
     * Branches are tried in order. Type 1 always goes straight to access$4500 without checking
     * either flag. Otherwise b.c() being true takes precedence over the owner's g_2, and only when
     * both are false is the current g_2 value appended to the second table string and logged.
     */
    public final void run() {
        if (this.type == 1) {
            i.access$4500(this.owner, this.action, this.extras);
        } else if (cn.jiguang.c.b.b.c()) {
            i.access$5800(this.owner, this.context, this.action, this.extras);
        } else if (this.owner.g_2) {
            // access$4500 runs first, and f.a().a(context) runs only after it returns.
            i.access$4500(this.owner, this.action, this.extras);
            f.a().a(this.context);
        } else {
            cn.jiguang.d.d.i(strings[0],
                    strings[1] + this.owner.g_2);
        }
    }
}
