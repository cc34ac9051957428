/*
 * Shows a list of page numbers, each as a text cell coloured yellow when its ModelPage is selected
 * and white otherwise, and reports taps through ItemClickCallback. Binding stores each row's
 * position in the text view's tag. The holder's click listener reads that tag back, so the
 * callback receives the position that was last bound to the tapped cell.
 */
package com.veltaria.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltaria.R
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.model.ModelPage

class PageAdapter(var context: Context, var arrOfPageNo: ArrayList<ModelPage>, var itemClickCallback: ItemClickCallback) :
        RecyclerView.Adapter<PageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        // Inflated with no parent, so the parent's layout params are not applied to the cell's
        // root view.
        var view: View = LayoutInflater.from(context).inflate(R.layout.cell_of_page, null)

        return ViewHolder(view)

    }

    override fun getItemCount(): Int {

        return arrOfPageNo.size

    }

    override fun onBindViewHolder(viewHolder: ViewHolder, pos: Int) {

        viewHolder.tvPageNo.text="" + arrOfPageNo.get(pos).pageNo
        // Both branches set a colour, so a recycled cell never keeps the colour from its previous
        // position.
        if(arrOfPageNo.get(pos).isSelected) {
            viewHolder.tvPageNo.setTextColor(context.getResources().getColor(R.color.colorYellow))
        }else{
            viewHolder.tvPageNo.setTextColor(context.getResources().getColor(R.color.colorWhite))
        }

        // Reset on every bind, so a recycled cell reports its current position; onClick casts this
        // tag back to Int.
        viewHolder.tvPageNo.tag = pos
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        var tvPageNo: TextView = v.findViewById(R.id.tvPageNo)
        var iv_cell_of_page: ImageView = v.findViewById(R.id.iv_cell_of_page)


        init {
            tvPageNo.setOnClickListener(this@ViewHolder)
        }


        override fun onClick(v: View) {
            val tag = v.tag as Int
            // The same image view fills all four trailing arguments.
            itemClickCallback.getPosition(v, tag, iv_cell_of_page,iv_cell_of_page,iv_cell_of_page,iv_cell_of_page)
        }
    }
}
