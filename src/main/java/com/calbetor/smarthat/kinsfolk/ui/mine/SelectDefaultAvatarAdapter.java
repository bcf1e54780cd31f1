/*
 * Binds each ItemModel into the iv_avatar view of its cell. The image shown depends on the model's
 * selected flag, so the screen decides what is selected and this adapter only draws it.
 */
package com.calbetor.smarthat.kinsfolk.ui.mine;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbetor.smarthat.kinsfolk.R;

import java.util.List;

public class SelectDefaultAvatarAdapter extends BaseQuickAdapter<SelectDefaultAvatarAdapter.ItemModel, BaseViewHolder> {

    public SelectDefaultAvatarAdapter(int layoutResId, @Nullable List<ItemModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectDefaultAvatarAdapter.ItemModel item) {
        // Shows the selected image when the flag is set and the normal image otherwise.
        helper.setImageResource(R.id.iv_avatar, item.isSelected() ? item.getSelectedImageId() : item.getNormalImageId());
    }

    /**
     * Keeps the selection flag in the model so it survives view recycling; newInstance leaves it
     * false.
     */
    public static class ItemModel {
        private int normalImageId;
        private int selectedImageId;
        private boolean selected;

        public static ItemModel newInstance(int normalImageId, int selectedImageId) {
            ItemModel itemModel = new ItemModel();
            itemModel.normalImageId = normalImageId;
            itemModel.selectedImageId = selectedImageId;
            return itemModel;
        }

        public int getNormalImageId() {
            return normalImageId;
        }

        public void setNormalImageId(int normalImageId) {
            this.normalImageId = normalImageId;
        }

        public int getSelectedImageId() {
            return selectedImageId;
        }

        public void setSelectedImageId(int selectedImageId) {
            this.selectedImageId = selectedImageId;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

}
