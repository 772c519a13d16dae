package com.zalnevio.goodio

/**
 * ApiService, the app's one Retrofit interface, under the other names its callers use.
 */
typealias RumbleApi = ApiService
typealias VideoApi = ApiService
typealias ContentApi = ApiService
typealias WebApi = ApiService
