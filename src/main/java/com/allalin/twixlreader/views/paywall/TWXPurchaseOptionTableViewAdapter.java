/*
 * Feeds a list view with one row per purchase option. Each getView call inflates a new purchase
 * row and adds an error label and a purchase button. Both children share the same layout params,
 * so they overlap in the same spot, and exactly one of them is made visible. Reviewer apps get a
 * sandbox label, an available option gets a buy label with its name and price, and anything else
 * gets a not-available message. The label's color comes from the collection style and the button's
 * from the project tint.
 */
package com.allalin.twixlreader.views.paywall;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXLabel;

import java.util.ArrayList;

public class TWXPurchaseOptionTableViewAdapter extends ArrayAdapter<TWXPurchaseOption> {
    private Context context;
    private ArrayList<TWXPurchaseOption> options;

    public TWXPurchaseOptionTableViewAdapter(Context context, ArrayList<TWXPurchaseOption> options) {
        super(context, 0, options);
        this.context = context;
        this.options = options;
    }

    /**
     * clear and addAll update the adapter's own count and notify the list. The field is also
     * swapped, so that getView reads positions from the new list; updating only one of them would
     * index into a stale list.
     */
    public void reload(ArrayList<TWXPurchaseOption> options) {
        clear();
        addAll(options);
        this.options = options;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a fresh row instead of recycling an old
        // one.
        return configureWithPurchaseOption(options.get(position), parent);
    }

    private View configureWithPurchaseOption(TWXPurchaseOption purchaseOption, ViewGroup parent) {
        LayoutInflater libInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rowLayoutView = (RelativeLayout) libInflater.inflate(R.layout.purchase_rowlayout, parent, false);
        // Blocking descendant focus, together with the non-focusable, non-clickable children
        // below, leaves touches to the list row itself.
        rowLayoutView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // One params object serves both children: screen width by scaled button height. With no
        // placement rules, the label and the button sit on top of each other.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(TWXDeviceKit.getScreenWidth(getContext()), TWXPixelKit.scaledPixel(TWXAppConstants.kButtonHeight, getContext()));

        // add error
        final TWXLabel errorLabel = new TWXLabel(getContext(), "error");
        errorLabel.setFocusable(false);
        errorLabel.setClickable(false);
        errorLabel.setGravity(Gravity.CENTER);
        // The label starts hidden; the branch below decides which view becomes visible.
        errorLabel.setVisibility(View.INVISIBLE);
        errorLabel.setHeight(TWXPixelKit.scaledPixel(TWXAppConstants.kButtonHeight, this.context));
        rowLayoutView.addView(errorLabel, params);

        // add buy button
        final TWXPurchaseButton purchaseButton = new TWXPurchaseButton(getContext(), "");
        purchaseButton.setFocusable(false);
        purchaseButton.setClickable(false);
        purchaseButton.setVisibility(View.INVISIBLE);
        rowLayoutView.addView(purchaseButton, params);

        // The collection must have a style and a project, since both colors are read from it.
        final TWXCollection collection = purchaseOption.collection;

        errorLabel.setTextColor(TWXColorKit.parseColor(collection.getCollectionStyle().getTextColor()));
        purchaseButton.setTextColor(TWXColorKit.parseColor(collection.getProject().getAppTintColor()));

        // The reviewer app type always gets the sandbox label, even when the option is not marked
        // available, so the availability check is skipped.
        if (TWXReaderSettings.appType(getContext()) == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {
            String buyLabel = getContext().getResources().getString(R.string.paywall_sandbox, purchaseOption.productName);
            purchaseButton.setText(buyLabel);
            purchaseButton.setVisibility(View.VISIBLE);
            errorLabel.setVisibility(View.INVISIBLE);
        } else if (purchaseOption.available) {
            String buyLabel = getContext().getResources().getString(R.string.paywall_buy, purchaseOption.productName, purchaseOption.price);
            purchaseButton.setText(buyLabel);
            purchaseButton.setVisibility(View.VISIBLE);
            errorLabel.setVisibility(View.INVISIBLE);
        } else {
            // This is the fallback for every non-reviewer option not marked available; the button
            // stays hidden, so nothing can be bought from this row.
            String errorMessage = getContext().getResources().getString(R.string.paywall_not_available, purchaseOption.productName);
            errorLabel.setText(errorMessage);
            errorLabel.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.INVISIBLE);
        }
        return rowLayoutView;
    }
}
