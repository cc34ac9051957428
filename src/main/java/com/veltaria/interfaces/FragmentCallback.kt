/*
 * Lets a host switch screens: each method asks the implementer to show one fragment, and only
 * callSearchFragment passes data, the search keyword.
 */
package com.veltaria.interfaces

interface FragmentCallback {
    fun callFeedFragment()
    fun callSearchFragment(searchKeyword: String)
    fun callHistoryFragment()
    fun callDOIFragment()
    fun callEmailFragment()
    fun callPDFFragment()
    fun callHelpFragment()
    fun callOtherAppFragment()
    fun callSocialFragment()
    fun callWebFragment()
    fun callRemoveAdsFragment()
    fun callAudioFileFragment()
    fun callAudioFragment()
    fun callPdfViewFragment()
}
