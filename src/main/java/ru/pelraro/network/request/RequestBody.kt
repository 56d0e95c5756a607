package ru.pelraro.network.request

/** The body that a [ru.pelraro.network.service.NetworkService] sends. */
interface RequestBody
