/*
 * Shows a full-screen overlay that takes every touch and offers the ways to unlock a collection or
 * a content item. A configure call must run first: it stores the completion callback, sets the
 * title and colours, and builds the option list. The list holds a "buy" option while the item is
 * not purchased, then one "subscribe" option per duration of the project, and for collections in
 * debug mode also a test option. In simulated mode the list is shown at once; otherwise the store
 * inventory is queried first to fill in prices and availability. Close, restore, entitlements and
 * simulated purchases all end in callback.complete("OK"), while a real store purchase hands the
 * callback on to registerPurchase.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXPurchaseAPITask;
import com.allalin.twixlreader.shared.inappbilling.IabHelper;
import com.allalin.twixlreader.shared.inappbilling.IabResult;
import com.allalin.twixlreader.shared.inappbilling.Inventory;
import com.allalin.twixlreader.shared.inappbilling.Purchase;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXDebugKit;
import com.allalin.twixlreader.shared.kits.TWXDrawableKit;
import com.allalin.twixlreader.shared.kits.TWXInAppPurchasesKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXDuration;
import com.allalin.twixlreader.views.base.TWXBoldLabel;
import com.allalin.twixlreader.views.base.TWXLabel;
import com.allalin.twixlreader.views.paywall.TWXCloseButton;
import com.allalin.twixlreader.views.paywall.TWXEntitlementsButton;
import com.allalin.twixlreader.views.paywall.TWXPurchaseOption;
import com.allalin.twixlreader.views.paywall.TWXPurchaseOptionTableView;
import com.allalin.twixlreader.views.paywall.TWXPurchaseOptionTableViewAdapter;
import com.allalin.twixlreader.views.paywall.TWXRestoreButton;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import needle.Needle;

public class TWXPaywallView extends RelativeLayout {

    /**
     * Holds the product identifiers in the same order as purchaseOptions. It is rebuilt on each
     * load and shared with the restore button.
     */
    private ArrayList<String> skuList;
    /**
     * Starts empty so the adapter has a list at construction. The load methods replace it with a
     * new list, and the adapter only sees the new list after loadPurchaseOptions calls reload.
     */
    private ArrayList<TWXPurchaseOption> purchaseOptions = new ArrayList<>();
    protected IabHelper inAppHelper;

    private TWXBaseActivity activity;
    private TWXCloseButton closeButton;
    private TWXPurchaseOptionTableView purchaseOptionsTableView;
    private TWXBoldLabel titleLabel;
    private ImageView lockIcon;
    private TWXLabel errorLabel;
    private TWXRestoreButton restoreButton;
    private TWXEntitlementsButton entitlementsButton;
    private TWXPurchaseOptionTableViewAdapter adapter;

    /**
     * Null until a configure method runs. Every click handler calls it, so the view must be
     * configured before it is shown.
     */
    private TWXCallbackCompletion callback;

    public TWXPaywallView(final Context context) {
        super(context);

        // The host context must be a TWXBaseActivity, or this cast throws. The activity is later
        // passed to launchPurchaseFlow.
        activity = (TWXBaseActivity) context;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);

        // Steals all the click events
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { return true; }
        });

        this.setBackgroundColor(Color.TRANSPARENT);

        // A 1x1 anchor at the exact centre of the screen. The error label sits above it, the title
        // above the label, and the lock icon above the title, so the whole stack hangs off the
        // screen centre.
        View centeredView = new View(context);
        LayoutParams centeredParams = new LayoutParams(1, 1);
        centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TWXPixelKit.setScaledMargins(centeredParams, 0, 0, 0, 0, getContext());
        centeredView.setId(R.id.my_centered_view);
        this.addView(centeredView, centeredParams);

        LayoutParams errorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        errorParams.addRule(RelativeLayout.ABOVE, R.id.my_centered_view);
        TWXPixelKit.setScaledMargins(errorParams, 0, 0, 0, 50, getContext());
        // Starts with the "please wait" text. loadPurchaseOptions makes it visible when there are
        // no options to show and the entitlements button is not visible.
        errorLabel = new TWXLabel(getContext(), getResources().getString(R.string.paywall_please_wait));
        errorLabel.setId(R.id.my_subtitle);
        this.addView(errorLabel, errorParams);

        RelativeLayout.LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.ABOVE, R.id.my_subtitle);
        TWXPixelKit.setScaledMargins(titleParams, 0, 0, 0, 50, getContext());
        titleLabel = new TWXBoldLabel(getContext(), "");
        titleLabel.setId(R.id.my_title);
        this.addView(titleLabel, titleParams);

        RelativeLayout.LayoutParams purchaseLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        purchaseLayoutParams.addRule(RelativeLayout.BELOW, R.id.my_title);
        TWXPixelKit.setScaledMargins(purchaseLayoutParams, 0, 0, 0, 0, getContext());
        purchaseOptionsTableView = new TWXPurchaseOptionTableView(getContext());
        adapter = new TWXPurchaseOptionTableViewAdapter(getContext(), purchaseOptions);
        purchaseOptionsTableView.setAdapter(adapter);
        purchaseOptionsTableView.setId(R.id.my_purchase_options);
        purchaseOptionsTableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the current field. This matches the visible rows only
                // while the adapter was last reloaded with this same list.
                TWXPurchaseOption purchaseOption = purchaseOptions.get(position);
                final String sku = purchaseOption.productIdentifier;
                // Taps on options not marked available do nothing. In store mode, an option
                // becomes available once the inventory returns details for its sku.
                if (purchaseOption.available) {
                    if (TWXInAppPurchasesKit.shouldSimulateInAppPurchases(getContext())) {
                        TWXLogger.info("Simulating purchase: " + sku);
                        // Only "buy" options are recorded locally when simulating. Other types,
                        // and the test option that has none, just show the test message.
                        if ("buy".equalsIgnoreCase(purchaseOption.type)) {
                            TWXInAppPurchasesKit.purchaseProductWithIdentifier(sku, getContext());
                        }
                        TWXAlerter.showMessage(purchaseOption.productName, R.string.paywall_test_purchase_message, getContext(), new TWXCallback() {
                            @Override
                            public void callback() {
                                callback.complete("OK");
                            }
                        });
                    }
                    else {
                        TWXLogger.info("Purchasing: " + sku);
                        // Runs the real billing flow from the host activity. The listener below
                        // decides whether the purchase is registered.
                        TWXInAppPurchasesKit.launchPurchaseFlow(activity, sku, new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                TWXLogger.info("Purchase finished: " + sku);
                                // A failed or cancelled flow is only logged. The callback is not
                                // called, so the paywall stays open.
                                if (result.isFailure()) {
                                    TWXLogger.error(result.getMessage());
                                }
                                else if (purchase != null) {
                                    TWXLogger.info("Purchase result: " + purchase.toString());
                                    // Registers the purchase only if the store returned the sku
                                    // that was tapped. A mismatch is logged, and the paywall stays
                                    // open.
                                    if (!purchase.getSku().equalsIgnoreCase(sku)) {
                                        TWXLogger.error("In-App Purchase didn't return the same product idenifier");
                                    }
                                    else {
                                        // The caller's callback goes to registerPurchase, so
                                        // completion depends on that server task.
                                        TWXPurchaseAPITask.registerPurchase(purchase, getContext(), callback);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        this.addView(purchaseOptionsTableView, purchaseLayoutParams);

        int imageSize = TWXPixelKit.scaledPixel(60, context);
        RelativeLayout.LayoutParams lockIconLayoutParams = new LayoutParams(imageSize, imageSize);
        lockIconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lockIconLayoutParams.addRule(RelativeLayout.ABOVE, R.id.my_title);
        TWXPixelKit.setScaledMargins(lockIconLayoutParams, 0, 16, 0, 16, getContext());
        lockIcon = new ImageView(getContext());
        lockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lockIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_lock));
        this.addView(lockIcon, lockIconLayoutParams);

        // The close button is square, twice the scaled button height, and pinned to the bottom
        // centre. Its visibility is set per configure call from allowClose.
        int closeButtonSize = TWXPixelKit.scaledPixel(TWXAppConstants.kButtonHeight * 2, context);
        RelativeLayout.LayoutParams closeButtonLayoutParams = new LayoutParams(closeButtonSize, closeButtonSize);
        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeButton = new TWXCloseButton(getContext());
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_close));
        closeButton.setId(R.id.my_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.complete("OK");
            }
        });
        this.addView(closeButton, closeButtonLayoutParams);

        RelativeLayout.LayoutParams restoreLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        restoreLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        restoreLayoutParams.addRule(RelativeLayout.BELOW, R.id.my_purchase_options);
        TWXPixelKit.setScaledMargins(restoreLayoutParams, 0, 20, 0, 0, getContext());
        // Whatever the restore result, the error string is ignored and the paywall completes with
        // "OK".
        restoreButton = new TWXRestoreButton(getContext(), new TWXCallbackCompletion() {
            @Override
            public void complete(String error) {
                callback.complete("OK");
            }
        });
        this.addView(restoreButton, restoreLayoutParams);

        RelativeLayout.LayoutParams entitleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        entitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Uses the same anchor as the restore button, so both occupy the same spot below the
        // option table. loadPurchaseOptions only toggles the restore button and reads the
        // entitlements button's visibility.
        entitleLayoutParams.addRule(RelativeLayout.BELOW, R.id.my_purchase_options);
        entitlementsButton = new TWXEntitlementsButton(getContext(), new TWXCallbackCompletion() {
            @Override
            public void complete(String error) {
                callback.complete("OK");
            }
        });
        this.addView(entitlementsButton, entitleLayoutParams);
    }

    /**
     * Resets the label to "please wait" because the view may be reconfigured. Styling is applied
     * before loading so the colours are set before any options appear.
     */
    public void configureWithCollection(TWXCollection collection, boolean allowClose, TWXCallbackCompletion _callback) {
        this.callback = _callback;

        this.titleLabel.setText(collection.getTitle());
        this.errorLabel.setText(getResources().getString(R.string.paywall_please_wait));
        configurePurchaseOptionsWithCollection(collection, allowClose);
        loadPurchaseOptionsForCollection(collection);
    }

    /**
     * A content item takes its style, and its subscription durations, from its parent collection.
     */
    public void configureWithContentItem(TWXContentItem contentItem, boolean allowClose, TWXCallbackCompletion _callback) {
        this.callback = _callback;

        this.titleLabel.setText(contentItem.getTitle());
        this.errorLabel.setText(getResources().getString(R.string.paywall_please_wait));
        configurePurchaseOptionsWithCollection(contentItem.getCollection(), allowClose);
        loadPurchaseOptionsForContentItem(contentItem);
    }

    private void configurePurchaseOptionsWithCollection(TWXCollection collection, boolean allowClose) {
        if (allowClose) {
            this.closeButton.setVisibility(VISIBLE);
        }
        else {
            this.closeButton.setVisibility(INVISIBLE);
        }
        // The text colour tints the lock icon, the title and the error label alike. The background
        // colour string gets an "F2" prefix before parsing.
        int textColour = TWXColorKit.parseColor(collection.getCollectionStyle().getTextColor());
        int backgroundColour = TWXColorKit.parseColor("F2" + collection.getCollectionStyle().getBackgroundColor());
        this.setBackgroundColor(backgroundColour);
        TWXDrawableKit.setTintColorSrcIn(lockIcon.getDrawable(), textColour);
        titleLabel.setTextColor(textColour);
        this.errorLabel.setTextColor(textColour);
        entitlementsButton.configureWithCollection(collection);
        restoreButton.configureWithCollection(collection);
        closeButton.configureWithCollection(collection);
    }

    /**
     * Posts to the main thread because it is also reached from the inventory callback. With
     * options, it shows the table and hides the error label, and shows the restore button only
     * when purchases are not simulated. With none, it hides the restore button and shows the error
     * label unless the entitlements button is visible.
     */
    private void loadPurchaseOptions() {
        Needle.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (purchaseOptions.size() > 0) {
                    purchaseOptionsTableView.setVisibility(VISIBLE);
                    adapter.reload(purchaseOptions);
                    errorLabel.setVisibility(INVISIBLE);
                    if (TWXInAppPurchasesKit.shouldSimulateInAppPurchases(getContext())) {
                        restoreButton.setVisibility(INVISIBLE);
                    }
                    else {
                        restoreButton.setVisibility(VISIBLE);
                    }
                }
                else {
                    restoreButton.setVisibility(INVISIBLE);
                    if (entitlementsButton.getVisibility() == VISIBLE) {
                        errorLabel.setVisibility(INVISIBLE);
                    }
                    else {
                        errorLabel.setVisibility(VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Builds the list in a fixed order: buy, then subscriptions, then the debug test option. For
     * example, an unpurchased collection with two durations in debug mode yields four options and
     * a four-entry skuList.
     */
    private void loadPurchaseOptionsForCollection(TWXCollection collection) {
        ArrayList<TWXPurchaseOption> purchaseOptions = new ArrayList<>();
        if (!collection.isPurchased(getContext())) {
            TWXPurchaseOption purchaseOption = TWXPurchaseOption.optionWithCollection(collection);
            purchaseOption.type = "buy";
            purchaseOptions.add(purchaseOption);
        }

        ArrayList<TWXPurchaseOption> subscribeOptions = loadDurationsForCollection(collection);
        for (int i=0; i < subscribeOptions.size(); i++) {
            TWXPurchaseOption subscribeOption = subscribeOptions.get(i);
            subscribeOption.type = "subscribe";
            purchaseOptions.add(subscribeOption);
        }

        // Test purchase only available in debug mode
        if (TWXDebugKit.isDebugMode()) {
            TWXPurchaseOption testPurchaseOption = new TWXPurchaseOption();
            testPurchaseOption.productName = "Test Purchase";
            testPurchaseOption.productIdentifier = TWXAppConstants.kTestInAppPurchaseSku;
            testPurchaseOption.collection = collection;
            testPurchaseOption.available = true;
            testPurchaseOption.price = "0.00";
            purchaseOptions.add(testPurchaseOption);
        }

        // Swapped in before any load so that click handling and the inventory callback both read
        // the new list.
        this.purchaseOptions = purchaseOptions;

        // Build the sku list from the purchase options
        skuList = new ArrayList<>();
        for (int i=0; i<purchaseOptions.size(); i++) {
            skuList.add(purchaseOptions.get(i).productIdentifier);
        }

        // The restore button receives the same identifiers as the options, so it restores exactly
        // what this paywall sells.
        restoreButton.skuList = skuList;

        // Simulated mode skips the store, so price and availability stay as the option factories
        // and the test option set them.
        if (TWXInAppPurchasesKit.shouldSimulateInAppPurchases(getContext())) {
            loadPurchaseOptions();
        }
        else {
            requestProducts(skuList);
        }
    }

    /**
     * Mirrors the collection variant but never adds the test option. The null check is harmless
     * because loadDurationsForCollection always returns a list.
     */
    private void loadPurchaseOptionsForContentItem(TWXContentItem contentItem) {
        ArrayList<TWXPurchaseOption> purchaseOptions = new ArrayList<>();
        if (!contentItem.isPurchased(getContext())) {
            TWXPurchaseOption purchaseOption = TWXPurchaseOption.optionWithContentItem(contentItem);
            purchaseOption.type = "buy";
            purchaseOptions.add(purchaseOption);
        }

        ArrayList<TWXPurchaseOption> subscribeOptions = loadDurationsForCollection(contentItem.getCollection());
        if (subscribeOptions != null) {
            for (int i=0; i < subscribeOptions.size(); i++) {
                TWXPurchaseOption subscribeOption = subscribeOptions.get(i);
                subscribeOption.type = "subscribe";
                purchaseOptions.add(subscribeOption);
            }
        }

        this.purchaseOptions = purchaseOptions;

        // Build the sku list from the purchase options
        skuList = new ArrayList<>();
        for (int i=0; i<purchaseOptions.size(); i++) {
            skuList.add(purchaseOptions.get(i).productIdentifier);
        }

        restoreButton.skuList = skuList;

        if (TWXInAppPurchasesKit.shouldSimulateInAppPurchases(getContext())) {
            loadPurchaseOptions();
        }
        else {
            requestProducts(skuList);
        }
    }

    /**
     * If the query fails, or throws when started, the error is only logged and loadPurchaseOptions
     * never runs. The view then keeps its "please wait" state, with no options refreshed.
     */
    private void requestProducts(List<String> skuList) {
        try {
            TWXInAppPurchasesKit.queryInventoryAsync(skuList, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (result.isFailure()) {
                        TWXLogger.error(result.getMessage());
                    }
                    else {
                        TWXLogger.info("queryInventoryAsync result: %s", result.getMessage());

                        // Consumes any owned test purchase so the store lets it be bought again.
                        if (inv.hasDetails(TWXAppConstants.kTestInAppPurchaseSku)) {
                            Purchase testPurchase = inv.getPurchase(TWXAppConstants.kTestInAppPurchaseSku);
                            TWXInAppPurchasesKit.consumeAsync(testPurchase);
                        }


                        // Reads the field when the callback fires, so it updates whichever list
                        // the latest configure call installed.
                        if (purchaseOptions != null && purchaseOptions.size() > 0) {
                            for (TWXPurchaseOption purchaseOption : purchaseOptions) {
                                String sku = purchaseOption.productIdentifier;
                                if (inv.hasDetails(sku)) {
                                    TWXLogger.info("Found details for: %s", sku);
                                    // Replaces the locally set price with the store's price string
                                    // and enables the option. Options without store details stay
                                    // as they were and are only logged.
                                    purchaseOption.price = inv.getSkuDetails(sku).getPrice();
                                    purchaseOption.available = true;
                                }
                                else {
                                    TWXLogger.warn("No details for: %s", sku);
                                }
                            }
                        }
                        loadPurchaseOptions();
                    }
                }
            });
        }
        catch (Exception e) {
            TWXLogger.error(e);
        }
    }


    /**
     * Produces one option per duration stored for the collection's project ID, in repository
     * order. It returns an empty list when there are none.
     */
    private ArrayList<TWXPurchaseOption> loadDurationsForCollection(TWXCollection collection) {
        ArrayList<TWXPurchaseOption> purchaseOptions = new ArrayList<>();
        RealmResults<TWXDuration> durations = TWXContentRepository.allDurationsForProjectId(collection.getProjectId(), getContext());
        for (int i = 0; i < durations.size(); i++) {
            TWXDuration duration = durations.get(i);
            TWXPurchaseOption purchaseOption = TWXPurchaseOption.optionWithDuration(duration, collection);
            purchaseOptions.add(purchaseOption);
        }

        return purchaseOptions;
    }


}
