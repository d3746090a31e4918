/*
 * Replaces each known bracketed emoticon code in a string with one fixed placeholder tag, so the
 * text reads without the raw codes.
 */
package com.hyphenate.easeui.utils;

import android.util.Log;

import java.util.ArrayList;

public class ImojiUtils {

    /**
     * Codes are replaced in this list order by plain substring matching, not by a pattern.
     */
    private static ArrayList<String> imojis = new ArrayList<>();

    static {
        imojis.add("[):]");
        imojis.add("[:D]");
        imojis.add("[;)]");
        imojis.add("[:-o]");
        imojis.add("[:p]");
        imojis.add("[(H)]");
        imojis.add("[:@]");
        imojis.add("[:s]");
        imojis.add("[:$]");
        imojis.add("[:(]");
        imojis.add("[:'(]");
        imojis.add("[:|]");
        imojis.add("[(a)]");
        imojis.add("[8o|]");
        imojis.add("[8-|]");
        imojis.add("[+o(]");
        imojis.add("[<o)]");
        imojis.add("[|-)]");
        imojis.add("[*-)]");
        imojis.add("[:-#]");
        imojis.add("[:-*]");
        imojis.add("[^o)]");
        imojis.add("[8-)]");
        imojis.add("[(|)]");
        imojis.add("[(u)]");
        imojis.add("[(S)]");
        imojis.add("[(*)]");
        imojis.add("[(#)]");
        imojis.add("[(R)]");
        imojis.add("[({)]");
        imojis.add("[(})]");
        imojis.add("[(k)]");
        imojis.add("[(F)]");
        imojis.add("[(W)]");
        imojis.add("[(D)]");
    }

    public static String replaceImoji(String input) {

        // A null input gives an empty string rather than null.
        if (input == null)
            return "";

        Log.i("replaceImoji", "length:" + imojis.size());
        for (String s : imojis) {
            // String.replace swaps every occurrence, so "hi[:D][:D]" becomes "hi" followed by two
            // placeholders. Text without any codes comes back unchanged.
            input = input.replace(s, "[表情]");
        }
        return input;
    }
}
