/*
 * Builds the statistic name for a server request: true gives the update name, false the get-more
 * name.
 */
package ru.pelraro.logic.request

import ru.pelraro.analytics.StatisticNameProvider

class ServerRequestName : StatisticNameProvider<Boolean> {

    override fun isUpdateRequest() = false

    companion object {}

    override fun getStatisticName(params: Boolean) = "ServerRequest_${if (params) "Update" else "GetMore"}"
}
