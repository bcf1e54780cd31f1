/*
 * Fills each row of the search dropdown, built from the layout id passed in, with a place's name
 * and address drawn from the list given to the constructor.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.adapter.CommonAdapter;
import com.calbetor.smarthat.kinsfolk.common.base.adapter.ViewHolder;

import java.util.List;

public class BaiduSearchResultAdapter extends CommonAdapter<PoiInfoExtend> {
    public BaiduSearchResultAdapter(List<PoiInfoExtend> poiInfoList, @NonNull Context context, int layoutId) {
        super(poiInfoList, context, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, PoiInfoExtend item, int position) {
        viewHolder.setText(R.id.tv_poi_name, item.getName())
                .setText(R.id.tv_poi_addr, item.getAddress());

    }
}
