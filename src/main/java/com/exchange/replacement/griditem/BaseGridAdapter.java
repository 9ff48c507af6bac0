/*
 * Backs a grid with a context and a list kept by reference. Count and items come straight from the
 * list, and an item's id is its position; subclasses supply getView.
 */
package com.exchange.replacement.griditem;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/** Grid adapter over a list; subclasses supply getView. */
public abstract class BaseGridAdapter extends BaseAdapter {
    private Context context;
    private List<?> objects;

    public BaseGridAdapter(Context context, List<?> objects, int resource) {
        this.context = context;
        this.objects = objects;
    }

    public Context getGridContext() {
        return context;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
