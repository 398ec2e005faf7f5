/*
 * A text button that switches a project's entitlement login state. configureWithCollection must
 * run before any click, because it stores the project id that onClick uses to look the project up
 * again. It shows the button only when the project supports entitlements, and it picks the login
 * or logout title from whether a token is stored. A click either clears the token or opens the
 * entitlements screen, and both paths report "OK" through the completion callback.
 */
package com.allalin.twixlreader.views.paywall;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;

public class TWXEntitlementsButton extends Button implements View.OnClickListener {
    private TWXCallbackCompletion callback;
    private String projectId;

    /**
     * The callback is kept for later: it is called with "OK" after a logout, or once the
     * entitlements screen calls back. The button registers itself as its own click listener.
     */
    public TWXEntitlementsButton(final Context context, TWXCallbackCompletion callback) {
        super(context);

        this.callback = callback;

        this.setOnClickListener(this);

        setTypeface(null, TWXFontKit.boldBaseFontTypeFace());

        setHeight(TWXPixelKit.scaledPixel(TWXAppConstants.kButtonHeight, context));
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void configureWithCollection(TWXCollection collection) {
        projectId = collection.getProjectId();
        TWXProject project = TWXContentRepository.projectById(projectId, getContext());
        if (project != null && project.supportsEntitlements()) {
            setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the button still takes up its height in the layout.
            setVisibility(INVISIBLE);
        }

        // With no project, only the visibility changes; the text and color keep whatever they had
        // before.
        if (project == null) {
            return;
        }

        // A null or empty token means no one is logged in, so the login title is offered; any
        // stored token switches the button to the logout title.
        if (TextUtils.isEmpty(project.getEntitlementToken())) {
            setText(project.getEntitlementsLoginTitle());
        } else {
            setText(project.getEntitlementsLogoutTitle());
        }

        setTextColor(TWXColorKit.parseColor(project.getAppTintColor()));
    }

    @Override
    public void onClick(View v) {
        // The project is fetched again by id on each click, so the token state is read fresh
        // rather than taken from the moment of configuration.
        TWXProject project = TWXContentRepository.projectById(projectId, getContext());
        if (!TextUtils.isEmpty(project.getEntitlementToken())) {
            project.clearEntitlementToken(getContext());
            callback.complete("OK");
        } else {
            // With no token, the entitlements screen opens, and the completion fires only when the
            // navigator invokes this callback.
            TWXNavigator.navigateToEntitlementsForProject(project, false, new TWXCallback() {
                @Override
                public void callback() {
                    callback.complete("OK");
                }
            }, getContext());
        }
    }
}
