package com.jallenia.base.base

/** Data source of a view model; subclasses add their own calls. T names what the repository serves. */
open class BaseRepository<T>
