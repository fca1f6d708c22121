/*
 * Adapts a list of string maps to rows of one layout resource. A row is inflated only when no
 * recycled view is given, and every mapped TextView is then overwritten, so a reused row keeps
 * none of its old text in those views.
 */
package com.brametix.mbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 还款明细列表：每行布局 resource 中 to[i] 的文字取该行 Map 中 from[i] 的值。
 */
public class FinanceListAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> data;
    private int resource;
    private String[] from;
    private int[] to;

    public FinanceListAdapter(Context context, List<Map<String, String>> data, int resource,
                              String[] from, int[] to) {
        this.context = context;
        this.data = data;
        this.resource = resource;
        this.from = from;
        this.to = to;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        Map<String, String> row = data.get(position);
        // The loop runs over from, so to needs at least from.length ids, and each id must name a
        // TextView in the layout. A key missing from the row passes null, which TextView shows as
        // empty text.
        for (int i = 0; i < from.length; i++) {
            ((TextView) view.findViewById(to[i])).setText(row.get(from[i]));
        }
        return view;
    }
}
