package com.allalin.twixlreader.views.detail.article.uibase.articlescroll;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXButton;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXMultistate;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.model.TWXTwixlElement;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIButton;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUISound;
import com.allalin.twixlreader.views.detail.article.uibase.movie.TWXMovieArea;
import com.allalin.twixlreader.views.detail.article.uibase.multistate.TWXMultistateViewFlipper;
import com.allalin.twixlreader.views.detail.article.uibase.scrollable.TWXScrollableView;
import com.allalin.twixlreader.views.detail.article.uibase.scrollable.TWXScrollableZoomView;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWebview;
import com.allalin.twixlreader.views.detail.article.util.TWXUtil;

import java.util.ArrayList;

/**
 * One page's element layer: the page image and a view per element, each at offset + design
 * position * scale. A tap that no child takes goes to onTap in this layer's coordinates, which
 * are the ones the article page's tapCheck expects. Scrollables reuse it for their content, with
 * no offset and their own onTap.
 */
public class TWXPageInteractiveContent extends RelativeLayout {

    protected final TWXDetailPageArticle dpa;
    private final double offsetX;
    private final double offsetY;
    private final ArrayList<TWXSound> autoplaySounds = new ArrayList<TWXSound>();
    private final GestureDetector tapDetector;

    public TWXPageInteractiveContent(Context context, TWXDetailPageArticle dpa, double offsetX, double offsetY) {
        super(context);
        this.dpa = dpa;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap((int) e.getX(), (int) e.getY());
                return true;
            }
        });
    }

    protected void onTap(int x, int y) {
        dpa.tapCheck(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Layout params for a box given in design units.
     */
    public RelativeLayout.LayoutParams box(double x, double y, double w, double h) {
        double scale = dpa.scale;
        return dpa.getRelativeParam((int) Math.round(offsetX + x * scale), (int) Math.round(offsetY + y * scale),
                (int) Math.round(w * scale), (int) Math.round(h * scale), true);
    }

    private RelativeLayout.LayoutParams box(TWXTwixlElement e) {
        return box(e.getX(), e.getY(), e.getW(), e.getH());
    }

    /**
     * Builds the page's views, replacing any built before. The page image fills the design page,
     * or the long page's height.
     */
    public void render(TWXPage page) {
        removeAllViews();
        autoplaySounds.clear();
        Context context = getContext();
        double pageWidth = dpa.isPortrait ? dpa.xmlHeight : dpa.xmlWidth;
        double pageHeight = page.getHeight() > 0 ? page.getHeight() : (dpa.isPortrait ? dpa.xmlWidth : dpa.xmlHeight);
        addImage(page.getFile(), 0, 0, pageWidth, pageHeight);
        for (TWXMultistate m : page.getMultistates()) {
            addView(new TWXMultistateViewFlipper(context, dpa, m), box(m));
        }
        for (TWXScrollable s : page.getScrollables()) {
            addView(s.isZoom() ? new TWXScrollableZoomView(context, dpa, s) : new TWXScrollableView(context, dpa, s), box(s));
        }
        for (TWXTwixlElement w : page.getWebviews()) {
            addView(new TWXUIWebview(context, dpa, w.getFile()), box(w));
        }
        addElements(page.getButtons(), page.getSounds(), page.getMovies());
    }

    /**
     * Adds a movie area per movie and a TWXUIButton per button that has an image; sounds need no
     * view, only the autoplay ones are kept.
     */
    public void addElements(ArrayList<TWXButton> buttons, ArrayList<TWXSound> sounds, ArrayList<TWXMovie> movies) {
        for (TWXMovie m : movies) {
            addView(new TWXMovieArea(getContext(), dpa, m), box(m));
        }
        for (TWXButton b : buttons) {
            if (!b.getNormal().isEmpty()) {
                addView(new TWXUIButton(getContext(), dpa, b), box(b));
            }
        }
        for (TWXSound s : sounds) {
            if (s.isAutoplay()) {
                autoplaySounds.add(s);
            }
        }
    }

    public void addImage(String file, double x, double y, double w, double h) {
        if (!file.isEmpty()) {
            addView(TWXUtil.imageView(getContext(), dpa.articleFile, file), box(x, y, w, h));
        }
    }

    /**
     * Stops every movie in this layer, scrollables included, except the one with movieId.
     */
    public void stopMovieBecauseSoundStarted(int movieId) {
        media(this, false, movieId, false);
    }

    /**
     * Starts the first autoplay sound (unless it is playing), then the autoplay movies and the
     * timed multistates.
     */
    public void runAutoPlay() {
        if (!autoplaySounds.isEmpty() && TWXUISound.mSound != autoplaySounds.get(0)) {
            TWXUISound.createAudio(dpa, autoplaySounds.get(0), 0);
        }
        media(this, true, 0, true);
    }

    /**
     * Stops all movies, multistate timers and the sound.
     */
    public void stopAutoPlay() {
        media(this, false, Integer.MIN_VALUE, true);
        dpa.stopCurrentAudio();
    }

    private static void media(View view, boolean play, int exceptMovieId, boolean multistates) {
        if (view instanceof TWXMovieArea) {
            TWXMovieArea area = (TWXMovieArea) view;
            if (!play && area.getMovie().getId() != exceptMovieId) {
                area.stopMovie();
            } else if (play && area.getMovie().isAutoplay()) {
                area.startMovie();
            }
        } else if (view instanceof TWXMultistateViewFlipper) {
            if (multistates) {
                ((TWXMultistateViewFlipper) view).autoPlay(play);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                media(group.getChildAt(i), play, exceptMovieId, multistates);
            }
        }
    }
}
