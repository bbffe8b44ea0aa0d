package kotlin.streams.jdk8

import java.util.StringJoiner

/** Outlined calls to APIs that are not available on every platform level. */
object `StreamsKt$$ExternalSyntheticApiModelOutline3` {
    @JvmStatic
    fun m(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence): StringJoiner {
        // StringJoiner copies all three sequences here, so later changes to them do not show up.
        return StringJoiner(delimiter, prefix, suffix)
    }

    @JvmStatic
    fun m(cache: ClassValue<*>, type: Class<*>): Any? {
        return cache.get(type)
    }
}
