/*
 * Builds the society home screen from the home-page feeds, theme and settings. On phones, and on
 * tablets in portrait, it shows background images, one button per feed that has items, and the
 * title and description of the newest item of the first such feed. On tablets in landscape, a web
 * view renders the same data through an HTML template instead. Notification processors subscribed
 * in onViewCreated and removed in onDestroyView rebuild feeds, images, colors, font size and the
 * announcements child fragment when imports or settings change. Pull-to-refresh starts the
 * imports, and the home-feed success, not-modified and error notifications stop the spinner.
 */
package com.bratezo.android.journalApp.components;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratezo.android.journalApp.R;
import com.bratezo.android.journalApp.base.JournalFragment;
import com.bratezo.android.journalApp.base.MainActivity;
import com.bratezo.android.journalApp.controller.ImageLoaderHelper;
import com.bratezo.android.journalApp.controller.WebController;
import com.bratezo.android.journalApp.di.components.JasAppComponent;
import com.bratezo.android.journalApp.fragment.announcement.AnnouncementFragment;
import com.bratezo.android.journalApp.html.Template;
import com.bratezo.android.journalApp.html.Templates;
import com.bratezo.android.journalApp.utils.DeviceUtils;
import com.bratezo.android.journalApp.utils.SwipeRefreshLayoutUtils;
import com.bratezo.wol.client.android.data.dao.JournalDao;
import com.bratezo.wol.client.android.data.manager.ImportManager;
import com.bratezo.wol.client.android.data.service.AnnouncementService;
import com.bratezo.wol.client.android.data.service.HomePageService;
import com.bratezo.wol.client.android.data.utils.GANHelper;
import com.bratezo.wol.client.android.domain.Utils;
import com.bratezo.wol.client.android.domain.entity.FeedItemMO;
import com.bratezo.wol.client.android.domain.entity.FeedMO;
import com.bratezo.wol.client.android.domain.utils.TextUtils;
import com.bratezo.wol.client.android.error.AppErrorCode;
import com.bratezo.wol.client.android.journalApp.theme.ColorUtils;
import com.bratezo.wol.client.android.journalApp.theme.ViewStyleUtils;
import com.bratezo.wol.client.android.log.Logger;
import com.bratezo.wol.client.android.notification.EventList;
import com.bratezo.wol.client.android.notification.NotificationProcessor;
import com.bratezo.wol.client.android.notification.ParamsReader;
import com.bratezo.wol.client.android.utils.NetUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Shared state: feedToShow is chosen in updateFeedsInfo and read by the description and landscape
 * code. frg tracks the single announcement child fragment. defDescrPortraitColor is written by
 * updateColors and read when the landscape page is rendered.
 */
public class SocietyHomeFragment extends JournalFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag used by the announcements processor's debug output.
     */
    public static final String TAG = SocietyHomeFragment.class.getSimpleName() + ".life";

    /**
     * The injected services are set when injectMembersWithoutViews calls
     * jasAppComponent.inject(this); they are null before that.
     */
    @Inject
    protected JournalDao journalDao;
    @Inject
    protected ImageLoaderHelper imageLoader;
    @Inject
    protected AnnouncementService announcementService;
    @Inject
    protected ImportManager importManager;
    @Inject
    protected HomePageService mHomePageService;
    @Inject
    protected WebController webController;

    private ImageView coverImgView;
    private ImageView bgrImgView;
    private ImageView bgrImgViewLandscape;
    private View rootView;

    private SwipeRefreshLayout swipeLayout;
    private ScrollView societyScrollView;

    private TextView descriptionTextView;
    private TextView titleTextView;

    /**
     * COLOR_LIGHT is the root background under a dark theme. The two half-transparent colors are
     * button border colors, white for dark themes and black otherwise.
     */
    private static final int COLOR_LIGHT = ColorUtils.parseHexColor("#f5f5f5");
    private static final int COLOR_HALF_TRANSPARENT_WHITE = ColorUtils.parseHexColor("#80ffffff");
    private static final int COLOR_HALF_TRANSPARENT_BLACK = ColorUtils.parseHexColor("#80000000");


    private LinearLayout societyCoverAndButtonsLayout;
    private LinearLayout societyAboutLayout;
    private LinearLayout journalNewsButtonsContainer;
    private LinearLayout phoneButtonsContainer;

    /**
     * Set in onCreateView, before any other method reads it. It picks the phone or tablet branch
     * in nearly every method below.
     */
    private boolean isPhone;
    /**
     * The announcement child fragment currently added, or null when none is shown. The show and
     * remove helpers test it so a fragment is never added twice or removed twice.
     */
    private AnnouncementFragment frg;
    /**
     * First feed with at least one item, recomputed on each updateFeedsInfo call. Null when every
     * feed is empty, which hides the title and description.
     */
    private FeedMO feedToShow = null;
    /**
     * Passed to Fragment.instantiate as the announcement fragment's arguments bundle, so that
     * fragment receives whatever was saved here, possibly null.
     */
    private Bundle savedInstanceState;
    /**
     * Assigned only on tablets. It stays null on phones, which updateLandscapeWebView checks for.
     */
    private CustomWebView landscapeBrowser;
    /**
     * White until updateColors first runs; afterwards black for dark themes and white otherwise.
     */
    private int defDescrPortraitColor = Color.WHITE;

    private long descriptionScrollPosition = 0;

    @Override
    protected void injectMembersWithoutViews(JasAppComponent jasAppComponent) {
        jasAppComponent.inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the container only supplies layout params; the fragment manager
        // attaches the view itself.
        rootView = inflater.inflate(R.layout.society_home, container, false);

        // Computed here because onViewCreated and every update method branch on it.
        isPhone = DeviceUtils.isPhone(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);
        // The lambda reports whether the visible content can still scroll up. While it returns
        // true, a downward pull scrolls the content instead of starting a refresh.
        SwipeRefreshLayoutUtils.initSwipeRefreshLayout(swipeLayout, this, (swipeRefreshLayout, target) -> {
            if (isPhone || DeviceUtils.isPortrait(getContext())) {
                // Portrait layouts use the scroll view, or an announcement panel in the middle of
                // its own swipe.
                return societyScrollView.canScrollVertically(-1) || frg != null && frg.isSwiping();
            } else {
                // Tablet landscape uses the web view's scroll or the description block's reported
                // scroll position.
                return landscapeBrowser.getScrollY() > 0 || descriptionScrollPosition > 0;
            }
        });

        bgrImgView = rootView.findViewById(R.id.society_picture);
        bgrImgViewLandscape = rootView.findViewById(R.id.society_picture_landscape);
        coverImgView = rootView.findViewById(R.id.society_cover);
        titleTextView = rootView.findViewById(R.id.society_title);
        Utils.scaleViewTextToDefaultSize(titleTextView);
        descriptionTextView = rootView.findViewById(R.id.society_description);
        Utils.scaleViewTextToDefaultSize(descriptionTextView);

        societyScrollView = rootView.findViewById(R.id.society_scroll);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) societyScrollView.getLayoutParams();
        Bundle arguments = getArguments();
        // getInt returns 0 for a missing key, so a missing arguments bundle and a missing
        // "marginBottom" both give no bottom margin.
        int marginBottom = arguments != null ? arguments.getInt("marginBottom") : 0;
        marginLayoutParams.setMargins(0, 0, 0, marginBottom);
        societyScrollView.setLayoutParams(marginLayoutParams);

        societyCoverAndButtonsLayout = rootView.findViewById(R.id.society_cover_and_buttons);
        journalNewsButtonsContainer = rootView.findViewById(R.id.society_buttons_container);

        phoneButtonsContainer = rootView.findViewById(R.id.phone_buttons_container);
        societyAboutLayout = rootView.findViewById(R.id.society_about_layout);

        // Kept hidden until updateDescription finds a feed item to show.
        titleTextView.setVisibility(View.GONE);
        descriptionTextView.setVisibility(View.GONE);

        // Order matters: updateFeedsInfo creates the buttons that its final updateColors call
        // styles, and updateFontSize then overrides the title and description sizes.
        updateImages();
        updateFeedsInfo();
        updateFontSize();

        FragmentActivity activity = getActivity();
        // Everything below needs a live activity, including the notification subscriptions.
        if (activity == null) {
            return;
        }

        // The layout starts in its portrait arrangement. In any other orientation,
        // onConfigurationChanged applies the same view changes a rotation would.
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            onConfigurationChanged(activity.getResources().getConfiguration());
        }

        // Stored before getAnnouncementFragment runs just below, which reads it.
        this.savedInstanceState = savedInstanceState;

        // Portrait with pending announcements gets a fresh child fragment in announcement_frame.
        // commitAllowingStateLoss avoids an exception if the state has already been saved.
        if (announcementService.getActualAnnouncementsCount() > 0 && DeviceUtils.isPortrait(activity)) {
            frg = getAnnouncementFragment();

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.announcement_frame, frg);
            ft.show(frg);
            ft.commitAllowingStateLoss();
        } else {
            // Otherwise any fragment the child manager restored into that frame is adopted and
            // then removed, so landscape or a zero count shows no panel.
            frg = (AnnouncementFragment) getChildFragmentManager().findFragmentById(R.id.announcement_frame);
            removeAnnouncementsFragment();
        }

        // Tablets build the web view in both orientations so it is ready when the device rotates
        // to landscape.
        if (!isPhone) {
            if (DeviceUtils.isLandscape(activity)) {
                findView(R.id.society_home_base).setVisibility(View.GONE);
                findView(R.id.society_landscape_view).setVisibility(View.VISIBLE);
            }

            landscapeBrowser = (CustomWebView) findView(R.id.landscape_webview);
            landscapeBrowser.setBackgroundColor(Color.TRANSPARENT);
            landscapeBrowser.getSettings().setDomStorageEnabled(true);
            // Both overloads return true, so the web view never loads a clicked URL itself; every
            // navigation goes through processUrlLoading.
            landscapeBrowser.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    processUrlLoading(url);
                    return true;
                }

                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    processUrlLoading(request.getUrl().toString());
                    return true;
                }

                private void processUrlLoading(String url) {
                    String prefix = "descriptionscroll://";
                    if (url.startsWith(prefix)) {
                        try {
                            descriptionScrollPosition = Long.valueOf(url.replace(prefix, ""));
                        } catch (NumberFormatException e) {
                            // skip
                        }
                        return;
                    }

                    // The "http" prefix check covers both http and https schemes.
                    if (Uri.parse(url).getScheme().startsWith("http")) {
                        webController.openUrlInternal(url);
                        return;
                    }

                    // N is matched against the 1-based position of each feed with items, as the
                    // page numbers its buttons. The comparison ignores case, so a lower-cased
                    // scheme still matches.
                    int i = 1;
                    // Empty feeds are skipped without advancing i, which keeps the numbering
                    // identical to feedPos in updateLandscapeWebView.
                    for (FeedMO feed : mHomePageService.getFeeds()) {
                        if (feed.getItems().isEmpty()) {
                            continue;
                        }
                        // Example: with feeds A (empty), B and C, B answers to rssFeed1 and C to
                        // rssFeed2.
                        String feedUrl = String.format(Locale.US, "buttonAction://rssFeed%d", i++);
                        if (feedUrl.equalsIgnoreCase(url)) {
                            ((MainActivity) activity).navigateToSocietyFeed(feed);
                        }
                    }
                }
            });

            // Initial render. Later renders follow feed updates, theme changes and updateFeedsInfo
            // calls.
            updateLandscapeWebView();
        }

        // Each processor subscribed here is unsubscribed in onDestroyView. The not-modified and
        // error events share one processor, which only stops the spinner.
        mNotificationCenter.subscribeToNotification(EventList.RSS_FEED_UPDATE_COMPLETED.getEventName(), rssFeedUpdateCompleted);
        mNotificationCenter.subscribeToNotification(EventList.HOME_FEED_UPDATED_SUCCESS.getEventName(), homeFeedUpdatedSuccess);
        mNotificationCenter.subscribeToNotification(EventList.HOME_FEED_UPDATED_NOT_MODIFIED.getEventName(), homeFeedUpdatedUnsuccess);
        mNotificationCenter.subscribeToNotification(EventList.HOME_FEED_UPDATED_ERROR.getEventName(), homeFeedUpdatedUnsuccess);

        mNotificationCenter.subscribeToNotification(EventList.ANNOUNCEMENTS_UPDATE_SUCCESS.getEventName(), announcementsUpdateSuccessProcessor);
        mNotificationCenter.subscribeToNotification(EventList.ANNOUNCEMENTS_UPDATE_ERROR.getEventName(), announcementsUpdateErrorProcessor);

        mNotificationCenter.subscribeToNotification(EventList.SETTINGS_CHANGED.getEventName(), settingsProcessor);
        mNotificationCenter.subscribeToNotification(EventList.DYNAMIC_THEME_UPDATE_SUCCESS.getEventName(), dynamicThemeProcessor);
        mNotificationCenter.subscribeToNotification(EventList.SOCIETY_IMAGES_UPDATED.getEventName(), imagesUpdatedProcessor);
    }

    /**
     * Renders only when feedToShow has an item. Otherwise it returns and the web view keeps
     * whatever it showed before.
     */
    private void updateLandscapeWebView() {
        if (landscapeBrowser == null) {
            return;
        }

        Template template = getHomePageLandscapeTemplate();
        FragmentActivity activity = getActivity();

        if (activity == null || template == null) {
            return;
        }

        FeedItemMO firstFeedItem = getFirstFeedItem();
        if (firstFeedItem != null) {
            template.putParam("feed_item_title", firstFeedItem.getTitle());
            template.putParam("description", getDescription(firstFeedItem).toString());
            // A dynamic landscape color of 0 means none was set; the title then falls back to the
            // theme's main color.
            int titleColor = mTheme.getDynamicThemeLandscapeTitleColor() != 0
                ? mTheme.getDynamicThemeLandscapeTitleColor()
                : mTheme.getMainColor();
            // The description falls back to defDescrPortraitColor, so its value depends on whether
            // updateColors has already run.
            int descrColor = mTheme.getDynamicThemeLandscapeDescrColor() != 0
                ? mTheme.getDynamicThemeLandscapeDescrColor()
                : defDescrPortraitColor;
            template.putParam("main_color", ColorUtils.colorToHex(mTheme.getMainColor()));

            template.putParam("feed_item_title_color", ColorUtils.colorToHex(titleColor));
            template.putParam("society_description_color", ColorUtils.colorToHex(descrColor));
            // Uses the same tone rule as the native views, so the page and the native layout agree
            // on dark or light.
            template.putParam("theme_placeholder", isDarkTheme(mTheme.getMainColor()) ? "dark_theme" : "light_theme");

            if (DeviceUtils.isTablet7Inch(activity)) {
                template.putParam("logoClass", "tablet7");
            }

            // feedPos counts only feeds with items. Each such feed gets a title parameter and its
            // button's display set to block.
            int feedPos = 1;
            for (FeedMO feed : mHomePageService.getFeeds()) {
                if (feed.getItems().isEmpty()) {
                    continue;
                }

                template.putParam(String.format(Locale.US, "titleOfRSSFeed%d", feedPos), feed.getTitle());
                template.putParam(String.format(Locale.US, "rssFeed%dButton_display_placeholder", feedPos), "block");
                feedPos++;
            }

            String html = template.proceed();

            html = html
                .replace(
                    "\"display:\"",
                    "\"display:none\""
                )
                .replace(
                    "id=\"societyDescription\"",
                    "id=\"societyDescription\" onscroll=\"location.href='descriptionscroll://' + this.scrollTop\" "
                )
                .replace(
                    "id=\"societyLogo\"",
                    String.format(
                        "id=\"societyLogo\" src=\"%s\"",
                        "file:" + mSettings.getSocietyFooterLogoImageUrl()
                    )
                )
            ;

            landscapeBrowser.loadData(html);
        }
    }

    /**
     * Returns the template for the landscape Home Page: the one from settings, or the default assets template
     *
     * @return template object
     */
    private Template getHomePageLandscapeTemplate() {
        FragmentActivity activity = getActivity();
        String landscapeHomePageTemplatePath = mSettings.getSocietyHomePageLandscapeTemplate();

        if (TextUtils.isEmpty(landscapeHomePageTemplatePath) || TextUtils.isEmpty(landscapeHomePageTemplatePath
            .trim())) {
            return activity != null
                ? new Templates().useAssetsTemplate(activity, "defaultSocietyHomeLandscapeTemplate")
                : null;
        } else {
            return activity != null
                ? new Templates().useTemplate(activity, landscapeHomePageTemplatePath)
                : null;
        }
    }

    /**
     * Phones load only the portrait background. Tablets also load the landscape background and the
     * footer logo into the cover view.
     */
    private void updateImages() {
        // Set graphic resources
        if (isPhone) {
            loadImageFromSettings(mSettings.getSocietyPhonePortraitImageUrl(), bgrImgView);
        } else {
            loadImageFromSettings(mSettings.getSocietyTabletPortraitImageUrl(), bgrImgView);

            if (DeviceUtils.isTablet7Inch(getContext())) {
                // This constructor decodes the file at the given path. getBitmap is null when that
                // fails, and the landscape image is then left unchanged.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
                    mSettings.getSocietyTabletLandscapeImageUrl());
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    int dstWidth = 768;
                    // Scales to a 768 px width while keeping the aspect ratio; for example,
                    // 1536×1024 becomes 768×512.
                    int dstHeight = (int) (bitmap.getHeight() * (dstWidth / (double) bitmap.getWidth()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);

                    bgrImgViewLandscape.setImageBitmap(bitmap);
                }
            } else {
                loadImageFromSettings(mSettings.getSocietyTabletLandscapeImageUrl(), bgrImgViewLandscape);
            }
            loadImageFromSettings(mSettings.getSocietyFooterLogoImageUrl(), coverImgView);
            // A black background shape plus 1 px padding on every side leaves a thin frame visible
            // around the cover image.
            GradientDrawable shape = ViewStyleUtils.getGradientDrawable(Color.BLACK, Color.BLACK,
                1, 3);
            ViewStyleUtils.setBackground(coverImgView, shape);
            coverImgView.setPadding(1, 1, 1, 1);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes every processor subscribed in onViewCreated, so no notification reaches views
        // that no longer exist.
        super.onDestroyView();
        mNotificationCenter.unSubscribeFromNotification(rssFeedUpdateCompleted);
        mNotificationCenter.unSubscribeFromNotification(homeFeedUpdatedSuccess);
        mNotificationCenter.unSubscribeFromNotification(homeFeedUpdatedUnsuccess);
        mNotificationCenter.unSubscribeFromNotification(announcementsUpdateSuccessProcessor);
        mNotificationCenter.unSubscribeFromNotification(announcementsUpdateErrorProcessor);
        mNotificationCenter.unSubscribeFromNotification(settingsProcessor);
        mNotificationCenter.unSubscribeFromNotification(dynamicThemeProcessor);
        mNotificationCenter.unSubscribeFromNotification(imagesUpdatedProcessor);
    }

    /**
     * Rebuilds the feed buttons from scratch, picks feedToShow, refreshes the description or the
     * landscape page, and restyles everything with the theme color.
     */
    private void updateFeedsInfo() {
        int layoutPadding = 5;
        int layoutMargin = 3;
        int verticalMargin = 2;
        int horizontalMargin = 4;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;

        Context context = getContext();
        if (context == null) {
            return;
        }
        // pixel is the number of pixels in one dp, truncated to an int. A density of 2 gives 2, so
        // a 5 dp padding is 10 px; a density of 1.5 gives 1.
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
            .getDisplayMetrics());
        // Phone button text is 3.5% of the screen width, for example 37.8 px on a 1080 px wide
        // screen.
        float textButtonSize = widthPixels * 0.035f;

        Collection<FeedMO> feeds = mHomePageService.getFeeds();
        // Clearing both containers and feedToShow first lets this run on every resume or update
        // without duplicating buttons or keeping a stale feed.
        journalNewsButtonsContainer.removeAllViews();
        phoneButtonsContainer.removeAllViews();
        feedToShow = null;

        for (FeedMO feed : feeds) {
            if (feed.getItems().isEmpty()) {
                continue;
            }
            // Only the first non-empty feed becomes feedToShow, so its newest item supplies the
            // title and description.
            if (feedToShow == null) {
                feedToShow = feed;
            }
            TextView journalsButton = new TextView(phoneButtonsContainer.getContext());
            journalsButton.setText(feed.getTitle());
            Utils.scaleViewTextToDefaultSize(journalsButton);

            journalsButton.setPadding(0, layoutPadding * pixel, 0, layoutPadding * pixel);

            // The lambda captures this iteration's feed, so each button opens its own feed.
            journalsButton.setOnClickListener(v -> {
                ((MainActivity) getActivity()).navigateToSocietyFeed(feed);
            });

            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            journalsButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            // Phones put buttons in phoneButtonsContainer with pixel text sizes. Tablets use
            // journalNewsButtonsContainer and keep the scaled default size.
            if (isPhone) {
                params.setMargins(0, verticalMargin * pixel, horizontalMargin * pixel, verticalMargin * pixel);
                journalsButton.setLayoutParams(params);
                journalsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textButtonSize);
                phoneButtonsContainer.addView(journalsButton);
            } else {
                params.setMargins(0, 0, 0, layoutMargin * pixel);
                journalsButton.setLayoutParams(params);
                journalNewsButtonsContainer.addView(journalsButton);
            }
        }

        updateDescription();

        if (isPhone) {
            // The header is 39% of the screen width, for example 421 px on a 1080 px screen.
            // Padding the scroll view by the same amount starts its content below the image.
            int bgrH = (int) (widthPixels * 0.39);

            bgrImgView.getLayoutParams().height = bgrH;
            societyScrollView.setPadding(0, bgrH, 0, 0);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) societyAboutLayout.getLayoutParams();
            params.setMargins(layoutMargin * 2 * pixel, verticalMargin * pixel, layoutMargin * pixel, 0);
            societyAboutLayout.setLayoutParams(params);

            // Phones hide the cover-and-buttons block, since their buttons live in
            // phoneButtonsContainer, and let the about section take the full width.
            societyCoverAndButtonsLayout.setVisibility(View.GONE);
            societyAboutLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            updateLandscapeWebView();
        }

        // Must run after the buttons are created, since it styles the children that exist now.
        updateColors(mTheme.getMainColor());
    }

    /**
     * Both views are hidden first, so they stay hidden when no feed has items. The click handlers
     * read feedToShow when tapped, not when they are set.
     */
    private void updateDescription() {
        titleTextView.setVisibility(View.GONE);
        descriptionTextView.setVisibility(View.GONE);

        FeedItemMO firstFeedItem = getFirstFeedItem();

        if (firstFeedItem != null) {
            titleTextView.setText(fromHtml(firstFeedItem.getTitle()));
            titleTextView.setOnClickListener(view -> {
                ((MainActivity) getActivity()).navigateToSocietyFeed(feedToShow);
            });
            titleTextView.setVisibility(View.VISIBLE);

            descriptionTextView.setText(getDescription(firstFeedItem));
            descriptionTextView.setOnClickListener(view -> {
                ((MainActivity) getActivity()).navigateToSocietyFeed(feedToShow);
            });
            descriptionTextView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    private Spanned getDescription(FeedItemMO feedItem) {
        // Parses the HTML to plain text, then removes object-replacement and control characters.
        // Text that was on separate lines is joined with no space between.
        String descr = fromHtml(feedItem.getDescr())
            .toString()
            .replaceAll("\uFFFC", " ") // remove Object Replacement Character
            .replaceAll("\\p{C}", "") // remove all control and not visible symbols
            .replaceAll("\r", "") // remove all carriage return characters
            .replaceAll("\n", ""); // remove all new lines

        // A leading "Abstract" label is cut off, so "Abstract Some text" becomes " Some text" with
        // the space kept.
        if (descr.startsWith("Abstract")) {
            descr = descr.substring("Abstract".length());
        }

        // Longer texts keep their first 500 characters and get an ellipsis, giving 501 characters
        // in all.
        if (descr.length() > 500) {
            descr = descr.substring(0, 500) + "…";
        }

        // Entities still escaped after the first parse are unescaped, and the result is parsed as
        // HTML a second time.
        return fromHtml(StringEscapeUtils.unescapeHtml4(descr));
    }

    @SuppressWarnings("deprecation")
    private Spanned fromHtml(String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(str);
        }
    }

    /**
     * Returns the newest item of feedToShow, or null when there is none.
     */
    private FeedItemMO getFirstFeedItem() {
        if (feedToShow == null || feedToShow.getItems().isEmpty()) {
            return null;
        }

        // Sorts a copy, so the feed's own item order is not changed.
        List<FeedItemMO> feedList = new ArrayList<>(feedToShow.getItems());
        Collections.sort(feedList, (o1, o2) -> {
            // An item with no publication date counts as now, so it sorts ahead of every item
            // dated in the past.
            Date now = new Date();
            Date d2 = o2.getPubDate() != null ? o2.getPubDate() : now;
            Date d1 = o1.getPubDate() != null ? o1.getPubDate() : now;
            return d2.compareTo(d1);
        });
        return feedList.iterator().next();
    }


    /**
     * Of all settings changes, only the article font size is handled here.
     */
    private final NotificationProcessor settingsProcessor = args -> {
        String settingName = (String) args.get("setting_name");

        if ("article_font_size".equals(settingName)) {
            updateFontSize();
        }
    };
    
    private final NotificationProcessor dynamicThemeProcessor = new NotificationProcessor() {
        @Override
        public void processNotification(Map<String, Object> args) {
            // Skipped when detached, since the update methods below need the activity.
            if (getActivity() == null) {
                return;
            }

            updateColors(mTheme.getMainColor());

            if (!isPhone) {
                updateLandscapeWebView();
            }
        }
    };

    private final NotificationProcessor
        announcementsUpdateErrorProcessor = args -> removeAnnouncementsFragment();

    /**
     * In portrait, the panel is added when one is missing and announcements exist, or removed when
     * it is shown and the count is zero. In landscape it is always removed.
     */
    private final NotificationProcessor
        announcementsUpdateSuccessProcessor = new NotificationProcessor() {
        @Override
        public void processNotification(Map<String, Object> args) {
            Logger.d(TAG, "announcementsUpdateSuccessProcessor()");
            if (DeviceUtils.isPortrait(getContext())) {
                long count = announcementService.getActualAnnouncementsCount();
                if (frg == null && count > 0) {
                    showAnnouncementFragment(count);

                } else if (frg != null && count == 0) {
                    removeAnnouncementsFragment();
                }
            } else {
                removeAnnouncementsFragment();
            }
        }
    };

    /**
     * Convenience overload that uses the service's current announcement count.
     */
    private void showAnnouncementFragment() {
        showAnnouncementFragment(announcementService.getActualAnnouncementsCount());
    }

    /**
     * Does nothing when a panel is already shown or the count is zero or negative.
     */
    private void showAnnouncementFragment(long count) {
        if (frg == null && count > 0) {
            frg = getAnnouncementFragment();

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.announcement_frame, frg);
            ft.commitAllowingStateLoss();
        }
    }

    private void removeAnnouncementsFragment() {
        if (frg != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(frg);
            ft.commitAllowingStateLoss();
            // Cleared so the next show call creates a fresh fragment.
            frg = null;
        }
    }

    /**
     * On phones the panel height is 39% of the screen width, the same ratio as the phone header
     * image.
     */
    private AnnouncementFragment getAnnouncementFragment() {
        AnnouncementFragment frg = (AnnouncementFragment) Fragment.instantiate(getActivity(),
            AnnouncementFragment.class.getName(), savedInstanceState);
        if (isPhone) {
            int announcementPanelHeight = (int) (getResources().getDisplayMetrics().widthPixels * 0.39);
            frg.setHeight(announcementPanelHeight);
        }
        return frg;
    }

    /**
     * Reloads all background and logo images whenever the stored society images change.
     */
    private final NotificationProcessor imagesUpdatedProcessor = args -> updateImages();

    private NotificationProcessor rssFeedUpdateCompleted = args -> {
    
        ParamsReader params = new ParamsReader(args);
    
        // Rebuilds only when the reader reports success and a non-null uid.
        if (params.succeed() && params.getUid() != null) {
            updateFeedsInfo();
        }
    };

    private NotificationProcessor homeFeedUpdatedSuccess = new NotificationProcessor() {
        @Override
        public void processNotification(Map<String, Object> args) {
            // Stops the spinner started by onRefresh, then rebuilds the feeds and reloads the
            // images.
            swipeLayout.setRefreshing(false);

            updateFeedsInfo();
            updateImages();
        }
    };

    private NotificationProcessor homeFeedUpdatedUnsuccess = new NotificationProcessor() {
        @Override
        public void processNotification(Map<String, Object> args) {
            // Used for both the not-modified and error events; nothing changes except that the
            // spinner stops.
            swipeLayout.setRefreshing(false);
        }
    };

    /**
     * Phone sizes scale with screen width and the font setting relative to 18. At setting 18 on a
     * 1080 px screen, the title is 70.2 px and the description 59.4 px. Tablets use sp, with the
     * title 6 sp larger than the setting.
     */
    private void updateFontSize() {
        if (isPhone) {
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (0.065f * widthPixels * mSettings.getArticleFontSize()) / 18);
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (0.055f * widthPixels * mSettings.getArticleFontSize()) / 18);
        } else {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSettings.getArticleFontSize() + 6);
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSettings.getArticleFontSize());
        }
    }

    /**
     * A null path leaves the current image. A file that cannot be decoded gives a null bitmap,
     * which clears the view.
     */
    private void loadImageFromSettings(String path, ImageView view) {
        if (path != null) {
            view.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    /**
     * Dark themes get black description text on a light root. Other themes get white text on a
     * black root. One border shape is built and the same drawable instance is set on every button.
     */
    private void updateColors(int color) {
        boolean isDarkTheme = isDarkTheme(color);
        defDescrPortraitColor = isDarkTheme ? Color.BLACK : Color.WHITE;
        descriptionTextView.setTextColor(defDescrPortraitColor);
        rootView.setBackgroundColor(isDarkTheme ? COLOR_LIGHT : Color.BLACK);

        int borderColor = isDarkTheme ? COLOR_HALF_TRANSPARENT_WHITE : COLOR_HALF_TRANSPARENT_BLACK;

        GradientDrawable shape = ViewStyleUtils
            .getGradientDrawable(color, borderColor, 1, 5);

        if (isPhone) {
            for (int i = 0; i < phoneButtonsContainer.getChildCount(); i++) {
                TextView button = (TextView) phoneButtonsContainer.getChildAt(i);

                ViewStyleUtils.setBackground(button, shape);
                button.setTextColor(color);
            }
        } else {
            for (int i = 0; i < journalNewsButtonsContainer.getChildCount(); i++) {
                TextView button = (TextView) journalNewsButtonsContainer.getChildAt(i);

                ViewStyleUtils.setBackground(button, shape);
                button.setTextColor(color);
            }
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // In landscape, nonzero dynamic colors override the title and description colors set
        // above.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        titleTextView.setTextColor(landscape && mTheme.getDynamicThemeLandscapeTitleColor() != 0
            ? mTheme.getDynamicThemeLandscapeTitleColor()
            : mTheme.getMainColor());
        descriptionTextView.setTextColor(landscape && mTheme.getDynamicThemeLandscapeDescrColor() != 0
            ? mTheme.getDynamicThemeLandscapeDescrColor()
            : defDescrPortraitColor);
    }

    /**
     * A tone of "dark" forces true and "light" forces false. Any other tone decides by the color
     * itself.
     */
    private boolean isDarkTheme(int color) {
        return "dark".equals(mTheme.getThemeTone())
            || (
            !"light".equals(mTheme.getThemeTone())
                && ColorUtils.isDarkBackgroundNeeded(color)
        );
    }

    /**
     * When offline, it shows an error and stops the spinner at once. Otherwise it starts four
     * imports, and the home-feed notifications stop the spinner later.
     */
    @Override
    public void onRefresh() {
        if (!NetUtils.isOnline(getActivity())) {
            mErrorManager.alertWithErrorCode(getActivity(), AppErrorCode.NO_CONNECTION_AVAILABLE);
            swipeLayout.setRefreshing(false);
            return;
        }

        GANHelper.trackEvent("app", "refresh", "user-generated", 0L);

        Toast.makeText(getActivity(), R.string.refreshing_content, Toast.LENGTH_SHORT).show();
        swipeLayout.setRefreshing(true);

        importManager.updateHomePageFeed();
        importManager.updateAnnouncementFeed();
        importManager.updateDynamicThemeFeed();
        importManager.updateJournalList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume, so feed changes made while the screen was hidden appear.
        updateFeedsInfo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Tablets swap between the native and web layouts. Phones rerun the image, feed and font
        // updates. On both, the announcement panel appears only in portrait.
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (!isPhone) {
            super.onConfigurationChanged(newConfig);

            if (isLandscape) {
                findView(R.id.society_home_base).setVisibility(View.GONE);
                findView(R.id.society_landscape_view).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.society_home_base).setVisibility(View.VISIBLE);
                findView(R.id.society_landscape_view).setVisibility(View.GONE);

                // The color update runs 100 ms later on this thread's looper, after the portrait
                // views are shown again.
                new Handler().postDelayed(() -> updateColors(mTheme.getMainColor()), 100);

                // For example, at density 2 the 290 dp padding becomes 580 px.
                int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources()
                    .getDisplayMetrics());
                // A top padding of 290 dp clears the portrait header. The cover and buttons are
                // pushed down by 220 dp.
                int topPadding = 290 * pixel;

                int topMargin = 220 * pixel;
                societyScrollView.setPadding(0, topPadding, 0, 0);
                ViewGroup.MarginLayoutParams paramsMarg = (ViewGroup.MarginLayoutParams) societyCoverAndButtonsLayout.getLayoutParams();
                paramsMarg.setMargins(paramsMarg.leftMargin, topMargin, paramsMarg.rightMargin,
                    paramsMarg.bottomMargin);
                societyCoverAndButtonsLayout.setLayoutParams(paramsMarg);

                bgrImgView.setVisibility(View.VISIBLE);
                titleTextView.setTextColor(mTheme.getMainColor());
                descriptionTextView.setTextColor(defDescrPortraitColor);
            }
        } else {
            updateImages();
            updateFeedsInfo();
            updateFontSize();
        }

        // Landscape never shows the panel. In portrait it appears only if announcements exist and
        // none is shown yet.
        if (isLandscape) {
            removeAnnouncementsFragment();
        } else {
            showAnnouncementFragment();
        }
    }

}
