/*
 * A mutable bean that bundles one city's weather, its 40-day trend, the chosen place and the
 * calendar day behind plain getters and setters.
 */
package com.jallenia.base.data.bean;

import com.jallenia.base.data.model.LunarDate;

/** All the home page shows for one city; kept as JSON under the city's area id. */
public class HomeWeatherTotalData {
    /**
     * No field has a default, so each getter returns null until its field is set.
     */
    private WeatherHomeBean weatherHomeBean;
    private FortyDayTrendBean fortyDayTrendBean;
    private MyAddressBean.ItemAddressBean selectPlace;
    /**
     * Unlike WeatherHomeBean and FortyDayTrendBean, neither this class nor LunarDate implements
     * Serializable, so the bundle cannot go into an Intent as a Serializable.
     */
    private LunarDate lunarDate;

    public WeatherHomeBean getWeatherHomeBean() { return weatherHomeBean; }
    public void setWeatherHomeBean(WeatherHomeBean weatherHomeBean) { this.weatherHomeBean = weatherHomeBean; }
    public FortyDayTrendBean getFortyDayTrendBean() { return fortyDayTrendBean; }
    public void setFortyDayTrendBean(FortyDayTrendBean fortyDayTrendBean) { this.fortyDayTrendBean = fortyDayTrendBean; }
    public MyAddressBean.ItemAddressBean getSelectPlace() { return selectPlace; }
    public void setSelectPlace(MyAddressBean.ItemAddressBean selectPlace) { this.selectPlace = selectPlace; }
    public LunarDate getLunarDate() { return lunarDate; }
    public void setLunarDate(LunarDate lunarDate) { this.lunarDate = lunarDate; }
}
