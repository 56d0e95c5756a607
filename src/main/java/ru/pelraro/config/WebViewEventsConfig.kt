package ru.pelraro.config

/** Whether the app's web pages may report their events to analytics. */
data class WebViewEventsConfig(val isEnabled: Boolean)
