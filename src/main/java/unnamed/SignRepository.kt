/*
 * Loads the lots once from a bundled JSON asset and looks one up by its number.
 */
package unnamed

import com.jallenia.base.base.BaseRepository
import com.jallenia.base.data.model.Sign
import com.jallenia.base.util.Utils
import org.json.JSONObject

/** The lots 1 to 100, read from assets/json/signs.json (one array a lot, in the order of its "fields"). */
class SignRepository : BaseRepository<Sign>() {
    /**
     * The asset is read and parsed on the first getSigns call only; each later call uses the same
     * list.
     */
    private val signs: List<Sign> by lazy {
        val json = JSONObject(Utils.getApp().assets.open("json/signs.json").use { it.readBytes().toString(Charsets.UTF_8) })
        val rows = json.getJSONArray("signs")
        (0 until rows.length()).map { i ->
            val r = rows.getJSONArray(i)
            // Columns 0 to 5 are read as strings, and the arrays in columns 6 and 7 are kept as
            // their JSON text.
            Sign(r.getString(0), r.getString(1), r.getString(2), r.getString(3), r.getString(4), r.getString(5),
                r.getJSONArray(6).toString(), r.getJSONArray(7).toString())
        }
    }

    /** Lot [number] as a one-lot list; empty outside 1..100. */
    fun getSigns(number: Int): List<Sign> = listOfNotNull(signs.getOrNull(number - 1))
}
