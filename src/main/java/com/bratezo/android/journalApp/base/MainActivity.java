/*
 * Hosts the home screen and, on first creation, queues the download of every society document.
 * navigateToSocietyFeed swaps in one feed's item list, and back returns to the previous fragment.
 */
package com.bratezo.android.journalApp.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bratezo.android.journalApp.JasApplication;
import com.bratezo.android.journalApp.components.SocietyHomeFragment;
import com.bratezo.android.journalApp.fragment.feed.FeedFragment;
import com.bratezo.wol.client.android.data.manager.ImportManager;
import com.bratezo.wol.client.android.domain.entity.FeedMO;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the system restores the fragment itself, so adding another would stack a
        // duplicate; the downloads are not repeated then either.
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, new SocietyHomeFragment())
            .commit();

        // The four updates queue on one worker thread and run one after another in this order.
        ImportManager importManager = ((JasApplication) getApplication()).getComponent().importManager();
        importManager.updateHomePageFeed();
        importManager.updateAnnouncementFeed();
        importManager.updateDynamicThemeFeed();
        importManager.updateJournalList();
    }

    public void navigateToSocietyFeed(FeedMO feed) {
        getSupportFragmentManager().beginTransaction()
            .replace(android.R.id.content, FeedFragment.newInstance(feed.getUid()))
            .addToBackStack(null)
            .commit();
    }
}
