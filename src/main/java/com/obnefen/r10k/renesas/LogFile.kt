/*
 * Creates an empty text file at construction, named after the creation time to the millisecond, in
 * a folder on external storage. Each log call then appends one timestamped line to that same path,
 * so the constructor must finish before any logging.
 */
package com.obnefen.r10k.renesas

import android.os.Environment
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

class LogFile @Throws(IOException::class)
constructor() {

    private val fileName: String
    private val backupPath: String

    init {
        backupPath = Environment.getExternalStorageDirectory().path + "/SoldarelRenesas"
        fileName = "LogFile_" + SimpleDateFormat("dd_MM_yyyy_HH_mm_ss_SSS").format(Calendar.getInstance().time) + ".txt"
        val dir = File(backupPath)
        if (!dir.exists())
            dir.mkdirs()
        val file = File(backupPath, fileName)
        if (!file.exists())
            file.createNewFile()
    }

    private fun getDateTimeStamp(): String {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS")
        return dateFormat.format(Calendar.getInstance().time)
    }


    /**
     * Reopens the file in append mode on every call and closes it after one entry ended by CRLF,
     * so each line is flushed at once. Synchronization keeps entries from concurrent callers from
     * interleaving.
     */
    @Synchronized
    @Throws(IOException::class)
    fun log(logMessageTag: String, logMessage: String) {
        val gpxfile = File(backupPath, fileName)
        val writer = BufferedWriter(FileWriter(gpxfile, true))
        val entry = String.format("%1s [%2s]:%3s", getDateTimeStamp(), logMessageTag, logMessage)
        writer!!.write(entry)
        writer.write("\r\n")
        writer.close()
    }
}
