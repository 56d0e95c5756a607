/*
 * Serves as a base for binders that fill a meta-thread row; its shared routine joins the thread's
 * last domains into one comma-separated styled string, hides the subjects container and shows the
 * domains view. When the configuration enables unread-sender highlighting, the names of unread
 * last senders are first gathered into a set, and any domain equal to one of those names is styled
 * bold and black.
 */
package ru.pelraro.ui.fragments.adapter.metathreads

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MetaThread

abstract class MetaThreadDomainsBinder {
    internal abstract fun bind(holder: MetaThreadViewHolder, context: Context, metaThread: MetaThread, configuration: Configuration)

    /**
     * Example: domains [a.ru, b.ru] with an unread sender named b.ru give "a.ru, b.ru" with only
     * b.ru styled. With highlighting off the set stays empty and nothing is styled, and an empty
     * domain list leaves the text empty.
     */
    internal fun bindDomains(holder: MetaThreadViewHolder, configuration: Configuration, metaThread: MetaThread) {
        val spannableStringBuilder = SpannableStringBuilder()
        val domainsIterator = metaThread.lastDomains.iterator()
        var unreadSenders: Set<String> = emptySet()
        if (configuration.isUnreadSendersHighlightEnabled()){
            metaThread.lastSenders.run {
                unreadSenders = collectUnreadSenders(this)
            }
        }

        // The first domain is appended before the loop so that separators go only between entries,
        // never before the first or after the last.
        if (domainsIterator.hasNext()) {
            var domain = domainsIterator.next();
            appendDomain(domain, spannableStringBuilder, unreadSenders)
            while (domainsIterator.hasNext()) {
                spannableStringBuilder.append(", ")
                domain = domainsIterator.next()
                appendDomain(domain, spannableStringBuilder, unreadSenders)
            }
        }
        // Both visibilities are set on every bind, so the row never shows the subjects block and
        // the domains line at once.
        holder.subjectsContainer.visibility = View.GONE
        with(holder.domains){
            visibility = View.VISIBLE
            text = spannableStringBuilder
        }
    }

    // Domains that belong to unread senders are shown in bold black
    private fun appendDomain(domain: String, spannableStringBuilder: SpannableStringBuilder, unreadSenders: Set<String>) {
        // The spans cover exactly the characters just appended, from the old length to the new
        // one.
        val startSpanPosition = spannableStringBuilder.length
        spannableStringBuilder.append(domain)
        if (unreadSenders.contains(domain)){
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), startSpanPosition, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(ForegroundColorSpan(Color.BLACK), startSpanPosition, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Matching is by exact sender name, and repeated names collapse into one set entry.
     */
    private fun collectUnreadSenders(lastSenders: List<MetaThread.LastSender>): HashSet<String> {
        val unreadSenders = HashSet<String>()
        for (lastSender in lastSenders) {
            if (lastSender.isUnread){
                unreadSenders.add(lastSender.name)
            }
        }
        return unreadSenders
    }
}
