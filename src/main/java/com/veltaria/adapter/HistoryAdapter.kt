/*
 * Shows saved search keywords as rows, each with a round badge of the keyword's first letter in a
 * random material colour, the keyword text and a delete icon. Binding stores the row's position in
 * the tags of the row layout and the delete icon. The view holder is the click listener for both
 * views; it reads that tag back and reports the tap to HistoryCallback. The colour generator is
 * assigned when a holder is created, which RecyclerView always does before it binds that holder.
 */
package com.veltaria.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.veltaria.R
import com.veltaria.interfaces.HistoryCallback

import java.util.ArrayList

class HistoryAdapter(
    var context: Context,
    var arrOfHistory: ArrayList<String>,
    var historyCallback: HistoryCallback
) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    /**
     * Lateinit and assigned in ViewHolder's init block, so reading it before any holder exists
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mColorGenerator: ColorGenerator

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.cell_of_history, null)
        return ViewHolder(view)
    }

    override fun getItemCount() = arrOfHistory.size

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // A new random colour is picked on every bind, so a row's badge can change colour when it
        // scrolls off and back.
        val mColor = mColorGenerator.randomColor
        // The keyword must hold at least one character, because substring(0, 1) on an empty string
        // throws StringIndexOutOfBoundsException.
        val keyword = arrOfHistory[position]

        // round badge showing the first letter of the keyword
        val drawable = TextDrawable.builder().buildRound(keyword.substring(0, 1), mColor)
        viewHolder.ivFirstWord.setImageDrawable(drawable)

        viewHolder.tvSearchName.text = arrOfHistory[position]
        // Both tags hold the adapter index so that onClick can map a tapped view back to its entry
        // in arrOfHistory.
        viewHolder.llCellHistory.tag = position
        viewHolder.ivDelete.tag = position
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        var ivFirstWord: ImageView
        var tvSearchName: TextView
        var ivDelete: ImageView
        var llCellHistory: LinearLayout

        init {
            ivFirstWord = v.findViewById(R.id.ivFirstWord)
            tvSearchName = v.findViewById(R.id.tvSearchName)
            ivDelete = v.findViewById(R.id.ivDelete)
            llCellHistory = v.findViewById(R.id.llCellHistory)
            llCellHistory.setOnClickListener(this)
            ivDelete.setOnClickListener(this)
            mColorGenerator = ColorGenerator.MATERIAL
        }

        override fun onClick(v: View) {
            // Views are told apart by id: a row tap passes the keyword text, while a delete tap
            // passes only the index, and the caller updates the list.
            if (v.id == R.id.llCellHistory) {
                val position = v.tag as Int
                historyCallback.getHistoryKeyword(arrOfHistory[position])
            } else if (v.id == R.id.ivDelete) {
                val position = v.tag as Int
                historyCallback.deleteSingleHistory(position)
            }
        }
    }


}
