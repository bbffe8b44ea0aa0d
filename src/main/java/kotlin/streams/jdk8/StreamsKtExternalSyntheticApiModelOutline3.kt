package kotlin.streams.jdk8

import java.util.StringJoiner

import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

/** Outlined calls to APIs that are not available on every platform level. */
object `StreamsKt$$ExternalSyntheticApiModelOutline3` {
    @JvmStatic
    fun m(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence): java.util.StringJoiner {
        // StringJoiner copies all three sequences here, so later changes to them do not show up.
        return StringJoiner(delimiter, prefix, suffix)
    }

    @JvmStatic
    fun m(cache: `ClassValueCtorCache$cache$1`, type: Class<*>): Any? {
        return cache.get(type)
    }
}
