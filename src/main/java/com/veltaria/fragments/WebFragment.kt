/*
 * Hosts an in-app browser that opens a fixed start URL in an AdvancedWebView and saves PDFs that
 * the page asks to download. initDefine wires the title bar, the back button and the WebView once
 * the view exists. Its WebViewClient routes PDF links through an embedded Google Docs viewer and
 * uses isPdf so that a link is wrapped only once until a PDF page finishes. Downloads reported
 * through the AdvancedWebView listener are queued with DownloadManager into the app's external
 * files folder named app_name, the same folder Uploadpdf reads from. GetPdfFile checks the user's
 * PDFBox list on the server and calls Uploadpdf only for a file name not already there.
 */
package com.veltaria.fragments

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.example.ibc.retrofit.RetrofitBuilder
import com.veltaria.R
import com.veltaria.constants.ConstantValue
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.model.getPdfBox.GetPdfBoxResponse
import com.veltaria.model.sent.SendGetPdfResponse
import com.veltaria.model.uploadHistory.UploadHistoryResponse
import com.veltaria.utils.SessionManagement
import com.veltaria.utils.Utils

import im.delight.android.webview.AdvancedWebView

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebFragment : Fragment(), AdvancedWebView.Listener {

    /**
     * Set from the host context in initDefine; the host must implement BackClickCallback or the
     * cast there throws ClassCastException.
     */
    private lateinit var backClickCallback: BackClickCallback
    var mgr: DownloadManager? = null
    lateinit var viewWeb: View

    /**
     * True when the next PDF link may be wrapped in the viewer; it is cleared on wrapping and set
     * again when a page whose URL contains ".pdf" finishes loading.
     */
    private var isPdf = true
    /**
     * Supplies the user id sent with both server calls; it is created in onCreateView, so those
     * calls need the view to have been created first.
     */
    lateinit var sessionManagement: SessionManagement

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // activity!! throws if the fragment is not yet attached.
        sessionManagement =
            SessionManagement(activity!!.applicationContext)
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewWeb = view

        // Needs viewWeb, so it runs only after the view is assigned above.
        initDefine()

    }

    private fun initDefine() {

        // Kept for onDownloadRequested, which enqueues through mgr!!.
        mgr = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        //register callback for back button click of activity
        val tvTitle = viewWeb.findViewById<TextView>(R.id.tvFragmentTitle)
        tvTitle.text = ConstantValue.VALUE_CATEGORY
        backClickCallback = context!! as BackClickCallback
        viewWeb.findViewById<ImageView>(R.id.ivBack).setImageResource(R.drawable.ic_new_back)
        viewWeb.findViewById<ImageView>(R.id.ivBack)
            .setColorFilter(context!!.resources.getColor(R.color.colorWhite))
        viewWeb.findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    backClickCallback.onClickBack()
                }
            })

        val ivHistory = viewWeb.findViewById<ImageView>(R.id.ivhistory)
        ivHistory.setVisibility(View.GONE)

        // Routes AdvancedWebView callbacks such as onDownloadRequested to this fragment; the host
        // context must be an Activity.
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).setListener(context as Activity, this)
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).getSettings().setJavaScriptEnabled(true)
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).getSettings().setLoadWithOverviewMode(true)
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).getSettings().setUseWideViewPort(true)
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).setScrollbarFadingEnabled(false)
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).getSettings().setBuiltInZoomControls(true)
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains(".pdf") && isPdf) {
                    isPdf = false
                    view.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url))

                } else if (url.contains("data:image")) {
                    view.loadUrl(ConstantValue.WEBURL)

                } else {
                    view.loadUrl(url)
                }
                // Returning true means the WebView does not navigate on its own; each branch above
                // has already called loadUrl.
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Highlights every occurrence of "doi" on each finished page.
                viewWeb.findViewById<AdvancedWebView>(R.id.webView).findAll("doi")
                // Re-arms PDF wrapping once a URL containing ".pdf", such as the viewer page, has
                // finished loading.
                if (url.contains(".pdf")) {
                    isPdf = true
                }
                super.onPageFinished(view, url)
            }
        })
        viewWeb.findViewById<AdvancedWebView>(R.id.webView).loadUrl(ConstantValue.WEBURL)
        viewWeb.findViewById<AdvancedWebView>(R.id.webView)
            .setDownloadListener(object : DownloadListener {
                override fun onDownloadStart(
                    url: String?,
                    userAgent: String?,
                    contentDisposition: String?,
                    mimeType: String?,
                    contentLength: Long
                ) {
                    // Hands the download URL to whichever app handles ACTION_VIEW; startActivity
                    // throws ActivityNotFoundException if no app does.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            })
    }

    override fun onDownloadRequested(
        url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long,
        contentDisposition: String?, userAgent: String?
    ) {
        // Nothing is downloaded when the permission check fails or when the suggested name lacks
        // ".pdf" in any letter case; suggestedFilename!! throws on null.
        if (Utils.checkPermission(context!!)) {
            if (suggestedFilename!!.contains(".pdf", true)) {
                // The comma separates author and year only when AUTHOR is non-empty, so AUTHOR "X"
                // and YEAR "Y" give the file name "X,Y", and an empty AUTHOR gives just "Y".
                val comma: String = if (ConstantValue.AUTHOR != "") {
                    ","
                } else {
                    ""
                }
                val request =
                    DownloadManager.Request(Uri.parse(url))
                request.setMimeType(mimeType)
                // Passes the WebView's cookies for this URL so the DownloadManager request carries
                // the same session the page used.
                val cookies = CookieManager.getInstance().getCookie(url)
                request.addRequestHeader("cookie", cookies)
                request.addRequestHeader("User-Agent", userAgent)
                request.setDescription("Downloading file...")
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType))
                request.allowScanningByMediaScanner()
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // Saves under the app-specific external directory named app_name, which is the
                // directory Uploadpdf reads files from.
                request.setDestinationInExternalFilesDir(
                    context,
                    context!!.resources.getString(R.string.app_name),
                    ConstantValue.AUTHOR + comma + ConstantValue.YEAR
                )
                mgr!!.enqueue(request)
                // enqueue returns at once, so the toast appears before the download finishes;
                // completion shows as a system notification.
                Toast.makeText(context, "Downloading File", Toast.LENGTH_LONG).show()

            }
        }
    }

    /**
     * These listener callbacks are required by AdvancedWebView.Listener and do nothing here.
     */
    override fun onPageStarted(url: String?, favicon: Bitmap?) {
    }

    override fun onPageFinished(url: String?) {
    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
    }

    override fun onExternalPageRequest(url: String?) {
    }

    /**
     * Asynchronously asks the server for the user's PDFBox favorites and uploads fileName only
     * when it is not already present.
     */
    private fun GetPdfFile(fileName: String) {
        val userId: String? = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID]
        val pdfBoxCall: Call<GetPdfBoxResponse> =
            RetrofitBuilder.instance.retrofit.getPdfBoxPdf(
                userId, SendGetPdfResponse(
                    "PDFBox", "PubMed"
                )
            )
        pdfBoxCall.enqueue(object : Callback<GetPdfBoxResponse> {
            override fun onResponse(
                call: Call<GetPdfBoxResponse>,
                response: Response<GetPdfBoxResponse>
            ) {
                if (response.isSuccessful) {
                    // Only codes 0 and -1 are handled; any other code is ignored without logging.
                    when (response.body()!!.errorDetails.code) {
                        0 -> {
                            // Only the first favorites entry is searched; an empty list means
                            // nothing is stored yet, so the file is uploaded directly.
                            if (response.body()?.favorites?.isNotEmpty()!!) {

                                var pdfMatchCheck = "no"
                                val favoriteValues =
                                    response.body()!!.favorites.get(0).favoriteValues
                                for (k in favoriteValues.indices) {
                                    if (favoriteValues[k].fileName != null) {
                                        Log.d(
                                            "File_Name", favoriteValues[k].fileName.toString()
                                        )
                                        // Matching ignores case, so "Paper.pdf" on the server
                                        // counts as the same file as "paper.pdf"; entries with a
                                        // null name are skipped.
                                        if (favoriteValues[k].fileName.equals(fileName, true)) {
                                            pdfMatchCheck = "yes"
                                            break
                                        }
                                    }
                                }
                                if (pdfMatchCheck == "no") {
                                    Uploadpdf(fileName)
                                } else {
                                    Log.d("response", "Already in server")
                                }
                            } else {
                                Uploadpdf(fileName)
                            }
                        }
                        -1 -> {
                            Log.d("error_1", "-1" + response.message().toString())
                        }
                    }
                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {
                Log.d("error", t.message)
                Toast.makeText(context, "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Uploads the named file from the app_name external files directory as a multipart part,
     * tagged with the user id, "pubmed" and "PDFBox".
     */
    private fun Uploadpdf(fileName: String) {

        val userId: String? = sessionManagement.GetUserDetails()[SessionManagement.KEY_USER_ID]

        val pdfFile: File?
        pdfFile = File(
            context!!.getExternalFilesDir(context!!.resources.getString(R.string.app_name)),
            fileName
        )
        val requestFile: RequestBody =
            RequestBody.create("multipart/form-data".toMediaTypeOrNull(), pdfFile)

        val filePart: MultipartBody.Part =
            MultipartBody.Part.createFormData(fileName, pdfFile.name, requestFile)

        val uploadCall = RetrofitBuilder.instance.retrofit.uploadPdf(
            userId, "pubmed", "PDFBox", filePart
        )
        uploadCall.enqueue(object : Callback<UploadHistoryResponse> {
            override fun onResponse(
                call: Call<UploadHistoryResponse>,
                response: Response<UploadHistoryResponse>
            ) {
                if (response.isSuccessful) {
                    // The result code is only logged: code 0 marks success, and -1 marks an error
                    // the server describes in message.
                    when (response.body()!!.code) {
                        0 -> {
                            Log.d("response", "0" + response.body()?.message.toString())
                        }
                        -1 -> {
                            Log.d("error", "-1" + response.body()?.message.toString())
                        }
                    }

                } else {
                    Log.d("error", response.body().toString())

                }
            }

            override fun onFailure(call: Call<UploadHistoryResponse>, t: Throwable) {
                Log.d("error", t.message)
                // Shown for any transport failure, whatever its cause.
                Toast.makeText(context, "check your internet connection", Toast.LENGTH_LONG).show()
            }

        })
    }
}
