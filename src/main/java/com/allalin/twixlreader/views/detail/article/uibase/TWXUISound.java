package com.allalin.twixlreader.views.detail.article.uibase;

import android.media.MediaPlayer;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;

import java.io.File;

/**
 * The one sound player of the articles; the article page releases and replaces audiostream to stop
 * it. mSound is the sound it plays.
 */
public final class TWXUISound {

    public static MediaPlayer audiostream = new MediaPlayer();
    public static TWXSound mSound;

    private TWXUISound() {
    }

    /**
     * Plays the sound's file from the article folder, from position (ms) on, in place of any other
     * sound, and stops the movies. Asked for the sound that is playing, it stops it instead.
     */
    public static void createAudio(TWXDetailPageArticle dpa, TWXSound sound, int position) {
        boolean playing = sound == mSound && audiostream.isPlaying();
        dpa.stopCurrentAudio();
        if (playing) {
            return;
        }
        dpa.stopMovieBecauseSoundStarted(-1);
        try {
            audiostream.setDataSource(new File(dpa.articleFile, sound.getFile()).getPath());
            audiostream.setLooping(sound.isLoop());
            audiostream.prepare();
            audiostream.seekTo(position);
            audiostream.start();
            mSound = sound;
        } catch (Exception e) {
            TWXLogger.error("Failed to play sound " + sound.getFile(), e);
        }
    }
}
