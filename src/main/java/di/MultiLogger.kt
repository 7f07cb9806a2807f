package di

interface Logger {
    fun i(message: String)
    fun e(message: String, throwable: Throwable? = null)
}

/**
 * Routes every log line to each of its loggers.
 */
class MultiLogger(private val loggers: List<Logger>) : Logger {

    override fun i(message: String) = loggers.forEach { it.i(message) }

    override fun e(message: String, throwable: Throwable?) = loggers.forEach { it.e(message, throwable) }
}

/**
 * The desktop logger: info to standard output, errors and their stack traces to standard error.
 */
class ConsoleLogger : Logger {

    override fun i(message: String) = println(message)

    override fun e(message: String, throwable: Throwable?) {
        System.err.println(message)
        throwable?.printStackTrace()
    }
}

fun createLogger(): MultiLogger = MultiLogger(listOf(ConsoleLogger()))
