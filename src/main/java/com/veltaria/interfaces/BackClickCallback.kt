/*
 * Lets a listener react to a back click through one method.
 */
package com.veltaria.interfaces

interface BackClickCallback {
    fun onClickBack()
}
