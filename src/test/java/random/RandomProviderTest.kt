/*
 * Checks both RandomProvider subclasses: PlatformRandom must return ThreadLocalRandom.current() of
 * whichever thread calls it, and CachedRandom one Random per instance.
 */
package random

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import random.cache.CachedRandom
import random.platform.PlatformRandom
import java.util.concurrent.ThreadLocalRandom
import kotlin.concurrent.thread

class RandomProviderTest {
    @Test
    fun platformRandomIsTheCallingThreadsOwn() {
        val provider: RandomProvider = PlatformRandom()
        assertSame(ThreadLocalRandom.current(), provider.current())
        var error: Throwable? = null
        // A failed assert in the other thread would not fail the test, so its error is caught and
        // rethrown here after join.
        thread { error = runCatching { assertSame(ThreadLocalRandom.current(), provider.current()) }.exceptionOrNull() }.join()
        error?.let { throw it }
    }

    @Test
    fun cachedRandomKeepsOneRandomPerInstance() {
        val provider: RandomProvider = CachedRandom()
        assertSame(provider.current(), provider.current())
        assertNotSame(provider.current(), CachedRandom().current())
    }
}
