package com.zalnevio.goodio.utils.download

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import com.zalnevio.goodio.ApiClient
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import okio.Okio
import java.io.File
import java.io.IOException

/**
 * Downloads a file through the app's client into a public directory (for example
 * Environment.DIRECTORY_DCIM), named from the name and the type, and reports the saved path on the
 * main thread. With scan set, the media scanner is told of the file so the gallery lists it.
 */
class FileDownloader(private val context: Context) {

    fun download(url: String, name: String, directory: String, mimeType: String, scan: Boolean): Single<String> =
        Single.fromCallable {
            val dir = Environment.getExternalStoragePublicDirectory(directory)
            dir.mkdirs()
            val file = File(dir, name.replace('/', '_') + "." + mimeType.substringAfter('/'))
            ApiClient.getClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Download failed: HTTP " + response.code())
                Okio.buffer(Okio.sink(file)).use { it.writeAll(response.body()!!.source()) }
            }
            if (scan) {
                MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf(mimeType), null)
            }
            file.absolutePath
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
