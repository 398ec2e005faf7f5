/*
 * Performs an action by switching on its type string and resolving its target against the article
 * page. A link goes to doWeblink, and a page number goes to scrollToPage. A sound id is matched
 * against the holder's sounds. Movie and multistate views are found in the interactive container
 * by tag and by view id. Any exception from a bad number, a missing view or a wrong cast is caught
 * and logged.
 */
package com.allalin.twixlreader.views.detail.article.uibase;

import android.widget.RelativeLayout;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXAction;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.uibase.movie.TWXMovieArea;
import com.allalin.twixlreader.views.detail.article.uibase.multistate.TWXMultistateViewFlipper;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWeboverlay;

import java.util.ArrayList;

/**
 * Performs one button action as it is created (the action types are listed in
 * TWXPublicationXmlHandler). holder is the TWXPage or TWXScrollable holding the button; its
 * sounds are the ones a sound action can play. Failures are only logged.
 */
public class TWXUIAction {

    public TWXUIAction(TWXDetailPageArticle dpa, TWXAction action, Object holder, int identifier) {
        String target = action.getTarget();
        // The container is fetched once and is used only by the movie and multistate lookups.
        RelativeLayout page = dpa.getInteractiveContainer();
        try {
            switch (action.getType()) {
                case "link":
                    dpa.doWeblink(target);
                    break;
                case "page":
                    // Page numbers are 1-based, so target "3" scrolls to index 2; a non-numeric
                    // target throws NumberFormatException, which is caught below.
                    dpa.scrollToPage(Integer.parseInt(target) - 1);
                    break;
                case "sound":
                    // Any holder that is not a TWXScrollable is cast to TWXPage.
                    ArrayList<TWXSound> sounds = holder instanceof TWXScrollable ? ((TWXScrollable) holder).getSounds() : ((TWXPage) holder).getSounds();
                    for (TWXSound sound : sounds) {
                        // Ids are compared as strings, so target "07" does not match id 7; each
                        // matching sound is passed to createAudio in turn, from position 0.
                        if (target.equals(String.valueOf(sound.getId()))) {
                            TWXUISound.createAudio(dpa, sound, 0);
                        }
                    }
                    break;
                case "movie":
                    // The numeric target goes to the article page first, and then the movie view
                    // is looked up by the tag "movie" followed by the target.
                    dpa.stopMovieBecauseSoundStarted(Integer.parseInt(target));
                    ((TWXMovieArea) page.findViewWithTag("movie" + target)).startMovie();
                    break;
                // The target is parsed as the view id that the multistate's flipper carries, and
                // the value is passed on unchanged.
                case "multistate":
                    ((TWXMultistateViewFlipper) page.findViewById(Integer.parseInt(target))).showState(action.getValue());
                    break;
                case "weboverlay":
                    TWXUIWeboverlay.show(dpa, action);
                    break;
                default:
                    // An unknown type is only logged as a warning, and nothing happens.
                    TWXLogger.warn("Unknown article action: " + action.getType());
                    break;
            }
        } catch (Exception e) {
            // The type and target are logged so that a malformed action can be traced; the
            // button's other actions are unaffected.
            TWXLogger.error("Failed article action " + action.getType() + " " + target, e);
        }
    }
}
