/*
 * Opens the DOI stored in ConstantValue.DOI_ID in an AdvancedWebView, with the header titled by
 * ConstantValue.searchKeyword. A custom WebViewClient takes over every navigation. The first PDF
 * link is wrapped in an embedded viewer, data:image links go back to ConstantValue.WEBURL, and all
 * other links load in place. The isPdf flag is shared between that client's
 * shouldOverrideUrlLoading and onPageFinished. Download requests arrive through the
 * AdvancedWebView listener and are queued with DownloadManager only when Utils.checkPermission
 * passes and the suggested name contains ".pdf".
 */
package com.veltaria.fragments

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.veltaria.R
import com.veltaria.constants.ConstantValue
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.utils.Utils

import im.delight.android.webview.AdvancedWebView

/**
 * Of the listener callbacks, only onDownloadRequested has a body; the others are empty.
 */
class DOIFragment : Fragment(), AdvancedWebView.Listener {
    lateinit var viewWeb: View
    /**
     * When true, the next link containing ".pdf" is wrapped in the viewer. Wrapping sets it to
     * false, and it returns to true when any page whose URL contains ".pdf" finishes loading.
     */
    private var isPdf: Boolean = true
    private lateinit var backClickCallback: BackClickCallback
    /**
     * Set in initDefine; onDownloadRequested dereferences it with !!, so downloads depend on
     * initDefine having run.
     */
    var mgr: DownloadManager? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewWeb = view
        initDefine()
    }

    private fun initDefine() {
        viewWeb.findViewById<ImageView>(R.id.ivhistory).visibility = View.GONE
        mgr = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        viewWeb.findViewById<TextView>(R.id.tvFragmentTitle).text = ConstantValue.searchKeyword
        backClickCallback = context!! as BackClickCallback
        viewWeb.findViewById<ImageView>(R.id.ivBack).setImageResource(R.drawable.ic_new_back)
        viewWeb.findViewById<ImageView>(R.id.ivBack).setColorFilter(context!!.resources.getColor(R.color.colorWhite))
        viewWeb.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            backClickCallback.onClickBack()
        }
        // The cast requires the host context to be an Activity, which is also the Activity handed
        // to the listener.
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).setListener(context as Activity, this)
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).settings.javaScriptEnabled = true
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).settings.loadWithOverviewMode = true
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).settings.useWideViewPort = true
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).isScrollbarFadingEnabled = false
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).settings.builtInZoomControls = true
        // Because shouldOverrideUrlLoading always returns true, the WebView never follows a link
        // itself, and every branch must call loadUrl explicitly.
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // PDFs are opened once through the embedded Google viewer
                if (url.contains(".pdf") && isPdf) {
                    isPdf = false
                    view.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=$url")
                } else if (url.contains("data:image")) {
                    view.loadUrl(ConstantValue.WEBURL)
                } else {
                    view.loadUrl(url)
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // The viewer URL contains the wrapped PDF address, so when it finishes loading
                // this check re-arms the flag for the next PDF link.
                if (url.contains(".pdf")) {
                    isPdf = true
                }
                super.onPageFinished(view, url)
            }
        }
        // The DOI is appended to the resolver prefix, and the resolver's redirects then pass
        // through the client above.
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).loadUrl("http://dx.doi.org/" + ConstantValue.DOI_ID)
    }


    override fun onPageStarted(url: String?, favicon: Bitmap?) {}

    override fun onPageFinished(url: String?) {}

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {}

    override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {
        // If the permission check fails or the suggested name lacks ".pdf" (in any case), the
        // request is silently ignored. A null suggestedFilename throws at the !! call.
        if (Utils.checkPermission(context!!)) {
            if (suggestedFilename!!.contains(".pdf", true)) {
                // comma is "," when AUTHOR is non-empty and "" otherwise.
                val comma = if (ConstantValue.AUTHOR != "") ("" + ",") else "" + ""
                val request = DownloadManager.Request(Uri.parse(url))
                request.setMimeType(mimeType)
                // The WebView's cookies and user agent are copied so the download request is sent
                // with the same session as the page.
                request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                request.addRequestHeader("User-Agent", userAgent)
                request.setDescription("Downloading file...")
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType))
                request.allowScanningByMediaScanner()
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // The file goes under the app-specific external files directory, in a folder named
                // after app_name. Its name is exactly AUTHOR + comma + YEAR, for example "Lee,Y"
                // for AUTHOR "Lee" and YEAR "Y", or just "Y" when AUTHOR is empty.
                request.setDestinationInExternalFilesDir(
                        context,
                        context!!.resources.getString(R.string.app_name),
                        ConstantValue.AUTHOR + comma +
                                ConstantValue.YEAR
                )
                mgr!!.enqueue(request)
                Toast.makeText(context, "Downloading File", Toast.LENGTH_LONG).show()
            }
        }

    }

    override fun onExternalPageRequest(url: String?) {}



}
