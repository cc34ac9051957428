package com.veltaria.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object Utils {

    /**
     * A new policy for each request: 30 s timeout and no retry, so a POST is never sent twice.
     */
    val retryPolicy: RetryPolicy
        get() = DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * A tap that may show an interstitial; the ad service shows none, so nothing is loaded here.
     */
    fun clickintertialAds(context: Context) {
    }

    fun loadBannerAd(adView: AdView, context: Context) {
        adView.loadAd(AdRequest.Builder().build())
    }

    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun checkPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun getWordCount(text: String): Int {
        val trimmed = text.trim()
        return if (trimmed.isEmpty()) 0 else trimmed.split(Regex("\\s+")).size
    }

    /**
     * Reformats a date from one pattern to another; text that does not parse is returned as it is.
     */
    fun getDateToString(inFormat: String, outFormat: String, s: String): String {
        return try {
            val date = SimpleDateFormat(inFormat, Locale.US).parse(s) ?: return s
            SimpleDateFormat(outFormat, Locale.getDefault()).format(date)
        } catch (e: ParseException) {
            s
        }
    }
}
