/*
 * A serializable bean with a getter and setter for each field. getHomeWeather returns it inside
 * HomeWeatherTotalData next to the weather.
 */
package com.jallenia.base.data.bean;

import java.io.Serializable;

/** The 40-day trend: days of falling and rising temperature, rain days and the mean temperature. */
public class FortyDayTrendBean implements Serializable {
    private int dropTempDay;
    private int upTempDay;
    private int rainDay;
    /**
     * avgTemp is text and starts empty, while the three day counts start at 0, so an unfilled
     * trend reads as no days.
     */
    private String avgTemp = "";

    public int getDropTempDay() { return dropTempDay; }
    public void setDropTempDay(int dropTempDay) { this.dropTempDay = dropTempDay; }
    public int getUpTempDay() { return upTempDay; }
    public void setUpTempDay(int upTempDay) { this.upTempDay = upTempDay; }
    public int getRainDay() { return rainDay; }
    public void setRainDay(int rainDay) { this.rainDay = rainDay; }
    public String getAvgTemp() { return avgTemp; }
    public void setAvgTemp(String avgTemp) { this.avgTemp = avgTemp; }
}
