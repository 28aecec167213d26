package io.legado.app.exception

/**
 * An error whose message says all; it carries no stack trace.
 */
class NoStackTraceException(msg: String) : Exception(msg) {
    override fun fillInStackTrace(): Throwable = this
}
