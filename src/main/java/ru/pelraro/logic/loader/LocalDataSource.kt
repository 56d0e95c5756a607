package ru.pelraro.logic.loader

import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.loader.repository.LocalRepository

/**
 * A mail list read from the app's database only: the server is not asked, so a load from it ends
 * at once with nothing new (the server-backed sources of MailDataSource take its place once they
 * are built).
 */
class LocalDataSource<ID, R>(private val repository: LocalRepository<ID, R>,
                             private val accessKeys: Array<String>) : DataSource2<ID, R> {

    override fun loadLocal(accessHolder: AccessHolder, id: ID, applyParams: Boolean, limit: Int, listener: DataListener<R>) {
        repository.load(accessHolder, id, applyParams, limit, listener)
    }

    override fun loadFromServer(accessHolder: AccessHolder, id: ID, requestInitiator: RequestInitiator, limit: Int,
                                callback: DataManager.AccessCallback<DataManager.LoadResult>) {
        callback.handle { it.onSuccess() }
    }

    override fun loadPagedFromServer(accessHolder: AccessHolder, id: ID, requestInitiator: RequestInitiator, offset: Int, limit: Int,
                                     callback: DataManager.AccessCallback<DataManager.LoadResult>) {
        callback.handle { it.onSuccess() }
    }

    override fun getAccessKeys() = accessKeys
}
