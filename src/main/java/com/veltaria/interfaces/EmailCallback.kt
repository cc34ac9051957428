/*
 * Reports whether an email action succeeded as one boolean passed to responseResult.
 */
package com.veltaria.interfaces

interface EmailCallback {
    fun responseResult(isSuccess: Boolean)
}
