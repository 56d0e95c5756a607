/*
 * Builds the data sources that load mail content. Each source is a MailDataSource or
 * SearchDataSource made from four parts: an access checker, a local repository, a server sync
 * strategy and a database command factory. For folder messages, threads and the command list, one
 * configuration flag picks between two setups. With the flag on, they use a database or paged
 * repository plus FolderCountCommandFactory. With it off, they use a caching repository fed by a
 * loader plus a command factory for that kind of content. The by-id and search sources ignore the
 * flag and always use a caching repository.
 */
package ru.pelraro.logic.loader

import android.content.Context
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.content.ContentItem
import ru.pelraro.logic.content.ContentResult
import ru.pelraro.logic.content.impl.AccessorFactory
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.loader.repository.CachingRepository
import ru.pelraro.logic.loader.repository.DatabaseRepository
import ru.pelraro.logic.loader.repository.PagedCachingRepository
import ru.pelraro.logic.loader.repository.PagedRepository
import ru.pelraro.logic.loader.repository.SearchAccessor
import ru.pelraro.logic.request.access.AccessCheckedCommand
import ru.pelraro.logic.request.access.FolderAccessCommand
import ru.pelraro.logic.request.loader.ContainerMessageLoader
import ru.pelraro.logic.request.loader.MessageLoader
import ru.pelraro.logic.request.loader.SearchMessageLoader
import ru.pelraro.logic.request.loader.ThreadCountLoader
import ru.pelraro.logic.request.loader.ThreadLoader
import ru.pelraro.logic.sync.strategies.MessagesSyncStrategy
import ru.pelraro.logic.sync.strategies.SearchSyncStrategy
import ru.pelraro.logic.sync.strategies.SmartSyncStrategy
import ru.pelraro.logic.sync.strategies.ThreadMessagesSyncStrategy
import ru.pelraro.logic.sync.strategies.ThreadsSyncStrategy
import ru.pelraro.logic.loading.commands.FolderCountCommandFactory
import ru.pelraro.logic.loading.commands.FolderMailsCommandFactory
import ru.pelraro.logic.loading.commands.MailMessagesCommandFactory
import ru.pelraro.logic.loading.commands.SearchCommandFactory
import ru.pelraro.logic.loading.commands.ThreadMessagesCommandFactory
import ru.pelraro.logic.loading.commands.ThreadRepresentationsCommandFactory

/**
 * Every create call builds new strategy, repository and command objects. Sources made by one
 * factory share only the context, the data manager and the accessor factory.
 */
class DataSourceFactory(private val context: Context,
                        private val dataManager: CommonDataManager,
                        private val accessorFactory: AccessorFactory) {

    /**
     * Read once when the factory is built. A configuration change only affects factories created
     * after it.
     */
    private val usePagedLoading: Boolean = ConfigurationRepository.from(context).configuration.isPagedLoadingEnabled

    /**
     * Source keyed by a Long id, checked by FolderAccessCommand, that yields MailMessage results.
     */
    fun createMessageSource(): DataSource2<Long, ContentResult<MailMessage>> {
        return MailDataSource(context, dataManager,
                FolderAccessCommand(context, dataManager),
                if (usePagedLoading) {
                    // In paged mode, local reads go straight to the database repository for
                    // MailMessage rows instead of through a loader.
                    DatabaseRepository(context, dataManager, MailMessage::class.java)
                } else {
                    CachingRepository(dataManager, accessorFactory, MessageLoader(dataManager))
                },
                MessagesSyncStrategy(context, dataManager),
                if (usePagedLoading) {
                    // Paged mode swaps the message-specific command factory for
                    // FolderCountCommandFactory, so the local command runs alongside the server
                    // sync in loadFromServer.
                    FolderCountCommandFactory(context)
                } else {
                    MailMessagesCommandFactory(context)
                }
        )
    }

    /**
     * Same layout as createMessageSource, but for thread representations, with ThreadCountLoader
     * and ThreadsSyncStrategy in the non-paged branch.
     */
    fun createThreadSource(): DataSource2<Long, ContentResult<MailThreadRepresentation>> {
        return MailDataSource(context, dataManager, FolderAccessCommand(context, dataManager),
                if (usePagedLoading) {
                    DatabaseRepository(context, dataManager, MailThreadRepresentation::class.java)
                } else {
                    CachingRepository(dataManager, accessorFactory, ThreadCountLoader(dataManager))
                },
                ThreadsSyncStrategy(context, dataManager),
                if (usePagedLoading) {
                    FolderCountCommandFactory(context)
                } else {
                    ThreadRepresentationsCommandFactory(context)
                }
        )
    }

    /**
     * Keyed by String rather than Long. It uses AccessCheckedCommand and has no paged variant, so
     * the caching repository and thread-message commands are always used.
     */
    fun createMessageByIdSource(): DataSource2<String, ContentResult<MailMessage>> {
        return MailDataSource(context, dataManager, AccessCheckedCommand(context, dataManager),
                CachingRepository(dataManager, accessorFactory, ContainerMessageLoader(dataManager)),
                ThreadMessagesSyncStrategy(context, dataManager),
                ThreadMessagesCommandFactory(context)
        )
    }

    /**
     * cardsView only reaches ThreadLoader and FolderMailsCommandFactory, so it has no effect when
     * paged loading is on.
     */
    fun createCommandListSource(cardsView: Boolean): DataSource2<Long, List<ContentItem<*>>> {
        return MailDataSource(context, dataManager, FolderAccessCommand(context, dataManager),
                if (usePagedLoading) {
                    PagedRepository(context, dataManager)
                } else {
                    PagedCachingRepository(dataManager, accessorFactory, ThreadLoader(context, dataManager, cardsView))
                },
                SmartSyncStrategy(context, dataManager),
                if (usePagedLoading) {
                    FolderCountCommandFactory(context)
                } else {
                    FolderMailsCommandFactory(context, cardsView)
                }
        )
    }

    /**
     * Returns SearchDataSource so that paged server loads for a MailboxSearch use the
     * search-specific command flow.
     */
    fun createSearchSource(): DataSource2<MailboxSearch, ContentResult<MailMessage>> {
        return SearchDataSource(context, dataManager, AccessCheckedCommand(context, dataManager),
                CachingRepository(dataManager, accessorFactory, SearchMessageLoader(dataManager)),
                SearchSyncStrategy(context, dataManager),
                SearchCommandFactory(context, dataManager)
        )
    }

    /**
     * Gives direct local access for search. It pairs SearchAccessor with the same access-check
     * type that the by-id and search sources use.
     */
    fun createLocalAccessor() = SearchAccessor(dataManager, AccessCheckedCommand(context, dataManager))
}
