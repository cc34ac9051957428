/*
 * Shows a help screen with an embedded YouTube player and a title bar whose back button hands
 * control to the hosting activity. onCreateView inflates the layout and starts player
 * initialization. The listener then either plays a fixed video in fullscreen or reports the
 * failure. After that, onViewCreated stores the root view and calls initDefine to set up the title
 * bar.
 */
package com.veltaria.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.veltaria.R
import com.veltaria.interfaces.BackClickCallback

class HelpFragment : Fragment() {
    /**
     * Assigned in initDefine by casting the host context, so the hosting activity must implement
     * BackClickCallback or that cast throws ClassCastException.
     */
    private lateinit var backClickCallback: BackClickCallback
    lateinit var viewFragment: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_help, container, false)

        val youTubePlayerView = view.findViewById<YouTubePlayerView>(R.id.youtube_view)
        // Initialization completes asynchronously, and its outcome arrives only through this
        // listener.
        youTubePlayerView.initialize(
            "YOUR_YOUTUBE_API_KEY",
            object : YouTubePlayer.OnInitializedListener {
                override fun onInitializationSuccess(
                    provider: YouTubePlayer.Provider?,
                    youTubePlayer: YouTubePlayer,
                    wasRestored: Boolean
                ) {
                    // Only a fresh initialization starts playback; a restored player keeps its
                    // restored state instead of reloading and restarting the video.
                    if (!wasRestored) {
                        // Start the help video in fullscreen
                        youTubePlayer.setFullscreen(true)
                        youTubePlayer.loadVideo("ngPOOJdN1cw")
                        youTubePlayer.play()
                    }
                }

                override fun onInitializationFailure(
                    provider: YouTubePlayer.Provider?,
                    errorReason: YouTubeInitializationResult
                ) {
                    // The failure is shown as a long toast and also logged at debug level, both
                    // using the result's string form.
                    val errorMessage = errorReason.toString()
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
                    Log.d("errorMessage:", errorMessage)
                }
            })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be stored before initDefine runs, because every view lookup there goes through
        // this field.
        viewFragment = view
        initDefine()
    }

    private fun initDefine() {
        val ivhistory = viewFragment.findViewById<ImageView>(R.id.ivhistory)
        ivhistory.visibility = View.GONE

        backClickCallback = context as BackClickCallback
        viewFragment.findViewById<TextView>(R.id.tvFragmentTitle).text = "Help"
        viewFragment.findViewById<ImageView>(R.id.ivBack)
            .setImageResource(R.drawable.ic_new_back)
        viewFragment.findViewById<ImageView>(R.id.ivBack)
            .setColorFilter(context!!.resources.getColor(R.color.colorWhite))
        viewFragment.findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                backClickCallback.onClickBack()
            }
        })
    }

}
