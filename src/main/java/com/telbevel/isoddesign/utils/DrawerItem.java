/*
 * Primary drawer item subclass whose two overrides only delegate to PrimaryDrawerItem, so it
 * selects and binds exactly like its parent.
 */
package com.telbevel.isoddesign.utils;

import android.widget.ImageView;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import java.util.List;

public class DrawerItem extends PrimaryDrawerItem {
    ImageView leftSelection;

    @Override
    public PrimaryDrawerItem withSetSelected(boolean selected) {
        return super.withSetSelected(selected);
    }


    @Override
    public void bindView(AbstractBadgeableDrawerItem.ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
    }

}
