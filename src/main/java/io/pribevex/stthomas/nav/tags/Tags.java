/*
 * Shared Tag instances; the null-separator ones act as flags, matched when the exact prefix
 * appears as a tag, while the alt tag uses the default ":" separator.
 */
package io.pribevex.stthomas.nav.tags;

/**
 * Commonly used tag references.
 */
public class Tags {

    public static Tag getTag(String sep, String prefix) {
        return new Tag(sep, prefix);
    }

    public static Tag getTag(String prefix) {
        return new Tag(prefix);
    }

    public static Tag DIRECTIONS_ALTERNATE_TITLE_TAG = Tags.getTag("alt");
    public static Tag DIRECTIONS_HIDE_PHOTO_INBOUND_TAG = Tags.getTag(null, "no-photo-inbound");
    public static Tag HIDDEN_IN_SEARCH_TAG = getTag(null, "hidden");
}
