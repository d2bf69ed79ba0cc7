/*
 * Base for the app's fragments: on attach it takes the graph from the application and lets each
 * subclass inject itself, which also fills the shared services declared here.
 */
package com.bratezo.android.journalApp.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bratezo.android.journalApp.JasApplication;
import com.bratezo.android.journalApp.di.components.JasAppComponent;
import com.bratezo.wol.client.android.error.ErrorManager;
import com.bratezo.wol.client.android.journalApp.theme.Theme;
import com.bratezo.wol.client.android.notification.NotificationCenter;
import com.bratezo.wol.client.android.settings.Settings;

import javax.inject.Inject;

public abstract class JournalFragment extends Fragment {

    @Inject
    protected NotificationCenter mNotificationCenter;
    @Inject
    protected Settings mSettings;
    @Inject
    protected Theme mTheme;
    @Inject
    protected ErrorManager mErrorManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection happens on attach, before onCreateView, so subclasses can already use their
        // services while building views.
        injectMembersWithoutViews(((JasApplication) context.getApplicationContext()).getComponent());
    }

    protected abstract void injectMembersWithoutViews(JasAppComponent jasAppComponent);

    protected View findView(int id) {
        // Only valid between onCreateView returning a view and that view being destroyed; outside
        // that getView is null and this throws.
        return getView().findViewById(id);
    }
}
