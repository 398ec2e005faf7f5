package com.allalin.twixlreader.views.detail.article.uibase.multistate;

import android.content.Context;
import android.widget.ViewFlipper;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXMultistate;
import com.allalin.twixlreader.views.detail.article.util.TWXUtil;

/**
 * A multistate, with the multistate's id as view id: one image per state, one shown at a time. A
 * tap inside shows the next state; with an interval it also flips on its own during autoplay.
 */
public class TWXMultistateViewFlipper extends ViewFlipper {

    private final TWXMultistate multistate;
    private final double scale;

    public TWXMultistateViewFlipper(Context context, TWXDetailPageArticle dpa, TWXMultistate multistate) {
        super(context);
        this.multistate = multistate;
        this.scale = dpa.scale;
        setId(multistate.getId());
        for (String file : multistate.getStates()) {
            addView(TWXUtil.imageView(context, dpa.articleFile, file));
        }
        if (multistate.getInterval() > 0) {
            setFlipInterval(multistate.getInterval() * 1000);
        }
    }

    /**
     * Takes a tap in its own coordinates; false when the tap is outside it.
     */
    public boolean tapCheck(int x, int y) {
        if (!TWXUtil.tapAreaCheck(x, y, 0, 0, multistate.getH() * scale, multistate.getW() * scale)) {
            return false;
        }
        showNext();
        return true;
    }

    /**
     * Shows the state "next", "previous" or the one at a 0-based index.
     */
    public void showState(String state) {
        if ("next".equals(state)) {
            showNext();
        } else if ("previous".equals(state)) {
            showPrevious();
        } else {
            setDisplayedChild(Integer.parseInt(state));
        }
    }

    public void autoPlay(boolean play) {
        if (multistate.getInterval() > 0) {
            if (play) {
                startFlipping();
            } else {
                stopFlipping();
            }
        }
    }
}
