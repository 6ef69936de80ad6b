/*
 * Public fields with no defaults: the strings and the list stay null until set, so check them
 * before use. A status of 0 is neither rest nor work.
 */
package com.jallenia.base.data.bean;

import java.util.List;

/** A public holiday: [festival] is its first day as "yyyy-M-d", [list] each of its days with status 1 rest / 2 work. */
public class HolidayData {
    public String festival;
    public String name;
    public List<Day> list;

    public static class Day {
        public String date;
        public int status;
    }
}
