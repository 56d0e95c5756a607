/*
 * Binds a meta-thread row as up to three subject lines, or as the base class's domain list when
 * subjects are disabled in the configuration or the thread has more than three domains.
 */
package ru.pelraro.ui.fragments.adapter.metathreads

import android.content.Context
import android.view.View

import com.my.mail.R

import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MetaThread

internal class SubjectsBinder : MetaThreadDomainsBinder() {
    override fun bind(holder: MetaThreadViewHolder, context: Context, metaThread: MetaThread, configuration: Configuration) {
        val domainsIterator = metaThread.lastDomains.iterator()
        // All three slots share one domains iterator. The last argument is 3 for the first slot
        // when the thread has exactly one domain, and 1 in every other case.
        if (configuration.isMetaThreadSubjectsEnabled() && metaThread.lastDomains.size <= 3) {
            holder.domains.visibility = View.GONE
            with(holder.subjectsContainer) {
                visibility = View.VISIBLE
                holder.bindSubject(context, R.id.first_metathread_subject, domainsIterator, metaThread, if (metaThread.lastDomains.size == 1) 3 else 1)
                holder.bindSubject(context, R.id.second_metathread_subject, domainsIterator, metaThread, 1)
                holder.bindSubject(context, R.id.third_metathread_subject, domainsIterator, metaThread, 1)
            }
        } else {
            bindDomains(holder, configuration, metaThread)
        }
    }

    companion object
}
