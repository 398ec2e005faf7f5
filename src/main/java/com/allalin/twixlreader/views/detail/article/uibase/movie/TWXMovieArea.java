package com.allalin.twixlreader.views.detail.article.uibase.movie;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXTwixlElement;

import java.io.File;

/**
 * A movie's box, tagged "movie" + id. It stays empty (the page shows through) until the movie is
 * started; the player is dropped again when it stops.
 */
public class TWXMovieArea extends RelativeLayout {

    private final TWXDetailPageArticle dpa;
    private final TWXMovie movie;
    private VideoView video;

    public TWXMovieArea(Context context, TWXDetailPageArticle dpa, TWXMovie movie) {
        super(context);
        this.dpa = dpa;
        this.movie = movie;
        setTag("movie" + movie.getId());
    }

    public TWXMovie getMovie() {
        return movie;
    }

    /**
     * Plays the movie file from the article folder, or its web URL; a playing movie goes on.
     */
    public void startMovie() {
        if (video == null) {
            video = new VideoView(getContext());
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.setLooping(movie.isLoop());
                }
            });
            addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (TWXTwixlElement.isValidWebUrl(movie.getFile())) {
                video.setVideoURI(Uri.parse(movie.getFile()));
            } else {
                video.setVideoPath(new File(dpa.articleFile, movie.getFile()).getPath());
            }
        }
        video.start();
    }

    public void stopMovie() {
        if (video != null) {
            video.stopPlayback();
            removeView(video);
            video = null;
        }
    }
}
