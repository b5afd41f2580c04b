/*
 * Hands out the calling thread's ThreadLocalRandom on every call to current(), keeping no state of
 * its own.
 */
package random.platform

import random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class PlatformRandom : RandomProvider() {
    override fun current(): Random {
        return ThreadLocalRandom.current()
    }
}
