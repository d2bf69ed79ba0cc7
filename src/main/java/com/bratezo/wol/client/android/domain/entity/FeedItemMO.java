/*
 * Holds one parsed RSS item; each of the three values is null when the item lacked that element.
 */
package com.bratezo.wol.client.android.domain.entity;

import java.util.Date;

public class FeedItemMO {

    private final String title;
    private final String descr;
    private final Date pubDate;

    public FeedItemMO(String title, String descr, Date pubDate) {
        this.title = title;
        this.descr = descr;
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return title;
    }

    public String getDescr() {
        return descr;
    }

    public Date getPubDate() {
        return pubDate;
    }
}
