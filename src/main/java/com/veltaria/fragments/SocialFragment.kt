/*
 * Shows a screen of social-network buttons that open external profile pages, along with a back
 * button and a banner ad. After the layout is inflated, onViewCreated stores the view, then
 * initDefine sets the title, host callback and ad before initAction attaches the click listeners.
 * The host context must implement BackClickCallback.
 */
package com.veltaria.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.veltaria.R
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.utils.Utils
import kotlinx.android.synthetic.main.fragment_social.view.*

class SocialFragment : Fragment() {
    lateinit var viewSocial: View
    private lateinit var backClickCallback: BackClickCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_social, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both init methods read viewSocial, so it must be assigned first; reading this lateinit
        // field earlier throws.
        viewSocial = view
        initDefine();
        initAction();
    }

    private fun initDefine() {
        viewSocial.ivhistory.visibility = View.GONE;
        // The cast throws ClassCastException when the host does not implement BackClickCallback.
        backClickCallback = context as BackClickCallback
        viewSocial.tvFragmentTitle.text = "Social Connects"
        Utils.loadBannerAd(viewSocial.adView, activity!!.applicationContext)
    }

    private fun initAction() {
        // Back navigation is left to the host through its callback.
        viewSocial.ivBack.setOnClickListener(View.OnClickListener { v: View? ->
            backClickCallback.onClickBack();
        })
        viewSocial.ivFacebook.setOnClickListener {
            onClickSocialMedia(viewSocial.ivFacebook)
        }

        viewSocial.ivTwitter.setOnClickListener {
            onClickSocialMedia(viewSocial.ivTwitter)
        }

        viewSocial.ivLinkedin.setOnClickListener {
            onClickSocialMedia(viewSocial.ivLinkedin)
        }
    }

    // Chooses the address by the clicked view's id; an id matching none of the three keeps the
    // starting value.
    private fun onClickSocialMedia(view: View) {
        var url = "www.google.com"

        if (view.id == R.id.ivFacebook) {
            url = "https://facebook.com/n/?examplecompany"
        } else if (view.id == R.id.ivTwitter) {
            url = "https://twitter.com/examplecompany"
        } else if (view.id == R.id.ivLinkedin) {
            url = "https://www.linkedin.com/company/examplecompany"
        }

        // ACTION_VIEW lets the system pick an app, such as a browser, to open the parsed address.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }
}
