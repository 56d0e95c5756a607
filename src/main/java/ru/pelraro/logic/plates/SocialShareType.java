/*
 * Matches a plate's label to a network constant and its app package; an unmatched or null label
 * gives OTHER, whose package is null.
 */
package ru.pelraro.logic.plates;

import java.util.Locale;

/**
 * The social network a share plate offers, by the plate's label, with the package of its app.
 * Another label shares through any app.
 */
public enum SocialShareType {
    FACEBOOK("com.facebook.katana"),
    TWITTER("com.twitter.android"),
    WHATSAPP("com.whatsapp"),
    OTHER(null);

    private final String pkg;

    SocialShareType(String pkg) {
        this.pkg = pkg;
    }

    public String getPkg() {
        return pkg;
    }

    public static SocialShareType create(String label) {
        for (SocialShareType type : values()) {
            // English upper-casing makes "whatsapp" match WHATSAPP under any device locale, and a
            // null label compares against null and never matches a name.
            if (type.name().equals(label == null ? null : label.toUpperCase(Locale.ENGLISH))) {
                return type;
            }
        }
        return OTHER;
    }
}
