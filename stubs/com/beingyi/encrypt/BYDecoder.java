// Stand-in for the string-protection runtime, whose strings stay hidden: it decodes nothing.
package com.beingyi.encrypt;

public class BYDecoder {

    /** Hands back str unchanged. */
    public static String decode(String str, String key) {
        return str;
    }
}
