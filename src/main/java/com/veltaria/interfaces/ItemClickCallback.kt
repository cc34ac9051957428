/*
 * Hands a clicked item's view, its position and four image views to one handler.
 */
package com.veltaria.interfaces

import android.view.View
import android.widget.ImageView

interface ItemClickCallback {
    fun getPosition(view: View, position: Int, ivFavorite: ImageView, ivExFavorite: ImageView, ivArticle: ImageView, ivExArticle: ImageView)
}
