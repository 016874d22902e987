/*
 * Holds the shop data parsed from the server, and returns empty values instead of null for missing
 * parts.
 */
package app.shop.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** The material server's packs and their topics, as the shop JSON gives them. */
public class ShopData {
    public List<String> topics;
    public List<ListItem> items;

    public LinkedHashSet<String> getTopics() {
        // A new set on each call keeps the order, drops duplicates, and leaves topics untouched by
        // edits.
        return topics == null ? new LinkedHashSet<>() : new LinkedHashSet<>(topics);
    }

    public List<ListItem> getItems() {
        // Creates and keeps the list, so that callers can add to it and later calls return the
        // same list.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
