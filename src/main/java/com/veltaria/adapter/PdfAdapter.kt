/*
 * Lists PDF entries with a title, an add-to-audio icon and a delete icon, and mixes banner ad
 * slots into the same list. Every position inflates one cell layout that contains both the PDF row
 * and an AdView. getItemViewType picks the banner type for an entry with an empty file name, and
 * onBindViewHolder hides one part of the cell and shows the other. Each bind stores the row
 * position in the tags of the three clickable views. The holder passes a click on any of them,
 * together with the clicked view and that position, to ItemClickCallback.
 */
package com.veltaria.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.veltaria.R
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.model.ModelPDF
import com.veltaria.utils.Utils

import java.io.File

class PdfAdapter(var context: Context, var arrOfPdf: ArrayList<ModelPDF>, var itemClickCallback: ItemClickCallback,var type: Int) :
        RecyclerView.Adapter<PdfAdapter.CustomViewHolder>() {

    /**
     * Type 0 is a PDF row and type 1 is a banner slot; getItemViewType returns only these two
     * values.
     */
    var MENU_ITEM_VIEW_TYPE = 0
        private set
    val BANNER_AD_VIEW_TYPE = 1

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomViewHolder {
        // Both view types use this same layout, so the type only decides which part of the cell is
        // visible.
        var view: View = LayoutInflater.from(context).inflate(R.layout.cell_of_pdf_box, null)
        return CustomViewHolder(view)

    }

    override fun getItemCount(): Int {
        return arrOfPdf.size

    }

    override fun onBindViewHolder(viewHolder: CustomViewHolder, pos: Int) {

        val viewType = getItemViewType(pos)
        when (viewType) {
            MENU_ITEM_VIEW_TYPE -> {

                // Underscores in the stored name are shown as commas, so "a_b" is displayed as
                // "a,b".
                viewHolder.tvTitle.setText(arrOfPdf.get(pos).pdfFileName.replace("_", ","))
                // The tags are rewritten on every bind, so a recycled cell reports its new
                // position when clicked.
                viewHolder.llCellPdfBox.tag = pos
                viewHolder.ivAddToAudio.tag = pos
                viewHolder.ivDelete.tag = pos
                viewHolder.adView.visibility = View.GONE
            }
            BANNER_AD_VIEW_TYPE -> {
                viewHolder.llCellPdfBox.visibility = View.GONE
                viewHolder.adView.visibility = View.VISIBLE

                // A new banner ad is requested each time a banner cell is bound, including when a
                // recycled cell is bound again.
                Utils.loadBannerAd(viewHolder.adView, context)

            }
        }
    }

    private fun onClickShare(pos: Int) {
        val shareIntent = Intent()
        val photoURI = FileProvider.getUriForFile(
            context,
            context.packageName + ".provider",
            File(arrOfPdf.get(pos).pdfFilePath.replace("file:///", ""))
        )
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
        context.startActivity(shareIntent)
    }


    override fun getItemViewType(position: Int): Int {
        // For example, an entry whose pdfFileName is "" gives type 1, and any other name gives
        // type 0.
        var viewType = MENU_ITEM_VIEW_TYPE

        // An empty file name marks a banner ad slot
        if (arrOfPdf.get(position).pdfFileName == "") {
            viewType = BANNER_AD_VIEW_TYPE
        } else {
            viewType = MENU_ITEM_VIEW_TYPE
        }
        return viewType
    }

    inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) , View.OnClickListener  {

        var llCellPdfBox: LinearLayout = view.findViewById(R.id.llCellPdfBox)
        var tvTitle: TextView = view.findViewById(R.id.tvTitle)
        var ivAddToAudio: ImageView = view.findViewById(R.id.ivAddToAudio)
        var ivDelete: ImageView = view.findViewById(R.id.ivDelete)
        var adView: AdView = view.findViewById(R.id.adView)

        init{
            llCellPdfBox.setOnClickListener(this@CustomViewHolder)
            ivDelete.setOnClickListener(this@CustomViewHolder)
            ivAddToAudio.setOnClickListener(this@CustomViewHolder)
        }

        override fun onClick(v: View) {
            // Only these three ids are forwarded; a click from any other view using this listener
            // is ignored.
            if(v.id == R.id.ivDelete || v.id == R.id.ivAddToAudio || v.id == R.id.llCellPdfBox){
                val tag = v.tag as Int
                // ivAddToAudio fills all four image arguments, whichever of the three views was
                // clicked.
                itemClickCallback.getPosition(v, tag, ivAddToAudio,ivAddToAudio,ivAddToAudio,ivAddToAudio)
            }
        }
    }

}
