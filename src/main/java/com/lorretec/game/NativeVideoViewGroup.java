package com.lorretec.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorretec.game.main.R;

/**
 * Plays a raw video resource once the TextureView surface exists. The end listener runs on
 * completion, on skip, or when the video can't be opened.
 */
public class NativeVideoViewGroup extends ConstraintLayout implements TextureView.SurfaceTextureListener {

    private TextureView _textureView;
    private MediaPlayer _mediaPlayer;
    private Surface _surface;
    private int _videoId;
    private boolean _canSkip;

    private Runnable _playEndListener;

    public NativeVideoViewGroup(Context context, int videoId, boolean canSkip) {
        super(context);
        _videoId = videoId;
        _canSkip = canSkip;
        init(context);
    }

    public NativeVideoViewGroup(Context context, AttributeSet attrs, int videoId, boolean canSkip) {
        super(context, attrs);
        _videoId = videoId;
        _canSkip = canSkip;
        init(context);
    }

    public NativeVideoViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int videoId, boolean canSkip) {
        super(context, attrs, defStyleAttr);
        _videoId = videoId;
        _canSkip = canSkip;
        init(context);
    }

    public void setNativeVideoPlayEndListener(Runnable listener) {
        _playEndListener = listener;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.native_video_view_group, this);
        _textureView = findViewById(R.id.textureView);
        _textureView.setSurfaceTextureListener(this);

        _mediaPlayer = new MediaPlayer();
        _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback starts from the prepared callback, not right after prepare().
        _mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                _mediaPlayer.start();
            }
        });
        _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playEnd();
            }
        });
        _mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                changeVideoSize();
            }
        });

        // The skip button starts hidden. When skipping is allowed it appears after 5000 ms and
        // ends playback early.
        final Button skipBtn = findViewById(R.id.skipButton);
        skipBtn.setVisibility(GONE);
        if (_canSkip) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    skipBtn.setVisibility(View.VISIBLE);
                }
            }, 5000);
            skipBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    playEnd();
                }
            });
        }
    }

    /**
     * Fits the video inside the display, keeping its aspect ratio, centred by the 0.5 biases.
     * Example: a 1920x1080 video on a 1080x2340 screen gives scale = min(2340/1080, 1080/1920) =
     * 0.5625, so 1080x607.
     */
    public void changeVideoSize() {
        float videoWidth = _mediaPlayer.getVideoWidth();
        float videoHeight = _mediaPlayer.getVideoHeight();
        float winWidth = getResources().getDisplayMetrics().widthPixels;
        float winHeight = getResources().getDisplayMetrics().heightPixels;
        float scale = Math.min(winHeight / videoHeight, winWidth / videoWidth);
        float width = videoWidth * scale;
        float height = videoHeight * scale;
        ConstraintLayout.LayoutParams params = (LayoutParams)_textureView.getLayoutParams();
        params.width = (int)width;
        params.height = (int)height;
        params.verticalBias = 0.5f;
        params.horizontalBias = 0.5f;
        _textureView.setLayoutParams(params);
    }

    /**
     * Shared by completion, skip and a failed open. It releases the player, so the player can't
     * be used afterwards. The listener runs after the release, once: a later call does nothing.
     */
    private void playEnd() {
        if (_mediaPlayer == null) {
            return;
        }
        releasePlayer();
        if (_playEndListener != null) {
            _playEndListener.run();
        }
    }

    /**
     * Releases the surface and the player; afterwards _mediaPlayer is null.
     */
    private void releasePlayer() {
        if (_surface != null) {
            _surface.release();
        }
        _surface = null;
        // stop() can throw IllegalStateException in some player states. It is caught so the
        // release, and then playEnd's listener, still run.
        try {
            if (_mediaPlayer.isPlaying()) {
                _mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        _mediaPlayer.release();
        _mediaPlayer = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The data source is opened only once a surface exists, so decoded frames always have a
        // target.
        _surface = new Surface(surfaceTexture);
        _mediaPlayer.setSurface(_surface);

        try (AssetFileDescriptor fd = getResources().openRawResourceFd(_videoId)) {
            _mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            _mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // A video that can't be opened ends at once, so the caller is still answered.
            playEnd();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The view is going away: the player and surface are released, and returning true lets
        // the view release its SurfaceTexture.
        if (_mediaPlayer != null) {
            releasePlayer();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
