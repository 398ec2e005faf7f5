package com.allalin.twixlreader.shared;

public final class TWXAppConstants {

    // notification types sent through TWXObservableObject; the info holds a percentage or an error
    public static final String kNotificationsContentItemProgress = "TWXNotificationsContentItemProgress";
    public static final String kNotificationsContentItemDownloaded = "TWXNotificationsContentItemDownloaded";
    public static final String kNotificationsContentItemDownloadFailed = "TWXNotificationsContentItemDownloadFailed";

    // collection view modes, as sent to analytics
    public static final String kCollectionViewModeBrowse = "browse";
    public static final String kCollectionViewModeDetail = "detail";

    // article preload modes; the WiFi mode is matched with endsWith, so no other value ends with it
    public static final String kPreferencePreloadModeNone = "none";
    public static final String kPreferencePreloadModeWiFi = "wifi";
    public static final String kPreferencePreloadModeAlways = "always";

    // sibling folder an article is unzipped into before it replaces the old one
    public static final String kPreloadSuffix = "_preload";
    public static final String kIndexFileName = "index.html";

    // hex colour without '#'
    public static final String kDefaultAppTintColor = "007AFF";

    // the store's static test product, consumed when found so it can be bought again
    public static final String kTestInAppPurchaseSku = "android.test.purchased";

    // sizes in scaled units (see TWXPixelKit)
    public static final int kButtonHeight = 44;
    public static final int kButtonWidth = 280;
    public static final int kArticleThumbnailSize = 120;

    private TWXAppConstants() {
    }
}
