/*
 * Maps a list row's position to its card type through a fixed table.
 */
package com.jallenia.base.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the home list. Its card type follows from its position: 0 now, 1 ad, 2 hours,
 * 3 days, 4 the 40-day trend, 5 life indices, 6 news, 7 ad.
 */
public class HomeWeatherItemData implements MultiItemEntity {
    private static final int[] TYPES = {0, 1, 2, 3, 4, 5, 6, 1};
    private int position;

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    @Override
    public int getItemType() {
        // Positions outside 0..7, such as 8 or -1, give -1. Positions 1 and 7 both give type 1, so
        // the two ad slots share one card type.
        return position >= 0 && position < TYPES.length ? TYPES[position] : -1;
    }
}
