/*
 * Finds a value among the string tags of a Location, an Edge or a plain list by matching a
 * configured prefix. With a separator set, the first tag that starts with prefix plus separator
 * yields the text after them; with a null separator, only an exact match counts and yields the
 * prefix itself. Null tags or no match give null.
 */
package io.pribevex.floorplan.tags;

import io.pribevex.floorplan.Edge;
import io.pribevex.floorplan.Location;

import java.util.List;

/**
 * Base class for tag extraction from node and Edge tags
 */
public class Tag {

    private String tagPrefixSeparator_=":";
    private String tagPrefix_;

    protected Tag(String tagPrefix) {
        tagPrefix_ = tagPrefix;
    }

    public Tag(String tagPrefixSeparator, String tagPrefix) {
        tagPrefixSeparator_ = tagPrefixSeparator;
        tagPrefix_ = tagPrefix;
    }

    public String getTag(Location l) {
        return getTag(l.getTags());
    }

    public String getTag(Edge e) {
        return getTag(e.getTags());
    }

    public String getTag(List<String> tags) {
        String found = null;
        if (tags != null) {
            if (tagPrefixSeparator_ != null) {
                String srch = tagPrefix_ + tagPrefixSeparator_;
                for (String tag : tags) {
                    if (tag.startsWith(srch)) {
                        // For prefix "desc" and separator ":", the tag "desc:Turn left" yields
                        // "Turn left", and a bare "desc" tag does not match.
                        found = tag.substring(tagPrefix_.length() + tagPrefixSeparator_.length());
                        break;
                    }
                }
            } else {
                if (tags.contains(tagPrefix_)) {
                    found = tagPrefix_;
                }
            }
        }
        return found;
    }

}
