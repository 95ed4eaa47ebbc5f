package com.cylaren.volleypoints;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

public class ColorPicker {

    /**
     * Opaque team colours, all dark enough to keep the white score digits readable.
     */
    private static final Integer[] COLORS = {
            0xffc62828, 0xffad1457, 0xff6a1b9a, 0xff283593,
            0xff1565c0, 0xff00838f, 0xff2e7d32, 0xff558b2f,
            0xffef6c00, 0xffd84315, 0xff4e342e, 0xff37474f};

    /**
     * A grid of colour swatches. Its adapter's items are the Integer colours, so a tap reads the
     * picked colour with getItemAtPosition.
     */
    public static View getColorPicker(Context context) {
        final int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<Integer>(context, 0, COLORS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View swatch = convertView != null ? convertView : new View(context);
                swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                swatch.setBackgroundColor(getItem(position));
                return swatch;
            }
        });
        return grid;
    }
}
