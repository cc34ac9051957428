/*
 * Reports a login result as an integer code through one method.
 */
package com.veltaria.interfaces

interface LoginCallback {
    fun loginCallback(code: Int)
}
