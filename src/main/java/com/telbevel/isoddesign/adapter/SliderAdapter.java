/*
 * Feeds a ViewPager2 with pages that each show one image, taken from a list of drawable resource
 * ids. onBindViewHolder hands the id at each position to SliderViewHolder, which sets it on the
 * page's ImageView. setData swaps in a new list and redraws every page.
 */
package com.telbevel.isoddesign.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.telbevel.isoddesign.R;

import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder>{
    private List<Integer> sliderItems;
    private ViewPager2 viewPager2;

    public SliderAdapter(List<Integer> sliderItems, ViewPager2 viewPager2) {
        this.sliderItems = sliderItems;
        this.viewPager2 = viewPager2;
    }

    @NonNull
    @Override
    public SliderAdapter.SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SliderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SliderAdapter.SliderViewHolder holder, int position) {
        holder.setImage(sliderItems.get(position));
    }

    @Override
    public int getItemCount() {
        return sliderItems.size();
    }

    /**
     * Stores the list by reference, so later changes to it show only after the adapter is notified
     * again.
     */
    public void setData(List<Integer> integers){
        this.sliderItems = integers;
        notifyDataSetChanged();
    }

    class SliderViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageSlide);
        }

        /**
         * slideItem is passed straight to setImageResource as a resource id.
         */
        void setImage(int slideItem){
            imageView.setImageResource(slideItem);
        }
    }
}
