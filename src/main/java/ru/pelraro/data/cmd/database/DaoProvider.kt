/*
 * Declares one accessor per mail table, each returning an ORMLite Dao whose id type is Any?.
 * Implementations choose how each DAO is made and shared, and callers get no compile-time check of
 * the ids they pass.
 */
package ru.pelraro.data.cmd.database

import com.j256.ormlite.dao.Dao
import ru.pelraro.data.entities.Attach
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.pushfilters.PushFilterActionEntity
import ru.pelraro.logic.pushfilters.PushFilterEntity

/**
 * Hands out the DAOs of the mail tables to the database actions.
 */
interface DaoProvider {
    /**
     * Each accessor types its id as Any?, so a wrong id type only shows up when the query runs and
     * finds nothing.
     */
    fun messagesDaoOf(): Dao<MailMessage, Any?>
    fun threadsDaoOf(): Dao<MailThread, Any?>
    fun threadRepresDaoOf(): Dao<MailThreadRepresentation, Any?>
    fun attachesDaoOf(): Dao<Attach, Any?>
    fun messageContentsDaoOf(): Dao<MailMessageContent, Any?>
    fun foldersDaoOf(): Dao<MailBoxFolder, Any?>
    fun pushFiltersDaoOf(): Dao<PushFilterEntity, Any?>
    fun pushFilterActionsDaoOf(): Dao<PushFilterActionEntity, Any?>
    fun referencesDaoOf(): Dao<MailEntityReference, Any?>
    fun metaThreadsDaoOf(): Dao<MetaThread, Any?>
}
