/*
 * A serializable bean for the home page's weather, nested in three levels: the area, its realtime
 * data with its life indices, and the lists of daily and hourly items. Every class is read and
 * written through getters and setters. Lists and text start empty and numbers start at 0, while
 * realtimeData alone starts as null. The four bounds are stored as given and are not computed from
 * the list here, so they must be set together with weatherDailyList.
 */
package com.jallenia.base.data.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The weather of one area as the home page shows it: the weather now, the hours ahead, the days
 * (index 0 is yesterday, 1 today, 2 tomorrow) and the bounds the daily line chart is scaled by.
 */
public class WeatherHomeBean implements Serializable {
    /**
     * realtimeData has no default, so getRealtimeData returns null until it is set; check it
     * before reading the nested fields.
     */
    private RealtimeData realtimeData;
    /**
     * Because index 0 is yesterday, today's entry is at 1 and tomorrow's at 2, so a list of fewer
     * than three days has no tomorrow.
     */
    private List<DailyItem> weatherDailyList = new ArrayList<>();
    private List<HourItem> hourlyList = new ArrayList<>();
    /**
     * For daily maxima 25, 28 and 27 and minima 15, 17 and 14, the bounds are maxTop 28, minTop
     * 25, maxBottom 17 and minBottom 14. Every daily value then lies between minBottom and maxTop.
     */
    private int maxTop;
    private int minTop;
    private int maxBottom;
    private int minBottom;

    public RealtimeData getRealtimeData() { return realtimeData; }
    public void setRealtimeData(RealtimeData realtimeData) { this.realtimeData = realtimeData; }
    public List<DailyItem> getWeatherDailyList() { return weatherDailyList; }
    public void setWeatherDailyList(List<DailyItem> weatherDailyList) { this.weatherDailyList = weatherDailyList; }
    public List<HourItem> getHourlyList() { return hourlyList; }
    public void setHourlyList(List<HourItem> hourlyList) { this.hourlyList = hourlyList; }
    /** Highest of the daily maxima. */
    public int getMaxTop() { return maxTop; }
    public void setMaxTop(int maxTop) { this.maxTop = maxTop; }
    /** Lowest of the daily maxima. */
    public int getMinTop() { return minTop; }
    public void setMinTop(int minTop) { this.minTop = minTop; }
    /** Highest of the daily minima. */
    public int getMaxBottom() { return maxBottom; }
    public void setMaxBottom(int maxBottom) { this.maxBottom = maxBottom; }
    /** Lowest of the daily minima. */
    public int getMinBottom() { return minBottom; }
    public void setMinBottom(int minBottom) { this.minBottom = minBottom; }

    /** The weather now. skycon is a sky code (WeatherUtil); aqiEnum the AQI level 1 (优) .. 6. */
    public static class RealtimeData implements Serializable {
        /**
         * temperature and humidity are kept as the text received, not as numbers.
         */
        private String temperature = "";
        private String skycon = "";
        /**
         * aqiEnum is the level and aqi the value. Both start at 0, which is below the 1..6 levels.
         */
        private int aqiEnum;
        private int aqi;
        private int windSpeed;
        private String windDirection = "";
        private String humidity = "";
        /**
         * The text fields start empty rather than null, so checking for empty text tells whether
         * an alert or rain notice exists, unless a setter passed null.
         */
        private String alertShortTitle = "";
        private String skyconDescription = "";
        /**
         * lifeList starts empty, and its entries may be indices or web pages, as
         * LifeInfoBean.isWebPage tells.
         */
        private List<LifeInfoBean> lifeList = new ArrayList<>();

        public String getTemperature() { return temperature; }
        public void setTemperature(String temperature) { this.temperature = temperature; }
        public String getSkycon() { return skycon; }
        public void setSkycon(String skycon) { this.skycon = skycon; }
        public int getAqiEnum() { return aqiEnum; }
        public void setAqiEnum(int aqiEnum) { this.aqiEnum = aqiEnum; }
        public int getAqi() { return aqi; }
        public void setAqi(int aqi) { this.aqi = aqi; }
        /** Wind level (0 = calm). */
        public int getWindSpeed() { return windSpeed; }
        public void setWindSpeed(int windSpeed) { this.windSpeed = windSpeed; }
        public String getWindDirection() { return windDirection; }
        public void setWindDirection(String windDirection) { this.windDirection = windDirection; }
        public String getHumidity() { return humidity; }
        public void setHumidity(String humidity) { this.humidity = humidity; }
        /** Title of the weather alert in force; empty when there is none. */
        public String getAlertShortTitle() { return alertShortTitle; }
        public void setAlertShortTitle(String alertShortTitle) { this.alertShortTitle = alertShortTitle; }
        /** The rain notice for the next hours; empty when none is due. */
        public String getSkyconDescription() { return skyconDescription; }
        public void setSkyconDescription(String skyconDescription) { this.skyconDescription = skyconDescription; }
        public List<LifeInfoBean> getLifeList() { return lifeList; }
        public void setLifeList(List<LifeInfoBean> lifeList) { this.lifeList = lifeList; }
    }

    /** One day. Skycon numbers index WeatherUtil's sky list; airQuality is the AQI level. */
    public static class DailyItem implements Serializable {
        /**
         * date and week both start empty, and week is kept as given beside date, not derived from
         * it here.
         */
        private String date = "";
        private String week = "";
        /**
         * Morning and afternoon each have their own sky number, so a day can show two skies.
         */
        private int morningSkyconNum;
        private int afternoonSkyconNum;
        private int minTemperature;
        private int maxTemperature;
        private int airQuality;
        /**
         * airQuality is the level and airQualityNum the value, the same split as RealtimeData's
         * aqiEnum and aqi.
         */
        private int airQualityNum;
        private String windDirection = "";
        private int windLevel;

        /** "yyyy-MM-dd". */
        public String getDate() { return date; }
        public void setDate(String date) { this.date = date; }
        public String getWeek() { return week; }
        public void setWeek(String week) { this.week = week; }
        public int getMorningSkyconNum() { return morningSkyconNum; }
        public void setMorningSkyconNum(int morningSkyconNum) { this.morningSkyconNum = morningSkyconNum; }
        public int getAfternoonSkyconNum() { return afternoonSkyconNum; }
        public void setAfternoonSkyconNum(int afternoonSkyconNum) { this.afternoonSkyconNum = afternoonSkyconNum; }
        public int getMinTemperature() { return minTemperature; }
        public void setMinTemperature(int minTemperature) { this.minTemperature = minTemperature; }
        public int getMaxTemperature() { return maxTemperature; }
        public void setMaxTemperature(int maxTemperature) { this.maxTemperature = maxTemperature; }
        public int getAirQuality() { return airQuality; }
        public void setAirQuality(int airQuality) { this.airQuality = airQuality; }
        /** The AQI value. */
        public int getAirQualityNum() { return airQualityNum; }
        public void setAirQualityNum(int airQualityNum) { this.airQualityNum = airQualityNum; }
        public String getWindDirection() { return windDirection; }
        public void setWindDirection(String windDirection) { this.windDirection = windDirection; }
        public int getWindLevel() { return windLevel; }
        public void setWindLevel(int windLevel) { this.windLevel = windLevel; }
    }

    /** One hour: "HH:mm", the temperature and the sky code. */
    public static class HourItem implements Serializable {
        /**
         * HourItem and RealtimeData carry a sky code string, while DailyItem carries sky numbers
         * that index a list, so the two must not be mixed.
         */
        private String time = "";
        private int temperature;
        private String skycon = "";
        /**
         * The hour's AQI value, which starts at 0.
         */
        private int aqi;

        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
        public int getTemperature() { return temperature; }
        public void setTemperature(int temperature) { this.temperature = temperature; }
        public String getSkycon() { return skycon; }
        public void setSkycon(String skycon) { this.skycon = skycon; }
        public int getAqi() { return aqi; }
        public void setAqi(int aqi) { this.aqi = aqi; }
    }
}
