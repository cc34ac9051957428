/*
 * Plays one fixed YouTube video inside a YouTubePlayerView and closes on the back icon or back
 * press. The activity extends YouTubeBaseActivity, which YouTubePlayerView needs as its host. It
 * registers itself as the initialization listener, so playback starts only in
 * onInitializationSuccess.
 */
package com.veltaria.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.veltaria.R

class HelpActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        val youTubePlayerView = findViewById<View>(R.id.youtube_player_view) as YouTubePlayerView
        // initialize works asynchronously and reports to the listener methods below.
        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        player: YouTubePlayer,
        wasRestored: Boolean
    ) {
        // loadVideo starts playback as soon as the video loads.
        player.loadVideo("ngPOOJdN1cw")
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
    }

    /**
     * On failure nothing happens, and the view shows no video.
     */
    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?,
        result: YouTubeInitializationResult?
    ) {
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }



}
