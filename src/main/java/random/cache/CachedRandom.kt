/*
 * Provides the Random returned by the RandomHolder created with each instance.
 */
package random.cache

import random.RandomProvider
import java.util.Random

class CachedRandom : RandomProvider() {
    private val holder = RandomHolder()
    override fun current(): Random = holder.get()
}
