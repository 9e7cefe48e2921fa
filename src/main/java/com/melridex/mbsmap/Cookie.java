/*
 * Splits one cookie string into name, value and extra parts, and toString joins back only
 * name=value.
 */
package com.melridex.mbsmap;

public final class Cookie {
    String extra;

    String name;

    String value;

    public Cookie() {
        extra = null;
        name = null;
        value = null;
    }

    /**
     * name is the text before the first '=', value runs from there to the first ';' or the end,
     * and extra runs from after the last '=' to the last ';', or to the end when that ';' comes
     * earlier. For "a=b; path=/x;" this gives name "a", value "b" and extra "/x"; with no '=' the
     * result is false and name is null.
     */
    public final boolean parse(String cookie) {
        boolean result;
        if(cookie == null) {
            result = false;
        } else {
            int pos = 0;
            int pos1 = cookie.indexOf('=');
            name = pos1 < 0 ? null : cookie.substring(0, pos1);
            if(name == null) {
                result = false;
            } else {
                pos = cookie.indexOf(';');
                if(pos < 0) {
                    pos = cookie.length();
                }
                value = cookie.substring(pos1 + 1, pos);
                if(value == null) {
                    result = false;
                } else {
                    pos1 = cookie.lastIndexOf('=') + 1;
                    pos = cookie.lastIndexOf(';');
                    if(pos < pos1) {
                        pos = cookie.length();
                    }
                    extra = cookie.substring(pos1, pos);
                    if(extra == null) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        return (new StringBuilder()).append(name).append("=").append(value).toString();
    }
}
