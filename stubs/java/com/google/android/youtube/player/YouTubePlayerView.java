// Stand-in for the YouTube Android Player API's YouTubePlayerView, in place of the YouTube app:
// initialize hands a player to the listener on the main thread; the player plays nothing but shows
// and logs (tag "YouTubePlayer") the video it is asked for and what is done with it.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView label;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    private class Player implements YouTubePlayer {
        private String videoId;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            label.setText("Video: " + videoId);
            Log.i("YouTubePlayer", "loadVideo " + videoId);
        }

        @Override
        public void play() {
            Log.i("YouTubePlayer", "play " + videoId);
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            Log.i("YouTubePlayer", "setFullscreen " + fullscreen);
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            Log.i("YouTubePlayer", "setPlayerStyle " + style);
        }
    }
}
