/*
 * Reads a prefixed tag from a Location: with a separator, the text after prefix plus separator in
 * the first matching tag; with a null separator, the prefix itself if it is present as a whole
 * tag; otherwise null.
 */
package io.pribevex.stthomas.nav.tags;

import io.pribevex.floorplan.Location;

public class Tag {
    private String tagPrefixSeparator_ = ":";
    private String tagPrefix_;

    protected Tag(String tagPrefix) {
        this.tagPrefix_ = tagPrefix;
    }

    public Tag(String tagPrefixSeparator, String tagPrefix) {
        this.tagPrefixSeparator_ = tagPrefixSeparator;
        this.tagPrefix_ = tagPrefix;
    }

    public String getTag(Location location) {
        String result = null;
        if (location.getTags() != null) {
            if (tagPrefixSeparator_ != null) {
                final String srch = tagPrefix_ + tagPrefixSeparator_;
                for (String tag : location.getTags()) {
                    if (tag.startsWith(srch)) {
                        // Example: prefix "alt", separator ":" and tag "alt:Main Hall" give "Main
                        // Hall".
                        return tag.substring(tagPrefix_.length() + tagPrefixSeparator_.length());
                    }
                }
            } else if (location.getTags().contains(tagPrefix_)) {
                result = tagPrefix_;
            }
        }
        return result;
    }
}
