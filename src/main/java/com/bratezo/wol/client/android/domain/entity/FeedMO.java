/*
 * One feed from the home document: its uid, its title and its parsed items. The list passed in is
 * kept as it is, not copied, so FeedFragment copies it before sorting.
 */
package com.bratezo.wol.client.android.domain.entity;

import java.util.List;

public class FeedMO {

    private final String uid;
    private final String title;
    private final List<FeedItemMO> items;

    public FeedMO(String uid, String title, List<FeedItemMO> items) {
        this.uid = uid;
        this.title = title;
        this.items = items;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public List<FeedItemMO> getItems() {
        return items;
    }
}
