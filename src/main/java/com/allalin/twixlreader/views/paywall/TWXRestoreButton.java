/*
 * A text button that restores earlier in-app purchases. configureWithCollection sets its label and
 * sets the text color from the collection's project tint. skuList is a public field that is passed
 * as is to the inventory query. A click shows a progress HUD, queries the store inventory, and
 * hands a successful inventory to the restore task. Every exit path dismisses the HUD and errors
 * are shown in an alert, while only a restore with no error calls the completion callback with
 * "OK".
 */
package com.allalin.twixlreader.views.paywall;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXRestorePurchasesAPITask;
import com.allalin.twixlreader.shared.inappbilling.IabHelper;
import com.allalin.twixlreader.shared.inappbilling.IabResult;
import com.allalin.twixlreader.shared.inappbilling.Inventory;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXInAppPurchasesKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.base.TWXProgressHUD;

import java.util.ArrayList;

public class TWXRestoreButton extends Button implements View.OnClickListener {
    public ArrayList<String> skuList;
    private TWXCallbackCompletion callback;
    private String projectId;

    public TWXRestoreButton(Context context, TWXCallbackCompletion callback) {
        super(context);
        this.callback = callback;

        this.setOnClickListener(this);

        setTypeface(null, TWXFontKit.boldBaseFontTypeFace());

        setHeight(TWXPixelKit.scaledPixel(TWXAppConstants.kButtonHeight, context));
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void configureWithCollection(TWXCollection collection) {
        this.projectId = collection.getProjectId();
        TWXProject project = TWXContentRepository.projectById(projectId, getContext());
        this.setText(getContext().getString(R.string.restore_previous_purchases));
        // The project must exist here, since its tint color is read without a null check.
        setTextColor(TWXColorKit.parseColor(project.getAppTintColor()));
    }

    @Override
    public void onClick(View v) {
        final Context contexxt = getContext();
        // The HUD stays up until one of the branches below dismisses it.
        TWXProgressHUD.showMessage(contexxt.getString(R.string.restoring_previous_purchases), contexxt);

        try {
            // A null billing helper means in-app billing is not set up, so no query runs and the
            // user gets an alert instead.
            if (TWXInAppPurchasesKit.inAppBillingHelper != null) {
                TWXInAppPurchasesKit.queryInventoryAsync(skuList, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult mResult, Inventory inv) {
                        // A failed query ends here: the HUD closes and the message is shown and
                        // logged, and the completion callback is never called.
                        if (mResult.isFailure()) {
                            TWXProgressHUD.dismiss();
                            TWXAlerter.showError(mResult.getMessage(), getContext());
                            TWXLogger.error(mResult.getMessage());
                        } else {
                            // The whole inventory goes to the restore task, whose callback passes
                            // null on success or an error string otherwise.
                            TWXRestorePurchasesAPITask.restorePurchases(inv, getContext(), new TWXCallbackCompletion() {
                                @Override
                                public void complete(String error) {
                                    TWXProgressHUD.dismiss();
                                    // Only a null error counts as success and reaches this
                                    // button's own callback with "OK".
                                    if (null == error) {
                                        callback.complete("OK");
                                    } else {
                                        TWXAlerter.showError(error, getContext());
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                TWXProgressHUD.dismiss();
                TWXLogger.error("Cannot query inventory, in-app billing helper is not setup");
                TWXAlerter.showError("Cannot query inventory, in-app billing helper is not setup", contexxt);
            }
        } catch (Exception e) {
            TWXProgressHUD.dismiss();
            TWXLogger.error(e);
            TWXAlerter.showError(e.getMessage(), contexxt);
        }
    }
}
