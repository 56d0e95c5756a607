/*
 * Each bind chooses a binder from the configuration afresh, so a change of the setting shows on
 * the next bind of a reused row. bindSubject fills one subject row per call and takes the next
 * domain from the iterator it is given. Calls with the same iterator therefore fill rows with
 * successive domains and hide the rows left over.
 */
package ru.pelraro.ui.fragments.adapter.metathreads

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.my.mail.R

import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MetaThread

/**
 * The row of a meta thread in a mixed mail list: the domains of its last senders on one line, or
 * the subjects of up to three of them, as the configuration chooses.
 */
class MetaThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val domains: TextView = itemView.findViewById(R.id.metathread_domains)
    val subjectsContainer: View = itemView.findViewById(R.id.metathread_subjects)

    fun bind(context: Context, metaThread: MetaThread, configuration: Configuration) {
        val binder = if (configuration.isMetaThreadSubjectsEnabled()) SubjectsBinder() else DomainsOnlyBinder()
        binder.bind(this, context, metaThread, configuration)
    }

    /** The subject row of the id shows the next domain with its last subject, in at most maxLines lines; with no domain left it hides. */
    fun bindSubject(context: Context, id: Int, domains: Iterator<String>, metaThread: MetaThread, maxLines: Int) {
        val row = subjectsContainer.findViewById<TextView>(id)
        if (!domains.hasNext()) {
            row.visibility = View.GONE
            return
        }
        val domain = domains.next()
        // The subject of the first last sender whose name equals the domain; if no sender matches,
        // this is null.
        val subject = metaThread.lastSenders.firstOrNull { it.name == domain }?.subject
        row.visibility = View.VISIBLE
        row.maxLines = maxLines
        // With no subject the row shows the domain alone; otherwise it shows both through the
        // metathread_subject string.
        row.text = if (subject.isNullOrEmpty()) domain else context.getString(R.string.metathread_subject, domain, subject)
    }
}
