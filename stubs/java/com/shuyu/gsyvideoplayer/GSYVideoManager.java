// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu:gsyVideoPlayer-java), not served: the one platform
// MediaPlayer that every player view shares, bound to the view that last started playing.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView;

import java.util.Map;

public class GSYVideoManager {
    private static GSYVideoManager instance;

    private MediaPlayer mediaPlayer;
    private GSYVideoControlView listener;
    private int playPosition = -22;
    private String playTag = "";
    private boolean needMute;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    /** Stops and releases the shared player; the view that was playing returns to its normal state. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        GSYVideoControlView last = manager.listener;
        manager.listener = null;
        manager.releasePlayer();
        if (last != null) {
            last.onCompletion();
        }
    }

    /** Pauses the shared player (the host activity went to the background). */
    public static void onPause() {
        MediaPlayer player = instance().mediaPlayer;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Leaves full screen when the activity shows a full-screen player; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View full = content.findViewById(GSYBaseVideoPlayer.getFullScreenId());
        if (full instanceof GSYBaseVideoPlayer && ((GSYBaseVideoPlayer) full).getOriginPlayer() != null) {
            ((GSYBaseVideoPlayer) full).getOriginPlayer().clearFullscreenLayout();
            return true;
        }
        return false;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (mediaPlayer != null) {
            float volume = needMute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    /** Binds the view and prepares url on a new player; the view that played before is reset. */
    public void prepare(GSYVideoControlView view, String url, Map<String, String> headers, Context context) throws Exception {
        GSYVideoControlView last = listener;
        listener = null;
        releasePlayer();
        if (last != null && last != view) {
            last.onCompletion();
        }
        listener = view;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp == mediaPlayer && listener != null) {
                listener.onPrepared();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer && listener != null) {
                listener.onAutoCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer && listener != null) {
                listener.onError(what, extra);
            }
            return true;
        });
        setNeedMute(needMute);
        player.setDataSource(context, Uri.parse(url), headers);
        player.prepareAsync();
    }

    /** Makes view the one whose surface shows the video, as when a full-screen copy takes over or hands back. */
    public void bind(GSYVideoControlView view, Surface surface) {
        listener = view;
        setDisplay(surface);
    }

    public void setDisplay(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public GSYVideoControlView getListener() {
        return listener;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
