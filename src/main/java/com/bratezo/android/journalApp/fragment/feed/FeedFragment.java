/*
 * Lists the items of the feed whose uid was passed to newInstance, one row per item, with the
 * publication date under the title when there is one. Feeds come from HomePageService's cache, so
 * the rows reflect the last parsed documents.
 */
package com.bratezo.android.journalApp.fragment.feed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bratezo.android.journalApp.base.JournalFragment;
import com.bratezo.android.journalApp.di.components.JasAppComponent;
import com.bratezo.wol.client.android.data.service.HomePageService;
import com.bratezo.wol.client.android.domain.entity.FeedItemMO;
import com.bratezo.wol.client.android.domain.entity.FeedMO;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * The items of one feed, newest first; an item without a date counts as now.
 */
public class FeedFragment extends JournalFragment {

    @Inject
    protected HomePageService homePageService;

    public static FeedFragment newInstance(String uid) {
        Bundle arguments = new Bundle();
        // Kept in the arguments so the uid survives the system recreating the fragment.
        arguments.putString("uid", uid);
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void injectMembersWithoutViews(JasAppComponent jasAppComponent) {
        jasAppComponent.inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> rows = new ArrayList<>();
        for (FeedMO feed : homePageService.getFeeds()) {
            // Every feed with a matching uid adds its rows, in home-document order; no match
            // leaves the list empty.
            if (!feed.getUid().equals(getArguments().getString("uid"))) {
                continue;
            }
            // Sorted on a copy, so the service's cached list keeps its parse order.
            List<FeedItemMO> items = new ArrayList<>(feed.getItems());
            Date now = new Date();
            // Descending by date; a dateless item uses this single timestamp, so it sorts above
            // anything already published, and dateless items keep their relative order because the
            // sort is stable.
            Collections.sort(items, (o1, o2) -> (o2.getPubDate() != null ? o2.getPubDate() : now)
                .compareTo(o1.getPubDate() != null ? o1.getPubDate() : now));
            for (FeedItemMO item : items) {
                rows.add(item.getPubDate() != null
                    ? item.getTitle() + "\n" + DateFormat.getDateInstance().format(item.getPubDate())
                    : item.getTitle());
            }
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        return list;
    }
}
