/*
 * Notifies a listener through onClickRemoveAdsRestore, which takes no arguments and returns
 * nothing.
 */
package com.veltaria.interfaces

interface RemoveAdsCallback {
    fun onClickRemoveAdsRestore()
}
