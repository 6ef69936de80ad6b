package com.jallenia.base.data.net

/** The back end's calls. Each takes its parameters as a JSON body. */
interface ApiService
