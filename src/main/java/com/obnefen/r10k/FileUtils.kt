/*
 * Provides two static helpers. One deletes a file, using java.nio Files on API 26 and above and
 * File.delete below that, and logs whether it worked. The other reads a whole InputStream into a
 * String.
 */
package com.obnefen.r10k

import android.os.Build

import androidx.annotation.RequiresApi

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

object FileUtils {

    private fun exists(path: Path): Boolean {
        return Files.exists(path)
    }

    private fun isFile(path: Path): Boolean {
        return !Files.isDirectory(path)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun delete(file: Path): Boolean {
        // Directories are refused, and a missing path returns false instead of reaching
        // Files.delete, which would throw for a missing file.
        if (isFile(file) && exists(file)) {
            Files.delete(file)
            return true
        }
        return false
    }

    @JvmStatic
    fun deleteFile(file: File) {
        val resule = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            delete(Paths.get(file.toURI()))
        } else {
            file.delete()
        }
        if (resule)
            Log.i("File:", "File deleted")
        else
            Log.i("File:", "File not deleted")
    }

    @JvmStatic
    @Throws(IOException::class)
    fun toString(stream: InputStream): String = stream.bufferedReader().use { it.readText() }

}
