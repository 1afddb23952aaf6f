/*
 * Lists designs by name and lets the user pick one that is not yet verified. onCreateViewHolder
 * inflates items_designs, and the ViewHolder saves the row's starting background and text colours
 * so that onBindViewHolder can undo the grey styling of verified rows when a row is reused.
 * Tapping an unverified row passes the item to the IOnItemClick callback, and tapping a verified
 * row shows an error alert instead.
 */
package com.telbevel.isoddesign.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.models.DesignModel;
import com.telbevel.isoddesign.utils.Utils;

import java.util.ArrayList;

public class DesignsRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Public and held by reference, so callers may change it in place; getItemCount and every bind
     * read it live, so a change shows only after the adapter is notified.
     */
    public ArrayList<DesignModel> arrayList;
    IOnItemClick<DesignModel> iOnItemClick;

    public DesignsRVAdapter(Context context, ArrayList<DesignModel> arrayList, IOnItemClick<DesignModel> iOnItemClick) {
        this.context = context;
        this.arrayList = arrayList;
        this.iOnItemClick = iOnItemClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_designs, parent, false);

        return new ViewHolder(view);
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        DesignModel designModel = arrayList.get(position);
        viewHolder.name.setText(designModel.name);

        // Verified rows are drawn greyed out. Unverified rows get the layout's own colours back,
        // since a recycled row may have shown a verified design.
        if(designModel.isVerified()){
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            viewHolder.name.setTextColor(Color.GRAY);
        } else {
            viewHolder.itemView.setBackground(viewHolder.background);
            viewHolder.name.setTextColor(viewHolder.textColors);
        }
        // The listener is replaced on each bind, so it belongs to the design last bound to this
        // row. For an unverified design it reads the list again at the bound position when tapped.
        viewHolder.itemView.setOnClickListener(v -> {
            if(designModel.isVerified()) Utils.errorAlert(v.getContext(),"","Design is already verified");
            else iOnItemClick.OnItemClick(arrayList.get(position)); });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        Drawable background;
        ColorStateList textColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.nameText);
            // Captured once, before any bind changes the row, so these are the layout's own values
            // that are used to restore unverified rows.
            background = itemView.getBackground();
            textColors = name.getTextColors();
        }
    }
}
