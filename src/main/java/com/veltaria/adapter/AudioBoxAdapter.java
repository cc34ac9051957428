package com.veltaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.veltaria.R;
import com.veltaria.interfaces.ItemClickCallback;
import com.veltaria.model.ModelPDF;
import com.veltaria.utils.Utils;

import java.util.ArrayList;

/**
 * The Audio Box grid: one cell per file, and a banner ad where the file name is empty.
 */
public class AudioBoxAdapter extends RecyclerView.Adapter<AudioBoxAdapter.CustomViewHolder> {

    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int BANNER_AD_VIEW_TYPE = 1;

    private final Context context;
    private final ArrayList<ModelPDF> arrOfPdf;
    private final ItemClickCallback itemClickCallback;

    public AudioBoxAdapter(Context context, ArrayList<ModelPDF> arrOfPdf, ItemClickCallback itemClickCallback, int type) {
        this.context = context;
        this.arrOfPdf = arrOfPdf;
        this.itemClickCallback = itemClickCallback;
    }

    public int getMENU_ITEM_VIEW_TYPE() {
        return MENU_ITEM_VIEW_TYPE;
    }

    public int getBANNER_AD_VIEW_TYPE() {
        return BANNER_AD_VIEW_TYPE;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_of_audio_box, null);
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return arrOfPdf.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, int pos) {
        if (getItemViewType(pos) == MENU_ITEM_VIEW_TYPE) {
            viewHolder.tvTitle.setText(arrOfPdf.get(pos).getPdfFileName().replace("_", ","));
            viewHolder.llCellAudioBox.setTag(pos);
            viewHolder.ivDelete.setTag(pos);
            viewHolder.llCellAudioBox.setVisibility(View.VISIBLE);
            viewHolder.adView.setVisibility(View.GONE);
        } else {
            viewHolder.llCellAudioBox.setVisibility(View.GONE);
            viewHolder.adView.setVisibility(View.VISIBLE);
            Utils.INSTANCE.loadBannerAd(viewHolder.adView, context);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return arrOfPdf.get(position).getPdfFileName().equals("") ? BANNER_AD_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final LinearLayout llCellAudioBox;
        final TextView tvTitle;
        final ImageView ivDelete;
        final AdView adView;

        CustomViewHolder(View view) {
            super(view);
            llCellAudioBox = view.findViewById(R.id.llCellAudioBox);
            tvTitle = view.findViewById(R.id.tvTitle);
            ivDelete = view.findViewById(R.id.ivDelete);
            adView = view.findViewById(R.id.adView);
            llCellAudioBox.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            itemClickCallback.getPosition(v, tag, ivDelete, ivDelete, ivDelete, ivDelete);
        }
    }
}
