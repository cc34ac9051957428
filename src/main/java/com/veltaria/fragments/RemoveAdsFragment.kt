/*
 * Shows the remove-ads screen. onCreateView binds the restore and subscribe buttons, and
 * onViewCreated sets up the shared header with a "Remove Ads" title and a white back button. Back
 * goes to the host's BackClickCallback and subscribe goes to its RemoveAdsCallback, so the host
 * activity must implement both interfaces.
 */
package com.veltaria.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.veltaria.R
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.RemoveAdsCallback

class RemoveAdsFragment : Fragment() {

    private lateinit var btnRestore: Button
    lateinit var viewFragment : View
    private lateinit var backClickCallback: BackClickCallback
    private lateinit var removeAdsCallback: RemoveAdsCallback
    private lateinit var btn_subscribe: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_remove_ads, container, false)

        initViews(view)
        return view
    }
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        viewFragment=view
        initDefine()
    }

    private fun initDefine() {
        viewFragment.findViewById<ImageView>(R.id.ivhistory).setVisibility(View.GONE)

        backClickCallback = context as BackClickCallback
        // Both callbacks are cast from the host context, so a host missing either interface throws
        // ClassCastException here.
        removeAdsCallback = context as RemoveAdsCallback
        viewFragment.findViewById<TextView>(R.id.tvFragmentTitle).setText("Remove Ads")
        viewFragment.findViewById<ImageView>(R.id.ivBack).setImageResource(R.drawable.ic_new_back)
        viewFragment.findViewById<ImageView>(R.id.ivBack).setColorFilter(context!!.getResources().getColor(R.color.colorWhite));
        viewFragment.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            backClickCallback.onClickBack()
        }

    }


    /**
     * Runs from onCreateView, before initDefine assigns removeAdsCallback. This order works
     * because the subscribe listener reads the callback only on click, after onViewCreated has
     * run.
     */
    private fun initViews(view: View) {
        btnRestore = view.findViewById(R.id.btnRestore)
        btn_subscribe = view.findViewById(R.id.btn_subscribe)
        btnRestore.setOnClickListener {
        }
        btn_subscribe.setOnClickListener {
            removeAdsCallback.onClickRemoveAdsRestore()
        }
    }


}
