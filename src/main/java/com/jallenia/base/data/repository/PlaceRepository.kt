package com.jallenia.base.data.repository

import com.jallenia.base.base.BaseRepository
import com.jallenia.base.data.model.Place
import com.jallenia.base.util.Utils
import kotlin.math.abs

/**
 * The region list shipped in assets/regions.csv (provinces, cities, areas with their area ids,
 * levels, parents and coordinates) and the hot cities of assets/hot_cities.csv.
 */
open class PlaceRepository : BaseRepository<Place>() {

    fun getProvinces(): MutableList<Place> = copies { it.parentId == 0 }

    fun getChildren(parentId: Int): MutableList<Place> = copies { it.parentId == parentId }

    fun getHotPlaces(): MutableList<Place> =
        hotIds.mapNotNull { id -> places.firstOrNull { it.id == id } }.map { it.copy() }.toMutableList()

    /** Cities and areas whose name holds [keyword]. */
    fun search(keyword: String): MutableList<Place> =
        copies { keyword.isNotBlank() && it.level != "1" && it.name.contains(keyword.trim()) }

    fun getPlace(id: Int): Place? = places.firstOrNull { it.id == id }?.copy()

    /** Cities and areas within [radius] degrees of lon/lat on both axes. */
    fun getPlacesByLocation(lon: Double, lat: Double, radius: Double): MutableList<Place> = copies {
        it.level != "1" && abs(it.lon!!.toDouble() - lon) <= radius && abs(it.lat!!.toDouble() - lat) <= radius
    }

    private fun copies(filter: (Place) -> Boolean) = places.filter(filter).map { it.copy() }.toMutableList()

    private fun Place.copy() = Place(id, name, level, lon, lat, parentName, distance).also { it.parentId = parentId }

    companion object {
        private fun lines(file: String) = Utils.getApp().assets.open(file).bufferedReader().readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }

        private val places: List<Place> by lazy {
            val rows = lines("regions.csv").map { it.split(",") }
            val names = rows.associate { it[0].toInt() to it[1] }
            rows.map { r ->
                val parentId = r[3].toInt()
                Place(r[0].toInt(), r[1], r[2], r[4], r[5], names[parentId]).also { it.parentId = parentId }
            }
        }

        private val hotIds: List<Int> by lazy {
            lines("hot_cities.csv").flatMap { it.split(",") }.map { it.trim().toInt() }
        }
    }
}
