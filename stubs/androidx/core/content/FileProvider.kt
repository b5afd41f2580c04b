/*
 * Stand-in for androidx.core's FileProvider (not served here): maps a file under the app's files
 * or cache folder to a content URI under the given authority.
 */
package androidx.core.content

import android.content.Context
import android.net.Uri
import java.io.File

object FileProvider {
    fun getUriForFile(context: Context, authority: String, file: File): Uri {
        val path = file.canonicalPath
        for ((root, folder) in listOf("files" to context.filesDir, "cache" to context.cacheDir)) {
            val base = folder.canonicalPath + File.separator
            if (path.startsWith(base)) {
                return Uri.Builder().scheme("content").authority(authority).appendPath(root)
                    .appendEncodedPath(Uri.encode(path.substring(base.length), "/")).build()
            }
        }
        throw IllegalArgumentException("Failed to find configured root that contains $path")
    }
}
