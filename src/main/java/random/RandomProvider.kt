/*
 * The common type of the random providers: each hands out a java.util.Random through current().
 */
package random

import java.util.Random

abstract class RandomProvider {
    abstract fun current(): Random
}
