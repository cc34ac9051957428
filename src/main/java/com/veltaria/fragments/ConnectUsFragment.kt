/*
 * Shows a menu screen whose rows forward taps to the host activity, which must implement both
 * FragmentCallback and BackClickCallback. onCreateView inflates the layout and keeps its root in
 * viewConnectUs. onViewCreated then runs initDefine, which casts the host context to both
 * callbacks, sets up the shared header and loads two banner ads. After that, initAction hides the
 * history icon and binds the back arrow and each row to one navigation call on the callbacks. The
 * fragment opens no screens itself; the host decides what each call shows.
 */
package com.veltaria.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdView
import com.veltaria.R
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.FragmentCallback
import com.veltaria.utils.Utils

class ConnectUsFragment : Fragment() {

    /**
     * Holds the host context cast in initDefine; every row listener calls into it, so it must be
     * set before any click can happen.
     */
    lateinit var fragmentCallback: FragmentCallback
    /**
     * The root view is assigned in onCreateView and read by both init methods, so neither may run
     * before inflation.
     */
    lateinit var viewConnectUs: View
    private lateinit var backClickCallback: BackClickCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewConnectUs = inflater.inflate(R.layout.fragment_connect_us, container, false)
        return viewConnectUs
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters: initAction's listeners use callbacks that initDefine assigns, and
        // reading a lateinit before it is set throws.
        initDefine()
        initAction()
    }

    fun initDefine() {
        // A host that does not implement these interfaces fails here with a ClassCastException
        // when the view is created.
        fragmentCallback = context as FragmentCallback
        backClickCallback = context!! as BackClickCallback
        viewConnectUs.findViewById<ImageView>(R.id.ivBack).setImageResource(R.drawable.ic_new_back)
        viewConnectUs.findViewById<ImageView>(R.id.ivBack).setColorFilter(context!!.resources.getColor(R.color.colorWhite))
        viewConnectUs.findViewById<TextView>(R.id.tvFragmentTitle).text = "Connect Us"
        viewConnectUs.findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        // Both banners are loaded with the application context rather than the fragment's context.
        Utils.loadBannerAd(viewConnectUs.findViewById<AdView>(R.id.adView1), activity!!.applicationContext)
        Utils.loadBannerAd(viewConnectUs.findViewById<AdView>(R.id.adView2), activity!!.applicationContext)
    }

    private fun initAction() {
        // The header layout is shared with other screens, so its history icon is hidden here.
        viewConnectUs.findViewById<ImageView>(R.id.ivhistory).visibility = View.GONE
        viewConnectUs.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            backClickCallback.onClickBack()
        }

        // Each row only forwards to one FragmentCallback method; the host performs the fragment
        // transaction.
        viewConnectUs.findViewById<LinearLayout>(R.id.llPdfBox).setOnClickListener {
            fragmentCallback.callPDFFragment()
        }

        viewConnectUs.findViewById<LinearLayout>(R.id.llAudioBox).setOnClickListener {
            fragmentCallback.callAudioFragment()
        }

        viewConnectUs.findViewById<LinearLayout>(R.id.llSendComments).setOnClickListener {
            fragmentCallback.callEmailFragment()
        }

        viewConnectUs.findViewById<LinearLayout>(R.id.llOtherApp).setOnClickListener {
            fragmentCallback.callOtherAppFragment()
        }

        viewConnectUs.findViewById<LinearLayout>(R.id.llHistory).setOnClickListener {
            fragmentCallback.callHistoryFragment()
        }

        viewConnectUs.findViewById<LinearLayout>(R.id.llTutorial).setOnClickListener {
            fragmentCallback.callHelpFragment()
        }

    }
}
