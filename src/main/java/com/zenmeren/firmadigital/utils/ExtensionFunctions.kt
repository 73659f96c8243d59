/*
 * Moves images between Bitmap, Uri and files in the app's private files directory. Bitmaps are
 * written as JPEG at quality 100. They are either shrunk first into a new timestamped file or
 * written at full size over an existing file URI. URIs are decoded into bitmaps or copied byte for
 * byte. Failures are printed and lead to a null result or to no write.
 */
package com.zenmeren.firmadigital.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.net.toFile
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Returns a file URI for the new file, or null if resizing, compressing or writing throws.
 */
fun Bitmap.createFileAndGetUri(context: Context, filePrefix: String): Uri? {
    return try {
        val resizedBitmap = getResizedBitmap(300)
        val imagePathname = "${filePrefix}_${System.currentTimeMillis()}"
        val file = File(context.filesDir, "$imagePathname.jpg")
        val byteArray = ByteArrayOutputStream().apply {
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, this)
        }.toByteArray()

        FileOutputStream(file).use {
            it.write(byteArray)
            it.flush()
        }
        Uri.fromFile(file)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Scales so the longer side becomes maxSize and keeps the aspect ratio. For example, 600x400 has
 * ratio 1.5 and becomes 300x200, while 400x800 has ratio 0.5 and becomes 150x300. Square images
 * take the else branch.
 */
fun Bitmap.getResizedBitmap(maxSize: Int): Bitmap {
    var width = width
    var height = height
    val bitmapRatio = width.toFloat() / height.toFloat()
    if (bitmapRatio > 1) {
        width = maxSize
        height = (width / bitmapRatio).toInt()
    } else {
        height = maxSize
        width = (height * bitmapRatio).toInt()
    }
    return Bitmap.createScaledBitmap(this, width, height, true)
}

fun Bitmap.saveToUri(context: Context, uri: Uri) {
    try {
        val byteArray = ByteArrayOutputStream().apply {
            compress(Bitmap.CompressFormat.JPEG, 100, this)
        }.toByteArray()

        // toFile accepts only file URIs and throws for any other scheme; the catch below handles
        // that, so nothing is written.
        FileOutputStream(uri.toFile()).use {
            it.write(byteArray)
            it.flush()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Uri.toBitmap(context: Context): Bitmap? {
    return try {
        // ImageDecoder exists from Android 9; older versions use the MediaStore call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.decodeBitmap(
                ImageDecoder.createSource(context.contentResolver, this)
            )
        } else {
            MediaStore.Images.Media.getBitmap(context.contentResolver, this)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun Uri.copyToFilesDir(context: Context, namePrefix: String): Uri? {
    val imagePathname = "${namePrefix}_${System.currentTimeMillis()}.jpg"
    val file = File(context.filesDir, imagePathname)

    try {
        context.contentResolver.openInputStream(this)!!.use { inputStream ->
            FileOutputStream(file).use { outputStream ->
                val buffer = ByteArray(4 * 1024)
                var read: Int
                // read returns -1 at the end of the stream, which ends the loop, and each pass
                // writes only the bytes just read.
                while (inputStream.read(buffer).also { read = it } > 0) {
                    outputStream.write(buffer, 0, read)
                }
                outputStream.flush()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // A partly written copy is not kept.
        file.delete()
    }

    // Null is returned when the copy failed or the file was never created.
    return if (file.exists()) Uri.fromFile(file) else null
}
