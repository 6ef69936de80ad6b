/*
 * Maps the weather data's sky codes, which come as either names or numbers, onto the Skycon
 * entries and their text, icon and background colour. It maps wind direction numbers and AQI
 * levels onto their texts and backgrounds. Every lookup falls back instead of throwing: unknown
 * sky codes become CLOUDY, wind numbers wrap around modulo 8, and AQI levels are clamped to 1..6.
 * The ImageView helpers only look up a Skycon and apply its icon or colour.
 */
package unnamed

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.szlkfn.zhkeweather.R

/** The sky codes of the weather data, and the texts, icons and colours the pages show for them. */
object WeatherUtil {
    /** A sky code; its number is its place in this list. */
    enum class Skycon(private val desc: String, @DrawableRes private val iconRes: Int, private val bgColor: Int) {
        /**
         * An entry's ordinal is its number for getSkyconByNum, so reordering or inserting entries
         * changes which sky each number means.
         */
        CLEAR_DAY("晴", R.drawable.icon_sky_clear, 0xFF3A8EE6.toInt()),
        CLEAR_NIGHT("晴", R.drawable.icon_sky_clear, 0xFF23407A.toInt()),
        PARTLY_CLOUDY_DAY("多云", R.drawable.icon_sky_cloudy, 0xFF5E8FC4.toInt()),
        PARTLY_CLOUDY_NIGHT("多云", R.drawable.icon_sky_cloudy, 0xFF2C3F66.toInt()),
        CLOUDY("阴", R.drawable.icon_sky_overcast, 0xFF6F8296.toInt()),
        LIGHT_HAZE("轻度雾霾", R.drawable.icon_sky_fog, 0xFF8C8A80.toInt()),
        MODERATE_HAZE("中度雾霾", R.drawable.icon_sky_fog, 0xFF807A6C.toInt()),
        HEAVY_HAZE("重度雾霾", R.drawable.icon_sky_fog, 0xFF746C5C.toInt()),
        LIGHT_RAIN("小雨", R.drawable.icon_sky_rain, 0xFF56708C.toInt()),
        MODERATE_RAIN("中雨", R.drawable.icon_sky_rain, 0xFF4A6078.toInt()),
        HEAVY_RAIN("大雨", R.drawable.icon_sky_rain, 0xFF3E5066.toInt()),
        STORM_RAIN("暴雨", R.drawable.icon_sky_rain, 0xFF324254.toInt()),
        FOG("雾", R.drawable.icon_sky_fog, 0xFF8F979E.toInt()),
        LIGHT_SNOW("小雪", R.drawable.icon_sky_snow, 0xFF8EAAC4.toInt()),
        MODERATE_SNOW("中雪", R.drawable.icon_sky_snow, 0xFF829EB8.toInt()),
        HEAVY_SNOW("大雪", R.drawable.icon_sky_snow, 0xFF7692AC.toInt()),
        STORM_SNOW("暴雪", R.drawable.icon_sky_snow, 0xFF6A86A0.toInt()),
        DUST("浮尘", R.drawable.icon_sky_dust, 0xFFA8905E.toInt()),
        SAND("沙尘", R.drawable.icon_sky_dust, 0xFF9C8050.toInt()),
        WIND("大风", R.drawable.icon_sky_dust, 0xFF7E94A6.toInt());

        fun getDesc(): String = desc

        @DrawableRes
        fun getIconRes(): Int = iconRes

        fun getBgColor(): Int = bgColor
    }

    /**
     * AQI_DESC and AQI_BG are parallel, and level n is at index n - 1 in both.
     */
    private val AQI_DESC = arrayOf("优", "良", "轻度污染", "中度污染", "重度污染", "严重污染")
    private val AQI_BG = intArrayOf(
        R.drawable.bg_aqi_1, R.drawable.bg_aqi_2, R.drawable.bg_aqi_3,
        R.drawable.bg_aqi_4, R.drawable.bg_aqi_5, R.drawable.bg_aqi_6
    )

    /** The sky of code [skycon] ("CLEAR_DAY" ...); an unknown code reads as cloudy. */
    fun getSkycon(skycon: String?): Skycon =
        Skycon.values().firstOrNull { it.name == skycon } ?: Skycon.CLOUDY

    /** The sky numbered [num]; an unknown number reads as cloudy. */
    fun getSkyconByNum(num: Int): Skycon = Skycon.values().getOrNull(num) ?: Skycon.CLOUDY

    fun getSkyconDesc(skycon: String?): String = getSkycon(skycon).getDesc()

    fun getSkyconDescByNum(num: Int): String = getSkyconByNum(num).getDesc()

    fun setSkyconIcon(iv: ImageView, skycon: String?) {
        iv.setImageResource(getSkycon(skycon).getIconRes())
    }

    /** The page's backdrop in the sky's colour, with the sky's icon on it. */
    fun showWeatherBackground(bg: ImageView, img: ImageView, skycon: String?) {
        val sky = getSkycon(skycon)
        // The backdrop is a flat colour drawable, not an image.
        bg.setImageDrawable(ColorDrawable(sky.getBgColor()))
        img.setImageResource(sky.getIconRes())
    }

    private val WIND_DIRECTIONS = arrayOf("北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风")

    /** The wind direction numbered [num] (0 北风, clockwise in eighths). */
    fun getWindDirectionByNum(num: Int): String = WIND_DIRECTIONS[Math.floorMod(num, 8)]

    /** The text of AQI level [aqi] (1 优 .. 6 严重污染). */
    fun getAqiDesc(aqi: Int): String = AQI_DESC[aqi.coerceIn(1, 6) - 1]

    /**
     * This uses the same clamping as getAqiDesc, so a level always gets a text and a background
     * that match.
     */
    @DrawableRes
    fun getAqiBackground(aqi: Int): Int = AQI_BG[aqi.coerceIn(1, 6) - 1]
}
