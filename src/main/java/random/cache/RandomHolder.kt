/*
 * Holds one Random, created with the holder, and hands out that same object on every get().
 */
package random.cache

import java.util.Random

class RandomHolder {
    private val random = Random()
    fun get(): Random = random
}
