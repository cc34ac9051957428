/*
 * Builds a Toast with the given text and duration and shows it at once, in one call.
 */
package com.veltaria.custom

import android.content.Context
import android.widget.Toast

object CustomToast {

    fun toastShort(context: Context, msg: String){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun toastLong(context: Context, msg: String){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
