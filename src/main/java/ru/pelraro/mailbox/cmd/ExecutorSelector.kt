package ru.pelraro.mailbox.cmd

/** The executor selector handed to commands; another name of [Command]. */
typealias ExecutorSelector = Command
