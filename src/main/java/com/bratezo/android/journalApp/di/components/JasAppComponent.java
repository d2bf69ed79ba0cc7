/*
 * The Dagger graph for the app: one instance of each @Singleton class per component, and the
 * component lives as long as the application.
 */
package com.bratezo.android.journalApp.di.components;

import com.bratezo.android.journalApp.components.SocietyHomeFragment;
import com.bratezo.android.journalApp.di.modules.JasAppModule;
import com.bratezo.android.journalApp.fragment.announcement.AnnouncementFragment;
import com.bratezo.android.journalApp.fragment.feed.FeedFragment;
import com.bratezo.wol.client.android.data.manager.ImportManager;
import com.bratezo.wol.client.android.notification.NotificationCenter;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = JasAppModule.class)
public interface JasAppComponent {

    /**
     * Each JournalFragment subclass needs its own overload because it calls inject(this) with its
     * own type; the overload also fills the base class's fields.
     */
    void inject(SocietyHomeFragment fragment);

    void inject(AnnouncementFragment fragment);

    void inject(FeedFragment fragment);

    ImportManager importManager();

    NotificationCenter notificationCenter();
}
