/*
 * Plays a movie content item in a black area placed below a 64-unit top margin. startLoading
 * builds a MediaPlayer and a TextureView only once, guarded by loaded. When the texture becomes
 * available, it is wrapped in a Surface and handed to the player. startPlayingMovie then sets the
 * content URL as data source and prepares the player, and onPrepared binds the MediaController,
 * whose play, pause and seek calls come back through the MediaPlayerControl methods here. Playback
 * starts from onStart when the autostart flag is set, or from the downloaded notification when the
 * page is visible. stopProcessingContentItem releases the player so the next startLoading builds a
 * fresh one.
 */
package com.allalin.twixlreader.views.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;

/**
 * Detail page view for showing an movie item.
 */
public final class TWXDetailPageMovie extends TWXDetailPage implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, TextureView.SurfaceTextureListener {

    private Context context;
    private MediaController mMediaController;
    private MediaPlayer mMediaPlayer;
    /**
     * Wraps the TextureView's texture. It is created when the texture becomes available and
     * released when the texture is destroyed.
     */
    private Surface drawSurface;
    private RelativeLayout relativeLayout;

    /**
     * True from the moment startLoading builds a player until stopProcessingContentItem releases
     * it; it stops a second player from being built.
     */
    private boolean loaded = false;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructs the
     * fragment. onPrepared uses it to show the controller.
     */
    private Handler handler = new Handler();
    private TextureView mTextureView;

    public static TWXDetailPageMovie newInstance(String contentItemId, boolean processOnInstantiateItem) {
        // Helper to create fragment using the Factory method.
        TWXDetailPageMovie fragment = new TWXDetailPageMovie();
        // Create Bundle in order to pass all needed params to fragment.
        Bundle arguments = new Bundle();
        arguments.putString("contentItemId", contentItemId);
        arguments.putBoolean("processOnInstantiateItem", processOnInstantiateItem);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read XML layout.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // Save context for reuse.
        this.context = inflater.getContext();
        // Initialize TWXContentItem.
        String contentItemId = getArguments().getString("contentItemId");
        // Must come before configureColors below, which dereferences contentItem.
        contentItem = TWXContentRepository.contentItemById(contentItemId, context);
        processOnInstantiateItem = getArguments().getBoolean("processOnInstantiateItem");
        // Color scheme.
        configureColors();
        // Horizontal RelativeLayout.
        relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // A top margin of 64, scaled through setScaledMargins, keeps the black movie area clear of
        // the top of the page.
        TWXPixelKit.setScaledMargins(layoutParams, 0, 64, 0, 0, context);
        relativeLayout.setLayoutParams(layoutParams);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hides a visible controller, or shows it for 20000 ms, that is 20 seconds.
                // mMediaController is assigned further down, before the view is returned.
                if (mMediaController.isShowing()) {
                    mMediaController.hide();
                }
                else {
                    mMediaController.show(20000);
                }
            }
        });
        // Place.
        view.addView(relativeLayout);
        // Media controller.
        mMediaController = new MediaController(context);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is cleared first so a later onStart does not repeat this. startPlayingMovie has
        // a player to use only when processing took the downloaded branch; otherwise playback is
        // started from the downloaded notification.
        if (processOnInstantiateItem) {
            processOnInstantiateItem = false;
            startProcessingContentItem();
            startPlayingMovie();
        }
    }

    @Override
    public void startProcessingContentItem() {
        // The base call tints the progress bar and needs the item's project to be non-null.
        super.startProcessingContentItem();

        // Check first if the content is already downloaded.
        if(contentItem.isDownloaded(context) && contentItem.getContentUrlString() != null){
            makeEmptyForContent();
            startLoading();
        }
        else {
            // Load.
            TWXDownloadAPITask.reloadContentItem(contentItem.getId(), false, context.getApplicationContext());

            // Reset labels.
            titleLabel.setText(contentItem.getTocTitleText().isEmpty() ? contentItem.getTitleText() : contentItem.getTocTitleText());
            descriptionLabel.setText(translate(R.string.preparing_download));

            if (!contentItem.getCellStyle().getCoverScaling().equals("none")) {
                Picasso.with(context).load(contentItem.getCoverImageUrl()).into(articleThumbnailView);
            }

            // Make section visible.
            loadingRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When loaded is false, this method does nothing, not even resetting the overlays.
     */
    @Override
    public void stopProcessingContentItem() {
        // A released MediaPlayer cannot be reused, so loaded is reset and the next startLoading
        // builds a new player and texture view. reset() is valid in every state, also for a player
        // that was never prepared. The listener is detached so the removed view no longer calls
        // back here.
        if (loaded) {
            // Labels.
            prepareForReuse();
            // Player.
            mMediaController.hide();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Remove view.
            relativeLayout.removeView(mTextureView);
            mTextureView.setSurfaceTextureListener(null);
            // Reset flag.
            loaded = false;
        }
    }

    @Override
    protected void startLoading() {
        // loaded is set before anything is built, so a second call, such as a downloaded
        // notification after processing already loaded, returns without making another player.
        // Preparing the player is left to startPlayingMovie.
        if (!loaded) {
            try {
                // Set flag.
                loaded = true;
                // Media player.
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnPreparedListener(this);
                // Texture view.
                mTextureView = new TextureView(context);
                RelativeLayout.LayoutParams  texturelp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                mTextureView.setLayoutParams(texturelp);
                mTextureView.setSurfaceTextureListener(this);
                // Once the view is attached and drawn, its texture becomes available and
                // onSurfaceTextureAvailable gives the player its surface.
                relativeLayout.addView(mTextureView);
            }
            catch (Exception exception) {
                TWXLogger.error(exception.toString());
            }
        }
    }

    /**
     * prepare() blocks the calling thread until the player is ready. Any exception is logged, and
     * the player stays unprepared.
     */
    public void startPlayingMovie() {
        try {
            mMediaPlayer.setDataSource(contentItem.getContentUrlString());
            mMediaPlayer.prepare();
        }
        catch (Exception exception) {
            TWXLogger.error(exception.toString());
        }
    }

    @Override
    public void consumeNotification(TWXNotification notification) {
        // Handle notification.
        if (notification.getItemId().equals(contentItem.getId())) {
            // Notifications for other items are ignored. A progress notification's info must parse
            // as an integer, or Integer.parseInt throws.
            if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
                didUpdateProgress(Integer.parseInt(notification.getInfo()));
            }
            else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloaded)) {
                makeEmptyForContent();
                startLoading();
                // The shown page was started before its player existed, so it is started now
                if (getUserVisibleHint()) {
                    startPlayingMovie();
                }
            }
            else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloadFailed)) {
                // Show failed view.
                failedProcessingContentItem(notification.getInfo());
            }
        }
    }

    //
    // TextureView.SurfaceTextureListener
    //

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height){

    }

    /**
     * The Surface made from the texture is released here; returning true has the TextureView
     * release the SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface){
        drawSurface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface){

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player renders into this surface. mMediaPlayer already exists here because the
        // TextureView is only created in startLoading, after the player.
        drawSurface = new Surface(surface);
        mMediaPlayer.setSurface(drawSurface);
    }

    //
    // MediaController.MediaPlayerControl
    //

    @Override
    public void start() {
        // Play, pause, duration, position, seek and playing state are passed straight through to
        // mMediaPlayer for the controller.
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mMediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage(){
        // Buffering is not tracked, so a constant 0 is reported.
        return 0;
    }

    @Override
    public boolean canPause() {
        // This and the two seek checks below return true, so the controller enables its pause and
        // both seek buttons.
        return true;
    }

    @Override
    public boolean canSeekBackward(){
        return true;
    }

    @Override
    public boolean canSeekForward(){
        return true;
    }

    @Override
    public int getAudioSessionId(){
        // Reports a constant 0 instead of the player's own audio session id.
        return 0;
    }

    //
    // MediaPlayer.OnPreparedListener
    //

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Binds the controller to this fragment as its MediaPlayerControl and anchors it to the
        // movie area.
        mMediaController.setMediaPlayer(this);
        mMediaController.setAnchorView(relativeLayout);

        // Enabling and showing the controller is posted to the handler, so it runs after
        // onPrepared returns; the controller then stays up for 20000 ms.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mMediaController.setEnabled(true);
                mMediaController.show(20000);
            }
        });
    }
}
