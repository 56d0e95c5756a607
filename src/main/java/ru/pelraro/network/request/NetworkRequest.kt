package ru.pelraro.network.request

/** A request that a [ru.pelraro.network.service.NetworkService] executes. */
interface NetworkRequest
