/*
 * The process-wide registry of the push apps set up, each known by its options; it is the same for
 * every context.
 */
package appsetup

import android.content.Context

object AppRegistry {
    /** The apps set up so far, oldest (the default one) first. */
    internal val apps = ArrayList<FirebaseOptionsHolder>()

    fun getApps(context: Context): List<FirebaseOptionsHolder> = apps.toList()

    fun initializeApp(context: Context, options: FirebaseOptionsHolder): FirebaseOptionsHolder =
        options.also { apps += it }
}
