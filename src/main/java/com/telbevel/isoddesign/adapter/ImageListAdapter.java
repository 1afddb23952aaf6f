/*
 * Shows one row per image slot, each with a title, a thumbnail, sample and add buttons, and reject
 * markers, and reports taps back to the caller. Each tap builds an ImagesController that flags
 * which control was pressed and carries the row's Images item, then passes it with the position to
 * the IOnItemClick callback. The caller updates the rows through edit, SetList and SetListItem,
 * and each of these redraws the whole list.
 */
package com.telbevel.isoddesign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.telbevel.isoddesign.GlideApp;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.models.Images;
import com.telbevel.isoddesign.models.ImagesController;

import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<Images> arrayList;
    int[] titleTexts;
    IOnItemClick<ImagesController> iOnItemClick;
    /**
     * Fixed at construction; in edit mode, rejectGroupInv stays hidden for every row.
     */
    boolean editMode;

    public ImageListAdapter(Context context, int[] titleTextArray, ArrayList<Images> arrayList, IOnItemClick<ImagesController> iOnItemClick, boolean isEditMode) {
        this.context = context;
        this.arrayList = arrayList;
        this.titleTexts = titleTextArray;
        this.iOnItemClick = iOnItemClick;
        this.editMode = isEditMode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_request_device_image, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Shared by the sample icon and the view-sample button, so both taps send the same
     * sampleBtnClick flag.
     */
    private void OnSampleClick(int position){
        ImagesController imagesController = new ImagesController();
        imagesController.sampleBtnClick = true;
        imagesController.image = arrayList.get(position);
        iOnItemClick.OnItemClick(position, imagesController);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Images image = arrayList.get(position);
        // Status "0" shows rejectGroup and hides rejectGroupInv. Any other status, or null, hides
        // rejectGroup and shows rejectGroupInv unless edit mode is on. For example, status "1"
        // outside edit mode leaves rejectGroup gone and rejectGroupInv visible.
        viewHolder.rejectGroup.setVisibility(image.status != null && image.status.equals("0") ? View.VISIBLE : View.GONE);
        viewHolder.rejectGroupInv.setVisibility(editMode || (image.status != null && image.status.equals("0")) ? View.GONE : View.VISIBLE);
        viewHolder.sampleImageIcon.setOnClickListener(v -> OnSampleClick(position));
        viewHolder.viewSampleBtn.setOnClickListener(v -> OnSampleClick(position));
        // Built the same way as in OnSampleClick but sets addImageBtnClick, so the callback can
        // tell the two actions apart.
        viewHolder.addImageBtn.setOnClickListener(v -> {
            ImagesController imagesController = new ImagesController();
            imagesController.addImageBtnClick = true;
            imagesController.image = arrayList.get(position);
            iOnItemClick.OnItemClick(position, imagesController);
        });
        // With an empty path, nothing is loaded and the image view is cleared, since a recycled
        // row may still show another item's image.
        if(!arrayList.get(position).imagePath.equals("")) GlideApp.with(context).load(arrayList.get(position).imagePath).fitCenter().into(viewHolder.iconImageView);
        else GlideApp.with(context).clear(viewHolder.iconImageView);
        // titleTexts holds string resource ids read by position, so it needs at least as many
        // entries as the list, or binding a later row throws.
        viewHolder.titleText.setText(titleTexts[position]);
    }

    /**
     * operation 0 appends image, 1 removes the first element equal to it, and any other value only
     * refreshes.
     */
    public void edit(Images image, int operation){
        if(operation == 0) arrayList.add(image);
        else if (operation == 1) arrayList.remove(image);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list by reference, so later changes made to that list also reach this
     * adapter.
     */
    public void SetList(ArrayList<Images> list){
        this.arrayList = list;
        notifyDataSetChanged();
    }

    /**
     * ArrayList.set throws for a position outside the current list, so the position must already
     * exist.
     */
    public void SetListItem(int position, Images image){
        this.arrayList.set(position, image);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        ImageView iconImageView, sampleImageIcon;
        ImageButton addImageBtn;
        Button viewSampleBtn;
        Group rejectGroup, rejectGroupInv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.titleText);
            iconImageView = itemView.findViewById(R.id.iconImageView);
            sampleImageIcon = itemView.findViewById(R.id.sampleImageIcon);
            addImageBtn = itemView.findViewById(R.id.addImageBtn);
            viewSampleBtn = itemView.findViewById(R.id.viewSampleBtn);
            rejectGroup = itemView.findViewById(R.id.rejectGroup);
            rejectGroupInv = itemView.findViewById(R.id.rejectGroupInv);
        }
    }
}
