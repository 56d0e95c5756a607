/*
 * Binds a meta-thread row by always showing its sender domain list, never the subjects block,
 * through the base class's shared bindDomains routine.
 */
package ru.pelraro.ui.fragments.adapter.metathreads

import android.content.Context

import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MetaThread

internal class DomainsOnlyBinder : MetaThreadDomainsBinder() {
    override fun bind(holder: MetaThreadViewHolder, context: Context, metaThread: MetaThread, configuration: Configuration) {
        bindDomains(holder, configuration, metaThread)
    }
}
