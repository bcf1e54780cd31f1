/*
 * Base list adapter over a caller's list: getView obtains a recycled or newly inflated ViewHolder
 * for the row layout and passes it to the subclass's convert to fill. The list is kept by
 * reference, so callers change mDatas and then call notifyDataSetChanged. The Filter ignores the
 * typed text and returns the current list as is, so an AutoCompleteTextView shows whatever items
 * the adapter already holds.
 */
package com.calbetor.smarthat.kinsfolk.common.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用 ListAdapter。实现 Filterable 以便给 AutoCompleteTextView 使用：数据已是检索结果，过滤时原样保留
 */
public abstract class CommonAdapter<T> extends BaseAdapter implements Filterable {
    protected final Context mContext;
    protected final List<T> mDatas;
    private final int mLayoutId;

    public CommonAdapter(List<T> datas, Context context, int layoutId) {
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        mDatas = datas == null ? new ArrayList<>() : datas;
        mContext = context;
        mLayoutId = layoutId;
    }

    /**
     * Called for every row shown, with a recycled holder; it must set every view it uses, or a
     * recycled row keeps the previous item's values.
     */
    public abstract void convert(ViewHolder viewHolder, T item, int position);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // performFiltering runs on a worker thread; the constraint is ignored and the
                // whole current list is the result.
                results.values = mDatas;
                results.count = mDatas.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result notifies observers that the data is invalid instead of changed.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
