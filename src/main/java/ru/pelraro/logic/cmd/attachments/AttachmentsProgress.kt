/*
 * Three aliases of one type, so code using any of these names passes the same AttachProgress
 * objects.
 */
package ru.pelraro.logic.cmd.attachments

/** The progress of a letter's attachments on their way, under the names its listeners use. */
typealias AttachmentsProgress = ru.pelraro.data.cmd.attach.AttachProgress
typealias AttachmentsResult = ru.pelraro.data.cmd.attach.AttachProgress
typealias AttachProgress = ru.pelraro.data.cmd.attach.AttachProgress
