/*
 * Lets the user pick one of six preset avatars from a three-column grid. A tap marks one ItemModel
 * as selected and swaps its image for the highlighted version. Confirming stores the chosen
 * avatar's normal image id through DeviceInfoUtil and returns RESULT_OK to the caller.
 */
package com.calbetor.smarthat.kinsfolk.ui.mine;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseTitleBarActivity;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectDefaultAvatarAc extends BaseTitleBarActivity implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {
    private RecyclerView rv_content;
    private TextView tv_confirm;

    private SelectDefaultAvatarAdapter mAdapter;
    private List<SelectDefaultAvatarAdapter.ItemModel> mItemModelList;

    /**
     * Three columns give two rows for the six avatars.
     */
    private int COLUM_COUNT = 3;

    /**
     * Index i here pairs with index i in selectedImages; the build loop walks this array's length,
     * so selectedImages must be at least as long.
     */
    private int[] normalImages = new int[]{
            R.mipmap.default_hat_ic_offline_brother,
            R.mipmap.default_hat_ic_onff_father,
            R.mipmap.default_hat_ic_offline_grandfather,
            R.mipmap.default_hat_ic_offline_sister,
            R.mipmap.default_hat_ic_offline_mother,
            R.mipmap.default_hat_ic_offline_grandmother
    };

    private int[] selectedImages = new int[]{
            R.mipmap.default_hat_ic_online_brother,
            R.mipmap.default_hat_ic_online_father,
            R.mipmap.default_hat_ic_online_grandfather,
            R.mipmap.default_hat_ic_online_sister,
            R.mipmap.default_hat_ic_online_mother,
            R.mipmap.default_hat_ic_online_grandmother
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_default_avatar;
    }

    /**
     * -1 means nothing has been picked; confirm checks for a value above -1.
     */
    private int mSelectedPosition = -1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        rv_content = (RecyclerView) findViewById(R.id.rv_content);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        tv_confirm.setOnClickListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, COLUM_COUNT);
        rv_content.addItemDecoration(new SpaceItemDecoration());
        rv_content.setLayoutManager(gridLayoutManager);

        mItemModelList = new ArrayList<>();
        for (int i = 0; i < normalImages.length; i++) {
            mItemModelList.add(SelectDefaultAvatarAdapter.ItemModel.newInstance(normalImages[i], selectedImages[i]));
        }

        mAdapter = new SelectDefaultAvatarAdapter(R.layout.item_avatar, mItemModelList);
        rv_content.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Clearing the earlier pick first keeps at most one item selected.
        if (mSelectedPosition >= 0) {
            mAdapter.getItem(mSelectedPosition).setSelected(false);
        }

        SelectDefaultAvatarAdapter.ItemModel itemModel = mAdapter.getItem(position);
        itemModel.setSelected(true);

        this.mSelectedPosition = position;
        // A full refresh rebinds every cell, so the old cell and the new cell both redraw with the
        // right image.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds 10 pixels above and below each cell, with no horizontal spacing.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.top = 10;
            outRect.bottom = 10;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (mSelectedPosition > -1) {
                    // Stores the normal image id for the chosen position, not the highlighted one.
                    DeviceInfoUtil.saveHatAvatar(normalImages[mSelectedPosition]);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showToast("您尚未选择默认头像");
                }
                break;
        }
    }


}
