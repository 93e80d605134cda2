/*
 * Holds one search hit: its kind, the underlying object and a display label, plus an optional
 * config item that the three-argument constructor leaves null and the setter can fill later.
 */
package io.pribevex.stthomas.search;

import io.pribevex.stthomas.config.Item;

public class SearchResult<T> {

    /**
     * Kinds of result; the searches shown here produce only EVENT and LOCATION.
     */
    public enum Type {
        EVENT,
        LOCATION,
        QUERY,
        CATEGORY,
        LOCATION_ID,
        ClosestSearch,
        SavedLocation,
        ExternalMap,
        SpecificLocation,
        RoomNumberSearch,
        CategoryLocationSearch,
        ListOfOptions
    }

    private String label_;
    private Type type_;
    private T value_;
    private Item configItem;

    public Item getConfigItem() {
        return configItem;
    }

    public void setConfigItem(Item configItem) {
        this.configItem = configItem;
    }

    public SearchResult(Type type, T v, String label, Item item) {
        this.type_ = type;
        this.value_ = v;
        this.label_ = label;
        this.configItem = item;
    }

    public SearchResult(Type type, T v, String label) {
        this.type_ = type;
        this.value_ = v;
        this.label_ = label;
    }

    public String getLabel() {
        return label_;
    }

    public T getValue() {
        return value_;
    }

    public Type getType() {
        return type_;
    }
}
