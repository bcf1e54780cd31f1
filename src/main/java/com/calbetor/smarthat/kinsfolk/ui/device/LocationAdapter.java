/*
 * Binds each location search result to a row: the place name, an address line joined from its
 * non-empty parts, and a clickable go button.
 */
package com.calbetor.smarthat.kinsfolk.ui.device;

import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.model.bean.LocationSearchResultBean;

public class LocationAdapter extends BaseQuickAdapter<LocationSearchResultBean, BaseViewHolder> {

    /**
     * The given layout must contain tv_poi_name, tv_poi_addr and tv_go, because convert binds
     * those ids.
     */
    public LocationAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocationSearchResultBean item) {

        // Joins the non-empty parts with "-". For example, city "A", empty district and address
        // "C" give "A-C", and empty city with district "B" and address "C" gives "B-C".
        String city = item.getCity();
        String district = item.getDistrict();
        String address = item.getAddress();
        StringBuilder builder = new StringBuilder();
        if (ObjectUtils.isNotEmpty(city)) {
            builder.append(city);
        }

        if (ObjectUtils.isNotEmpty(district)) {
            // A dash is added only after existing text, so the result has no leading or doubled
            // dashes, and all-empty parts give an empty line.
            if (builder.length() > 0) builder.append("-");
            builder.append(district);
        }

        if (ObjectUtils.isNotEmpty(address)) {
            if (builder.length() > 0) builder.append("-");
            builder.append(address);
        }

        String addressString = builder.toString();
        helper.setText(R.id.tv_poi_name, item.getName())
                .setText(R.id.tv_poi_addr, addressString);
        // Clicks on tv_go arrive through the adapter's item-child click callback, not the
        // whole-row click.
        helper.addOnClickListener(R.id.tv_go);
    }
}
