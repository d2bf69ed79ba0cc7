/*
 * Shows the current announcements as a dark panel of swipeable pages, one text page each. The list
 * is read from AnnouncementService once, when the view is built, so later downloads only appear
 * after the view is rebuilt. A host sets the height before the view is built and can ask during
 * use whether a page is being dragged.
 */
package com.bratezo.android.journalApp.fragment.announcement;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratezo.android.journalApp.base.JournalFragment;
import com.bratezo.android.journalApp.di.components.JasAppComponent;
import com.bratezo.wol.client.android.data.service.AnnouncementService;

import java.util.List;

import javax.inject.Inject;

/**
 * A pager of the actual announcements, one page each.
 */
public class AnnouncementFragment extends JournalFragment {

    @Inject
    protected AnnouncementService announcementService;

    /**
     * Read only in onCreateView, so a change after the view exists has no effect until the view is
     * rebuilt.
     */
    private int height;
    /**
     * Written by the pager's scroll listener; stays false until the view is built.
     */
    private boolean swiping;

    @Override
    protected void injectMembersWithoutViews(JasAppComponent jasAppComponent) {
        jasAppComponent.inject(this);
    }

    /**
     * Sets the panel's height in pixels; without it the panel is 120 dp high.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * True while a page is being dragged.
     */
    public boolean isSwiping() {
        return swiping;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> announcements = announcementService.getActualAnnouncements();
        ViewPager pager = new ViewPager(inflater.getContext());
        // Example: at display density 2, 120 dp gives 240 pixels; a height of zero or less falls
        // back to this.
        int panelHeight = height > 0 ? height : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
            getResources().getDisplayMetrics());
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
        pager.setBackgroundColor(Color.argb(0xcc, 0, 0, 0));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // With no current announcements the pager has no pages but still takes its full
                // height.
                return announcements.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is the TextView itself, so the key returned by instantiateItem is the
                // view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup pagerView, int position) {
                TextView page = new TextView(pagerView.getContext());
                page.setText(announcements.get(position));
                page.setTextColor(Color.WHITE);
                // Padding is in raw pixels, not dp.
                page.setPadding(32, 32, 32, 32);
                pagerView.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup pagerView, int position, Object object) {
                pagerView.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Settling and idle both count as not swiping; only a finger drag sets it.
                swiping = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        return pager;
    }
}
