/*
 * Reports whether an upload succeeded as one boolean passed to result.
 */
package com.veltaria.interfaces

interface UploadCallback {
    fun result(isSuccess: Boolean)
}
