/*
 * Lists directories and files in a RecyclerView, always with a header row at position 0, in one of
 * two modes. In browse mode, filesList holds what is shown. In search mode, filesList holds every
 * scanned file and filteredFilesList holds what is shown. Scans, filtering and sorting run in
 * AsyncTask background work, and the results are swapped into the lists inside handler.post,
 * followed by notifyDataSetChangedAnimated and onListUpdateFinished. The lateinit hooks
 * (rvListAttachedTo, callbacks, empty view, fragment) are checked with isInitialized before each
 * use, so callers may leave any of them unset.
 */
package com.zenmeren.firmadigital.appSections.tabHome.adapter

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import android.os.Handler
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.appSections.pdfManagement.viewer.PdfViewerActivity
import com.zenmeren.firmadigital.appSections.tabHome.ShowDirectoryFilesActivity
import com.zenmeren.firmadigital.utils.pdfSignement.PdfFileUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DocsAndDirsAdapter(private val isForSearching:Boolean = false, private val showOnlyDirs:Boolean = false) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_DIR_OR_DOC = 1

        /**
         * Both formats take the default locale once, when the companion object is first
         * initialized, and every adapter instance shares them.
         */
        private var DATE_FORMAT = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        private var HOUR_FORMAT = SimpleDateFormat("HH:mm", Locale.getDefault())

        /**
         * This is the root of the whole-device scans that feed search mode.
         */
        private val START_DIR = Environment.getExternalStorageDirectory()
    }

    lateinit var rvListAttachedTo: RecyclerView

    /**
     * A Handler built without a Looper binds to the creating thread's looper, so the adapter must
     * be created on the main thread for the posted list swaps to run there.
     */
    private val handler = Handler()
    /**
     * In browse mode this is the shown list; in search mode it is the full pool of scanned files
     * that the keyword filters.
     */
    private val filesList = ArrayList<File>()
    private var searchKeyword = ""
    private val filteredFilesList = ArrayList<File>()
    private lateinit var filterItemsRunnable: Runnable

    lateinit var onListIsUpdatingCallback: Consumer<Boolean>

    lateinit var viewWhenListIsEmpty: View
    lateinit var onItemClickListener: Consumer<File>

    /**
     * When true, a click still records the searched item and calls onItemClickListener, but does
     * not open a directory or the PDF viewer.
     */
    var disableOpenDirAndPdfFileClickListener = false

    lateinit var fragment: Fragment

    /**
     * Search mode starts by showing the cached recent searches. With showOnlyDirs it keeps only
     * directories, sorted by name; otherwise it uses a stable directories-first sort that keeps
     * the cache order within each group. It then starts the device scan.
     */
    init {
        if (isForSearching) {
            filteredFilesList.addAll(FDApplicationCache.getInstance().getSearchedDocuments())

            if (showOnlyDirs) {
                filteredFilesList.retainAll { it.isDirectory }
                if (filteredFilesList.size > 1) {
                    filteredFilesList.sortBy { getNameForOrderAndFilter(it) }
                }
            } else {
                filteredFilesList.sortWith(DirectoryAndFileComparator())
            }

            initializeFilesListForSearching()

            // Filters the collected files by the current keyword in the background
            filterItemsRunnable = Runnable {
                notifyListUpdateStarted()
                val keyword = searchKeyword
                AsyncTask.execute {
                    val filtered = ArrayList<File>()
                    for (file in filesList) {
                        // The keyword is lowercased and matched as a substring of the trimmed,
                        // lowercased name, so "Fact" matches "Factura.pdf".
                        if (getNameForOrderAndFilter(file).contains(keyword.toLowerCase())) {
                            filtered.add(file)
                        }
                    }
                    sortList(filtered)
                    // The shown list changes only on the UI thread, and only while the keyword is
                    // still the one filtered (a changed or cleared keyword has its own update).
                    handler.post {
                        if (keyword == searchKeyword) {
                            filteredFilesList.clear()
                            filteredFilesList.addAll(filtered)
                            notifyDataSetChangedAnimated()
                            onListUpdateFinished(filteredFilesList)
                        }
                    }
                }
            }
        }
    }

    /**
     * The primary order is by name or newest-modified-first, chosen by the cache setting. The
     * stable directories-first sort then keeps that order within each group: by name, [a-dir,
     * b.pdf, c-dir] becomes [a-dir, c-dir, b.pdf]. Passing showOnlyDirs = true skips the grouping
     * step.
     */
    private fun sortList(list: ArrayList<File>, showOnlyDirs: Boolean = false) {
        if (FDApplicationCache.getInstance().isSetOrderDocumentsByName()) {
            if (list.size > 1) {
                list.sortBy { getNameForOrderAndFilter(it) }
            }
        } else {
            if (list.size > 1) {
                list.sortByDescending { it.lastModified() }
            }
        }

        if (!showOnlyDirs) {
            list.sortWith(DirectoryAndFileComparator())
        }
    }

    /**
     * Does nothing outside search mode. It empties the pool at once and refills it in the
     * background. If a keyword was typed while the scan ran, it calls filterItems again so the
     * results cover the finished pool.
     */
    fun initializeFilesListForSearching() {
        if (!isForSearching) {
            return
        }
        filesList.clear()
        AsyncTask.execute {
            if(showOnlyDirs){
                filesList.addAll(PdfFileUtils.collectAllDirectoriesInTheDevice(START_DIR))
            }else{
                PdfFileUtils.walkDirsAndCollectFiles(START_DIR, filesList, PdfFileUtils.ALL_DIRS_LEVELS)
            }
            if (searchKeyword.length > 0) {
                filterItems(searchKeyword)
            }
        }
    }

    /**
     * The background work sorts whatever PdfFileUtils.collectPdfFilesAndDirsWithPdfFiles returns
     * for startDir, passing skipDirs through to it.
     */
    fun populateAdapter(startDir: File, skipDirs: Boolean = false) {
        notifyListUpdateStarted()
        AsyncTask.execute {
            val dirContent =
                PdfFileUtils.collectPdfFilesAndDirsWithPdfFiles(startDir, skipDirs)
            sortList(dirContent)
            // The old list stays shown until the new one replaces it on the UI thread.
            handler.post {
                filesList.clear()
                filesList.addAll(dirContent)
                notifyDataSetChangedAnimated()
                onListUpdateFinished(filesList)
                // Only the local list is cleared, and its items have already been copied into
                // filesList.
                dirContent.clear()
            }
        }
    }

    /**
     * This ignores the name or date setting from sortList and always orders by full path.
     */
    fun populateAdapterOnlyDirs(startDir: File) {
        notifyListUpdateStarted()
        AsyncTask.execute {
            val dirContent = PdfFileUtils.collectAllDirectoriesInTheDevice(startDir)
            if (dirContent.size > 1) {
                // Sorting by full path puts each subdirectory right after its parent. For example,
                // "/a" comes before "/a/b", which comes before "/a b" and "/b". The separator is
                // compared as the lowest character, so no sibling name sorts between them.
                dirContent.sortBy { it.absolutePath.trim().toLowerCase().replace('/', '\u0000') }
            }
            handler.post {
                filesList.clear()
                filesList.addAll(dirContent)
                notifyDataSetChangedAnimated()
                onListUpdateFinished(filesList)
                dirContent.clear()
            }
        }
    }

    /**
     * Debounces typing. Each call cancels any pending filter and schedules a new one 500 ms later,
     * so typing "abc" quickly runs the filter once, for "abc". An empty keyword restores the
     * recent list at once. The method relies on filterItemsRunnable, which init assigns only in
     * search mode.
     */
    fun filterItems(keyword: String) {
        searchKeyword = keyword
        handler.removeCallbacks(filterItemsRunnable)
        if (searchKeyword.length == 0) {
            clearFilter()
        } else {
            handler.postDelayed(filterItemsRunnable, 500)
        }
    }

    /**
     * Reloads the cached recent searches in directories-first order, then refreshes the views and
     * the empty-state view.
     */
    fun clearFilter() {
        filteredFilesList.clear()
        filteredFilesList.addAll(FDApplicationCache.getInstance().getSearchedDocuments())
        filteredFilesList.sortWith(DirectoryAndFileComparator())
        notifyDataSetChangedAnimated()
        onListUpdateFinished(filteredFilesList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_doc_and_dir_header, parent, false)
                HeaderViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_doc_and_dir_item, parent, false)
                DocAndDirItemHolder(view)
            }
        }
    }

    /**
     * Row 0 is the header, so item rows read index position - 1 from the list that is active in
     * the current mode.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DocAndDirItemHolder -> {
                val file = if (isForSearching) {
                    filteredFilesList[position - 1]
                } else {
                    filesList[position - 1]
                }
                holder.bindItem(file)
            }
            else -> {
                (holder as HeaderViewHolder).bindItem(
                    isForSearching,
                    searchKeyword.length > 0
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra 1 is the header row, so three files give four rows and an empty list still
        // shows its header.
        return (if (isForSearching) filteredFilesList.size else filesList.size) + 1
    }

    override fun getItemViewType(position: Int): Int =
        if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_DIR_OR_DOC

    inner class DocAndDirItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imgDocOrDir = itemView.findViewById<ImageView>(R.id.img_doc_and_dir_item)
        private val tvTitle = itemView.findViewById<TextView>(R.id.tv_doc_and_dir_item_name)
        private val tvDate = itemView.findViewById<TextView>(R.id.tv_doc_and_dir_item_date)

        fun bindItem(file: File) {
            if (file.isDirectory) {
                imgDocOrDir.setImageResource(R.drawable.ic_directory)
                tvTitle.text = PdfFileUtils.getDirName(file)
            } else {
                imgDocOrDir.setImageResource(R.drawable.ic_document)
                tvTitle.text = file.name
            }
            // Files modified today show the hour, for example "09:05", and older files show the
            // date. Each value is inserted into its translated template.
            if (DateUtils.isToday(file.lastModified())) {
                tvDate.text = String.format(Locale.getDefault(), I18nUtils.getTranslatedResource(R.string.TR_MODIFICADO_HOY),
                        HOUR_FORMAT.format(Date(file.lastModified()))
                )
            } else {
                tvDate.text = String.format(Locale.getDefault(), I18nUtils.getTranslatedResource(R.string.TR_MODIFICADO_EL_PLACEHOLDER),
                        DATE_FORMAT.format(Date(file.lastModified()))
                )
            }

            // In search mode a click first adds the file to the searched documents. A PDF opens
            // for result through the fragment if one is set, otherwise through an Activity
            // context, and otherwise with a plain start.
            itemView.setOnClickListener {
                if (isForSearching) {
                    FDApplicationCache.getInstance().addNewSearchedDocumentItem(file)
                }
                val context = getContext()
                if (!disableOpenDirAndPdfFileClickListener) {
                    if (file.isDirectory) {
                        ShowDirectoryFilesActivity.start(context, file)
                    } else {
                        if (::fragment.isInitialized) {
                            PdfViewerActivity.startForResult(fragment, file.absolutePath)
                        } else {
                            if (context is Activity) {
                                PdfViewerActivity.startForResult(context, file.absolutePath)
                            } else {
                                PdfViewerActivity.start(context, file.absolutePath)
                            }
                        }
                    }
                }
                if (::onItemClickListener.isInitialized) {
                    onItemClickListener.accept(file)
                }
            }
        }

        fun getContext(): Context = itemView.context
    }

    private class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvHeader = itemView.findViewById<TextView>(R.id.tv_doc_and_dir_header)

        /**
         * In browse mode the header keeps the text it was inflated with.
         */
        fun bindItem(isForSearching: Boolean, activeSearch: Boolean) {
            if (isForSearching) {
                if (activeSearch) {
                    tvHeader.text = I18nUtils.getTranslatedResource(R.string.TR_RESULTADO_DE_LA_BUSQUEDA)
                } else {
                    tvHeader.text = I18nUtils.getTranslatedResource(R.string.TR_BUSQUEDAS_RECIENTES)
                }
            }
        }
    }

    /**
     * The animation is set before the notify and scheduled after it, so the rebuilt rows fall into
     * place. With no RecyclerView attached, this only notifies.
     */
    internal fun notifyDataSetChangedAnimated() {
        if (::rvListAttachedTo.isInitialized) {
            rvListAttachedTo.layoutAnimation =
                AnimationUtils.loadLayoutAnimation(
                    rvListAttachedTo.context,
                    R.anim.layout_animation_fall_down
                )
        }
        notifyDataSetChanged()
        if (::rvListAttachedTo.isInitialized) {
            rvListAttachedTo.scheduleLayoutAnimation()
        }
    }

    /**
     * Reports true to onListIsUpdatingCallback, for example so a loading indicator can show while
     * background work runs.
     */
    internal fun notifyListUpdateStarted() {
        if (::onListIsUpdatingCallback.isInitialized) {
            onListIsUpdatingCallback.accept(true)
        }
    }

    /**
     * Shows the empty-state view only for an empty list, and reports false when the update ends.
     */
    internal fun onListUpdateFinished(list: ArrayList<File>) {
        if (::viewWhenListIsEmpty.isInitialized) {
            viewWhenListIsEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
        if (::onListIsUpdatingCallback.isInitialized) {
            onListIsUpdatingCallback.accept(false)
        }
    }

    // Places directories before files, keeping the relative order otherwise
    private class DirectoryAndFileComparator : Comparator<File> {
        /**
         * Because items of the same kind compare equal, a stable sort turns [f1.pdf, dirA, f2.pdf,
         * dirB] into [dirA, dirB, f1.pdf, f2.pdf].
         */
        override fun compare(f1: File, f2: File): Int {
            return if (f1.isDirectory == f2.isDirectory) {
                0
            } else if (f1.isDirectory && !f2.isDirectory) {
                -1
            } else {
                1
            }
        }
    }

    /**
     * Sorting and filtering share this key, so the order shown and the matching agree. Directories
     * use PdfFileUtils.getDirName, files use their own name, and a null file gives an empty key.
     */
    internal fun getNameForOrderAndFilter(file: File?): String {
        if (file == null) {
            return ""
        }
        return if (file.isDirectory) {
            PdfFileUtils.getDirName(file).trim().toLowerCase()
        } else {
            file.name.trim().toLowerCase()
        }
    }
}
