/*
 * Reports a registration result as an integer code through one method.
 */
package com.veltaria.interfaces

interface RegisterCallback {
    fun registerCallback(code: Int)
}
