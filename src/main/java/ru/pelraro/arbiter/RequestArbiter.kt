package ru.pelraro.arbiter

/** Another name of the application's [ArbiterContext]. */
typealias RequestArbiter = ArbiterContext
