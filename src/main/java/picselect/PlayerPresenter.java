/*
 * Plays videos for the picture selector's preview using IjkPlayerView and relays player events to
 * a shared list of OnPlayerListener objects. onPlayerAttachedToWindow creates the player and
 * installs the prepared, completion and error callbacks, and onStarPlayer then sets looping and
 * the source on the view's player. Pause, resume and isPlaying act on the view's current player
 * and do nothing or report false when there is none, while detaching or destroying releases it.
 */
package picselect;

import android.content.Context;
import android.view.View;

import com.example.commonsdk.picselect.IjkPlayerView;

import java.util.concurrent.CopyOnWriteArrayList;

import com.luck.picture.lib.config.SelectorProviders;

import com.luck.picture.lib.engine.VideoPlayerEngine;

import com.luck.picture.lib.entity.LocalMedia;

import com.luck.picture.lib.interfaces.OnPlayerListener;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerPresenter implements VideoPlayerEngine<IjkPlayerView> {

    /**
     * Shared by every player view this engine drives, so each event from any view reaches all
     * registered listeners.
     */
    private final CopyOnWriteArrayList<OnPlayerListener> listeners = new CopyOnWriteArrayList<>();

    //region  播放器事件回调
    @Override
    public void addPlayListener(OnPlayerListener videoPlayerListener) {
        // Adding a listener that is already present is a no-op, so each one is notified once per
        // event.
        if (!listeners.contains(videoPlayerListener)) {
            listeners.add(videoPlayerListener);

        }
    }

    @Override
    public void removePlayListener(OnPlayerListener videoPlayerListener) {
        // Passing null removes every listener instead of one.
        if (videoPlayerListener != null) {
            listeners.remove(videoPlayerListener);
        } else {
            listeners.clear();
        }
    }
    //endregion


    @Override
    public View onCreateVideoPlayer(Context context) {
        // Each call makes a new view; its player is created later, when the view is attached to a
        // window.
        return new IjkPlayerView(context);
    }


    @Override
    public void onPlayerDetachedFromWindow(IjkPlayerView playerView) {
        playerView.releasePlayer();
    }

    @Override
    public boolean isPlaying(IjkPlayerView playerView) {
        // With no player this reports false rather than throwing.
        IjkMediaPlayer mediaPlayer = playerView.getMediaPlayer();
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void onPause(IjkPlayerView playerView) {
        IjkMediaPlayer mediaPlayer = playerView.getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onStarPlayer(IjkPlayerView playerView, LocalMedia mediaInfo) {
        IjkMediaPlayer player = playerView.getMediaPlayer();
        // Looping is read from the selector config every time a new source is set.
        boolean looping = SelectorProviders.getInstance().getSelectorConfig().isLoopAutoPlay;
        player.setLooping(looping);
        // The source is handed to the view, not the player, after looping is set.
        playerView.setVideoPath(mediaInfo.getAvailablePath());
    }

    @Override
    public void onPlayerAttachedToWindow(IjkPlayerView playerView) {
        // A fresh player is initialised on each attach and gets new callbacks, which all read the
        // shared listeners field.
        AbstractMediaPlayer player = playerView.initMediaPlayer();
        // Playback starts by itself once prepared, and listeners hear onPlayerReady() only after start.
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.start();
                for (int i = 0; i < listeners.size(); i++) {
                    OnPlayerListener listener = listeners.get(i);
                    listener.onPlayerReady();
                }

            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Order: reset the player, notify listeners with onPlayerEnd(), then reset the view.
                mp.reset();
                for (int i = 0; i < listeners.size(); i++) {
                    OnPlayerListener listener = listeners.get(i);
                    listener.onPlayerEnd();
                }
                playerView.reset();
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                for (int i = 0; i < listeners.size(); i++) {
                    OnPlayerListener listener = listeners.get(i);
                    listener.onPlayerError();
                }
                // Returning false means the error is not consumed, so the completion listener also
                // runs and the reset path follows onPlayerError().
                return false;
            }
        });
    }

    @Override
    public void destroy(IjkPlayerView playerView) {
        // Same as onPlayerDetachedFromWindow: both release the player.
        playerView.releasePlayer();
    }

    @Override
    public void onResume(IjkPlayerView playerView) {
        IjkMediaPlayer mediaPlayer = playerView.getMediaPlayer();
        // Resume simply restarts the existing player; with no player nothing happens.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
}
