/*
 * Finds PDF files and the folders holding them on device storage, and builds display names and
 * cache copies for them. walkDirsAndCollectFiles does the recursive scan into a shared list,
 * adding each folder after its own contents. collectPdfFilesAndDirsWithPdfFiles filters that list
 * for a browsing view. getDirName and copyToAppCache are plain-call wrappers around the File and
 * Uri extensions, and storage paths are compared against DEFAULT_ROOT_DIRECTORY.
 */
package com.zenmeren.firmadigital.utils.pdfSignement

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale

object PdfFileUtils {


    const val PDF_PATTERN = "pdf"
    const val FIRST_DIR_LEVEL = 0
    /**
     * Passed as maxDirLevel to lift the depth limit; any other value N lets the scan enter folders
     * at most N levels below the start.
     */
    const val ALL_DIRS_LEVELS = -1


    private const val APP_PACKAGES_DIR_NAME = "Android"
    private const val HIDDEN_DIR_PATTERN = "."
    private const val STORAGE_DATA = "Android/data/"

    /**
     * Falls back to the data directory when no external storage directory is returned.
     */
    val DEFAULT_ROOT_DIRECTORY =
        Environment.getExternalStorageDirectory() ?: Environment.getDataDirectory()

    /**
     * Ends with a slash so prefix removal in getDirName leaves no leading slash, and so the root
     * itself matches once a slash is appended.
     */
    private val STORAGE_PATH = DEFAULT_ROOT_DIRECTORY.absolutePath + "/"

    fun collectPdfFilesAndDirsWithPdfFiles(startDir: File, skipDirs: Boolean = false): ArrayList<File> {
        val filesFound = ArrayList<File>()
        walkDirsAndCollectFiles(startDir, filesFound, ALL_DIRS_LEVELS)
        val finalFiles = ArrayList<File>()
        var i = 0

        // The scan appends each folder after its files, so the list runs as groups of files each
        // followed by a folder. The inner loop keeps only files lying directly in startDir, and
        // the outer step adds the folder that ends the group unless skipDirs is set. For example,
        // for a start holding a.pdf and sub/b.pdf, the scan may give b.pdf, sub, a.pdf, and the
        // result is sub, a.pdf.
        while (i < filesFound.size) {

            while (i < filesFound.size && !filesFound[i].isDirectory) {
                if(filesFound[i].parent == startDir.absolutePath){
                    finalFiles.add(filesFound[i])
                }
                i++
            }

            if (i < filesFound.size && !skipDirs) {
                finalFiles.add(filesFound[i])
            }
            i++
        }

        return finalFiles
    }

    /**
     * Lists startDir (top call only) and its non-hidden subdirectories recursively, skipping
     * children of any directory named "Android" when skipAppPackages is set. A directory that
     * cannot be listed adds nothing.
     */
    fun collectAllDirectoriesInTheDevice(startDir: File, skipAppPackages: Boolean = true, firstLevel : Boolean = true): ArrayList<File> {

        val dirs = ArrayList<File>()

        // listFiles returns null for an unreadable or non-directory path, which leaves the result
        // empty, without even startDir.
        val files = startDir.listFiles()

        if (files != null) {

            if(firstLevel){
                dirs.add(startDir)
            }

            for (f in files) {

                if (f.isDirectory &&
                    !f.name.startsWith(HIDDEN_DIR_PATTERN) &&
                    !dirs.contains(f)) {

                    if (!skipAppPackages || f.parentFile?.name != APP_PACKAGES_DIR_NAME) {
                        dirs.add(f)
                        // The recursive call passes firstLevel false because f was just added
                        // here.
                        dirs.addAll(collectAllDirectoriesInTheDevice(f, skipAppPackages, false))
                    }

                }
            }
        }

        return dirs
    }

    fun walkDirsAndCollectFiles(startDir: File, listToAddTo: ArrayList<File>, maxDirLevel : Int, currDirLevel : Int = FIRST_DIR_LEVEL) : Boolean {

        // Set only by PDFs lying directly in startDir; a folder whose PDFs are all in deeper
        // subfolders returns false, so its parent does not list it.
        var anyPdfDirectlyInThisDir = false

        val files = startDir.listFiles()

        if (files != null) {

            for (f in files) {

                // Once currDirLevel reaches a positive maxDirLevel, directories are no longer
                // entered and go through the name test below instead.
                if (f.isDirectory && (maxDirLevel == ALL_DIRS_LEVELS || currDirLevel < maxDirLevel)) {

                    // Recursion appends the subfolder's contents first and the subfolder itself
                    // only afterwards, which is the order collectPdfFilesAndDirsWithPdfFiles
                    // relies on.
                    val anyPdfInTheSubdir = walkDirsAndCollectFiles(f, listToAddTo, maxDirLevel, currDirLevel + 1)

                    if(anyPdfInTheSubdir){
                        listToAddTo.add(f)
                    }

                }else{

                    val name = f.name

                    // Matches names whose lowercased form ends in pdf, so Report.PDF counts.
                    if (name.lowercase(Locale.getDefault()).endsWith(PDF_PATTERN)) {

                        listToAddTo.add(f)

                        if(!anyPdfDirectlyInThisDir){
                            anyPdfDirectlyInThisDir = true
                        }
                    }

                }
            }
        }

        return anyPdfDirectlyInThisDir
    }


    @JvmName("getDirNameOf") fun getDirName(file: File): String = file.getDirName()

    @JvmName("copyUriToAppCache") fun copyToAppCache(uri: Uri, context: Context): String = uri.copyToAppCache(context)

    fun File.getDirName(): String {

        val name: String

        // The root path gets the translated home label instead of an empty name.
        if ((absolutePath + "/") == STORAGE_PATH) {

            name = I18nUtils.getTranslatedResource(R.string.TR_HOME)

        } else {
            // Strips the root prefix and the app data segment. With a root of /sdcard,
            // /sdcard/Android/data/app/files becomes app/files.
            name = absolutePath.replace(STORAGE_PATH, "").replace(STORAGE_DATA, "")
        }

        return name

    }

    /**
     * Copies the content into the cache dir under the last segment of the URI path. Returns that
     * file's path, or "" if the copy fails or the file does not exist.
     */
    fun Uri.copyToAppCache(context: Context) : String{

        // The cache file keeps only the last path segment, so two URIs ending in the same name
        // write to one cache file.
        val fileName = path?.split("/")

        val file = File(context.cacheDir, fileName?.last() ?: "")

        try{
            val iStream: InputStream? = context.contentResolver.openInputStream(this)
            iStream.use { FileOutputStream(file).use { oStream ->
                val buffer = ByteArray(4*1024)

                // read returns -1 at the end of the stream, which ends the loop. A null stream
                // makes the non-null assertion throw, and the catch turns that into an empty
                // result.
                while (true) {
                    val byteCount = iStream?.read(buffer)
                    if(byteCount!! <= 0){
                        break
                    }
                    oStream.write(buffer, 0, byteCount)
                }

                oStream.flush()
            } }

        }catch (e: Exception){
            e.printStackTrace()
            // A failed copy, partly written or not, gives no path.
            return ""
        }

        // The path is returned only after a complete copy.
        if(file.exists()) {
            return file.absolutePath
        }else{
            return ""
        }

    }


}
