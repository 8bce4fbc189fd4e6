package picselect;

import android.content.Context;
import android.view.View;

import com.example.commonsdk.picselect.IjkPlayerView;

import java.util.concurrent.CopyOnWriteArrayList;

import k9.g_2;

import m9.k_2;

import n9.a_2;

import p9.q_2;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerPresenter implements k_2<IjkPlayerView> {

    /**
     * Copy-on-write, so a listener can add or remove listeners while a callback loop is running.
     */
    private final CopyOnWriteArrayList<q_2> listeners = new CopyOnWriteArrayList<>();

    //region  播放器事件回调
    @Override
    public void g(q_2 videoPlayerListener) {
        // Each listener is registered at most once.
        if (!listeners.contains(videoPlayerListener)) {
            listeners.add(videoPlayerListener);

        }
    }

    @Override
    public void c(q_2 videoPlayerListener) {
        // A null argument removes every listener.
        if (videoPlayerListener != null) {
            listeners.remove(videoPlayerListener);
        } else {
            listeners.clear();
        }
    }
    //endregion


    @Override
    public View d(Context context) {
        return new IjkPlayerView(context);
    }


    @Override
    public void i(IjkPlayerView playerView) {
        playerView.releasePlayer();
    }

    @Override
    public boolean j(IjkPlayerView playerView) {
        IjkMediaPlayer mediaPlayer = playerView.getMediaPlayer();
        // No player counts as not playing.
        boolean isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
        return isPlaying;
    }

    @Override
    public void h(IjkPlayerView playerView) {
        IjkMediaPlayer mediaPlayer = playerView.getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void a(IjkPlayerView playerView, a_2 mediaInfo) {
        IjkMediaPlayer player = playerView.getMediaPlayer();
        // Looping is read from g_2.c().d().F0 every time a new source is set.
        boolean looping = g_2.c().d().F0;
        player.setLooping(looping);
        playerView.setVideoPath(mediaInfo.d());
    }

    @Override
    public void e(IjkPlayerView playerView) {
        AbstractMediaPlayer player = playerView.initMediaPlayer();
        // Playback starts by itself once prepared, and listeners hear a() only after start.
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.start();
                for (int i = 0; i < listeners.size(); i++) {
                    q_2 listener = listeners.get(i);
                    listener.a();
                }

            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Order: reset the player, notify listeners with b(), then reset the view.
                iMediaPlayer.reset();
                for (int i = 0; i < listeners.size(); i++) {
                    q_2 listener = listeners.get(i);
                    listener.b();
                }
                playerView.reset();
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                for (int i2 = 0; i2 < listeners.size(); i2++) {
                    q_2 listener = listeners.get(i2);
                    listener.c();
                }
                // Returning false means the error is not consumed, so the completion listener also
                // runs and the reset path follows c().
                return false;
            }
        });
    }

    @Override
    public void b(IjkPlayerView playerView) {
        // Same as i: both release the player.
        playerView.releasePlayer();
    }

    @Override
    public void f(IjkPlayerView playerView) {
        IjkMediaPlayer mediaPlayer = playerView.getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
}
