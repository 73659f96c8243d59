/*
 * Covers the home list of PDFs and folders, the folder screen, sorting, the search screen and its
 * folder picker, and the file collection helpers. makeTree rebuilds a known storage tree before
 * every test, with dates that fix the expected orders. Background work runs on AsyncTask's shared
 * serial queue, so holdBackgroundWork blocks that queue with a waiting task and runBackgroundWork
 * opens it and waits for everything queued, letting a test look at the screen before and after a
 * load. rows binds every adapter position itself, so items off screen are checked too, while
 * shownRow looks only at children currently laid out.
 */
package com.zenmeren.firmadigital.tabHome

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.MainActivity
import com.zenmeren.firmadigital.appSections.pdfManagement.viewer.PdfViewerActivity
import com.zenmeren.firmadigital.appSections.tabHome.SearchDocumentsActivity
import com.zenmeren.firmadigital.appSections.tabHome.SelectOrderByActivity
import com.zenmeren.firmadigital.appSections.tabHome.ShowDirectoryFilesActivity
import com.zenmeren.firmadigital.appSections.tabHome.adapter.DocsAndDirsAdapter
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.utils.pdfSignement.PdfFileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.GregorianCalendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The storage root with PDFs at the root and two levels down, a text file, a hidden folder and an Android folder. */
private fun makeTree(): File {
    DocsAndDirsAdapter() // the adapter and PdfFileUtils keep the storage root of the first case of a JVM
    // Clears everything under the root rather than the root itself, then makes sure the root
    // exists.
    val root = PdfFileUtils.DEFAULT_ROOT_DIRECTORY.apply { listFiles()?.forEach { it.deleteRecursively() }; mkdirs() }
    // Month 5 is June, as GregorianCalendar counts months from 0; year 2021 gives 1 June 2021 at
    // midnight local time.
    fun date(path: String, year: Int) = File(root, path).setLastModified(GregorianCalendar(year, 5, 1).timeInMillis)
    // Every file holds the same short PDF header text; only names, places and dates differ.
    fun file(path: String, year: Int) = File(root, path).apply { parentFile!!.mkdirs(); writeText("%PDF-1.4") }.let { date(path, year) }
    file("alfa.pdf", 2021); file("beta.pdf", 2022); file("Zeta.PDF", 2020); file("notas.txt", 2024); file("Notas/lista.txt", 2024)
    file("Contratos/2023/renta.pdf", 2020); file("Contratos/2023/arriendo.pdf", 2019); file("Facturas/enero.pdf", 2023)
    file(".oculto/secreto.pdf", 2024); file("Android/data/app/docs/interno.pdf", 2019)
    // Folders are dated after their files are written, since creating a file changes its folder's
    // modification time.
    date("Contratos/2023", 2020); date("Facturas", 2023); date(".oculto", 2024); date("Android/data/app/docs", 2019)
    return root
}

private fun waitFor(condition: () -> Boolean) {
    // Checks first, then sleeps 20 ms and idles 100 ms of looper time, for up to 100 rounds: about
    // 2 s real and 10 s emulated.
    repeat(100) { if (condition()) return; Thread.sleep(20); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
    error("timed out")
}

/** Name and date texts of every row of the list, bound through its adapter. */
private fun rows(list: RecyclerView): List<Pair<String, String>> = list.adapter!!.let { a ->
    (1 until a.itemCount).map { i ->
        a.createViewHolder(list, 1).also { a.bindViewHolder(it, i) }.itemView.let {
            // Position 0 is the header, so binding starts at 1 with view type 1 for rows; each
            // holder is made fresh, so rows not on screen are read as well.
            it.findViewById<TextView>(R.id.tv_doc_and_dir_item_name).text.toString() to it.findViewById<TextView>(R.id.tv_doc_and_dir_item_date).text.toString()
        }
    }
}

/**
 * Names only, in adapter order.
 */
private fun names(list: RecyclerView) = rows(list).map { it.first }

/** A slow storage: the app's background work (one queue) waits until the latch opens (at most 5 s). */
private fun holdBackgroundWork() = CountDownLatch(1).also { latch -> AsyncTask.execute { latch.await(5, TimeUnit.SECONDS) } }

/** Lets the background work queued so far run, then its results reach the screen. */
private fun runBackgroundWork(held: CountDownLatch) {
    // Releases the blocking task first.
    held.countDown()
    // AsyncTask.execute uses the serial executor, so this marker runs only after everything queued
    // before it; once it has run, within 5 s, those tasks are done.
    CountDownLatch(1).also { done -> AsyncTask.execute { done.countDown() } }.await(5, TimeUnit.SECONDS)
    // Results posted back to the main thread are delivered here.
    ShadowLooper.idleMainLooper()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentsTest {

    /**
     * Rebuilt in setUp before each test.
     */
    private lateinit var root: File
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        root = makeTree()
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()) // the emulated clock starts in 1970
        FDApplicationCache.getInstance().setOnBoardingScreenShown(true)
        // Every test starts from this stored order; only the sort test changes it.
        FDApplicationCache.getInstance().setDocumentsOrder(true)
    }

    /**
     * Only children laid out on screen are searched; the nullable lookup skips the header, which
     * has no name view.
     */
    private fun shownRow(list: RecyclerView, name: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView?>(R.id.tv_doc_and_dir_item_name)?.text?.toString() == name }

    /** Frames as a phone draws them, so that animations (the refresh spinner) run. */
    private fun frames(activity: Activity, millis: Long) {
        val decor = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
        // AttachInfo is private framework state, reached by reflection so that each draw can be
        // given an advancing drawing time.
        val attachInfo = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(decor)!!
        repeat((millis / 50).toInt()) {
            // Setting mDrawingTime to the current uptime before each draw lets animations compute
            // their progress from elapsed time; 1000 ms gives 20 frames 50 ms apart.
            attachInfo.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }.setLong(attachInfo, SystemClock.uptimeMillis())
            decor.draw(canvas)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
    }

    @Test
    fun homeListsFoldersFirstRefreshesOnPullAndOpensFoldersAndPdfs() {
        // Dated now so its row shows the today wording; the other files keep their fixed dates.
        File(root, "Zeta.PDF").setLastModified(System.currentTimeMillis())
        val main = openLoadedHome()
        val list = main.findViewById<RecyclerView>(R.id.rv_fragment_home)
        val rows = rows(list)
        // Folders come before files, each group by name ignoring case; nested folders show their
        // parent with their own name, and notas.txt and Notas, which holds only a text file, are
        // absent.
        assertEquals(listOf(".oculto", "app/docs", "Contratos/2023", "Facturas", "alfa.pdf", "beta.pdf", "Zeta.PDF"), rows.map { it.first })
        assertTrue(rows[6].second, rows[6].second.startsWith("Modificado hoy a las "))
        // alfa.pdf was dated 1 June 2021; the month word is locale text, so any run of non-space
        // characters is accepted.
        assertTrue(rows[4].second, rows[4].second.matches(Regex("Modificado el 1 \\S+ 2021")))

        // The new file can show only after a refresh.
        File(root, "nuevo.pdf").writeText("%PDF-1.4")
        val pull = main.findViewById<View>(R.id.srl_fragment_home)
        val start = SystemClock.uptimeMillis()
        (0..10).forEach { i ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 10) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            // Eleven events from 10 px down in steps of one twelfth of the height: a down, nine
            // moves and an up, all one gesture from the same start time.
            pull.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, pull.width / 2f, 10f + i * pull.height / 12f, 0))
        }
        // One second of drawn frames lets the refresh spinner animate, as after a real pull.
        frames(main, 1000)
        // Header plus eight rows: the seven from before and nuevo.pdf.
        waitFor { list.adapter!!.itemCount == 9 }

        shownRow(list, "Contratos/2023").performClick()
        // The folder opens through a plain startActivity with the intent the click built.
        val folder = Robolectric.buildActivity(ShowDirectoryFilesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The title is the folder's own name, not its path.
        assertEquals("2023", folder.findViewById<TextView>(R.id.tv_show_directory_files_title).text.toString())
        val folderList = folder.findViewById<RecyclerView>(R.id.rv_show_directory_files)
        // Header plus the two PDFs of Contratos/2023.
        waitFor { folderList.adapter!!.itemCount == 3 }
        assertEquals(listOf("arriendo.pdf", "renta.pdf"), names(folderList))

        shownRow(list, "alfa.pdf").performClick()
        // The viewer, unlike the folder screen, is started for a result.
        val viewer = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(PdfViewerActivity::class.java.name, viewer.component!!.className)
        // The extra's key is not fixed here; any extra holding alfa.pdf's absolute path passes.
        assertTrue(viewer.extras!!.keySet().any { viewer.extras!!.get(it) == File(root, "alfa.pdf").absolutePath })
    }

    @Test
    fun aReloadKeepsTheShownListUntilTheNewOneIsReady() {
        val main = openLoadedHome()
        val list = main.findViewById<RecyclerView>(R.id.rv_fragment_home)
        File(root, "nuevo.pdf").writeText("%PDF-1.4")
        // Blocks the queue before the reload, so the new list cannot be built yet.
        val held = holdBackgroundWork()
        main.findViewById<View>(R.id.img_fragment_home_filter).performClick()
        // Returning RESULT_OK from the sort screen starts a reload.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // The shown list stays at header plus seven while the load waits.
        assertEquals(8, list.adapter!!.itemCount)
        runBackgroundWork(held)
        // Once the load runs, nuevo.pdf is listed.
        assertEquals(9, list.adapter!!.itemCount)
    }

    @Test
    fun closingTheAppWhileTheHomeListLoadsDoesNotCrash() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The first home load queues behind the blocking task.
        val held = holdBackgroundWork()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // The activity is destroyed while its load is still waiting.
        controller.pause().stop().destroy()
        // The load now finishes and posts its result to a destroyed activity; any exception here
        // fails the test.
        runBackgroundWork(held)
        assertTrue(controller.get().isDestroyed)
    }

    /** Opens the app with storage allowed and waits until the home list shows the tree (header and 7 rows). */
    private fun openLoadedHome(): MainActivity {
        // Granted up front so no permission prompt holds back the first load.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Header plus the seven rows from makeTree.
        waitFor { main.findViewById<RecyclerView>(R.id.rv_fragment_home).adapter!!.itemCount == 8 }
        return main
    }

    /** Answers a permission request the way the system does. */
    private fun answer(activity: Activity, request: ShadowActivity.PermissionsRequest, result: Int) =
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))

    @Test
    fun deniedStorageShowsTheDialogThatAsksAgainAndAnEmptyStorageShowsTheEmptyText() {
        // Empties storage so that a granted load finds nothing.
        root.listFiles()!!.forEach { it.deleteRecursively() }
        // Storage is not granted here, so opening the app asks for it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // A denial brings up the dialog that asks again.
        answer(controller.get(), request, PackageManager.PERMISSION_DENIED)
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Solicitar de nuevo", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // A new request object shows the app asked a second time.
        val again = shadowOf(controller.get()).lastRequestedPermission
        assertTrue(again !== request)

        // Granted in the shadow too, matching the answer given next.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        answer(controller.get(), again, PackageManager.PERMISSION_GRANTED)
        val empty = controller.get().findViewById<View>(R.id.tv_fragment_home_no_items)
        // The empty text appears once the load of the empty root finishes.
        waitFor { empty.visibility == View.VISIBLE }
    }

    @Test
    fun sortOrderIsSavedAtOnceAndTheListReloadsOnlyWhenItChanged() {
        val main = openLoadedHome()
        val list = main.findViewById<RecyclerView>(R.id.rv_fragment_home)

        fun chooseOrder(vararg options: Int) {
            main.findViewById<View>(R.id.img_fragment_home_filter).performClick()
            val started = shadowOf(main).nextStartedActivityForResult.intent
            val controller = Robolectric.buildActivity(SelectOrderByActivity::class.java, started).setup()
            options.forEach { controller.get().findViewById<View>(it).performClick() }
            // The choice is stored as soon as it is clicked, before the screen closes; clicking by
            // name and then by date leaves date stored.
            if (options.isNotEmpty()) assertEquals(options.last() == R.id.ll_select_order_by_name, FDApplicationCache.getInstance().isSetOrderDocumentsByName())
            // Back closes the screen with whatever result code it set.
            controller.get().onBackPressed()
            shadowOf(main).receiveResult(started, shadowOf(controller.get()).resultCode, null)
        }
        chooseOrder(R.id.ll_select_order_by_date)
        // Date order puts the newest first within folders and within files: .oculto 2024, Facturas
        // 2023, Contratos/2023 2020, app/docs 2019, then beta 2022, alfa 2021, Zeta 2020.
        waitFor { names(list).take(2) == listOf(".oculto", "Facturas") }
        assertEquals(listOf(".oculto", "Facturas", "Contratos/2023", "app/docs", "beta.pdf", "alfa.pdf", "Zeta.PDF"), names(list))

        File(root, "nuevo.pdf").writeText("%PDF-1.4")
        // Ending on date leaves the order as it was, so nothing should reload.
        chooseOrder(R.id.ll_select_order_by_name, R.id.ll_select_order_by_date)
        // About 200 ms real and 1 s emulated, enough for a reload to show had one started.
        repeat(10) { Thread.sleep(20); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        // nuevo.pdf exists on disk but is absent, which shows the list was not reloaded.
        assertFalse(names(list).contains("nuevo.pdf"))
    }

    @Test
    fun searchFiltersEveryPdfByNameAfterAPauseRemembersTheOpenedOneAndPicksFolders() {
        // Seeds the recent searches with one entry.
        FDApplicationCache.getInstance().addNewSearchedDocumentItem(File(root, "alfa.pdf"))
        val search = Robolectric.buildActivity(SearchDocumentsActivity::class.java, Intent(app, SearchDocumentsActivity::class.java)).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.rv_search_documents)
        // Position 0 holds a TextView header naming which list is shown.
        val header = { (list.findViewHolderForAdapterPosition(0)?.itemView as TextView?)?.text?.toString() }
        // Lets the screen settle before typing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        search.findViewById<EditText>(R.id.et_search_documents).setText("A.PDF")
        // 300 ms after typing, the recent searches are still shown: filtering waits for a pause.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals("Búsquedas recientes", header())
        // Matching is by substring ignoring case: "a.pdf" matches alfa, beta, renta and Zeta.PDF
        // but not arriendo, enero, secreto or interno; header plus four.
        waitFor { header() == "Resultado de la búsqueda" && list.adapter!!.itemCount == 5 }
        // Sorted by name ignoring case, regardless of folder.
        assertEquals(listOf("alfa.pdf", "beta.pdf", "renta.pdf", "Zeta.PDF"), names(list))

        // Opening a result records it as a recent search.
        shownRow(list, "renta.pdf").performClick()
        search.findViewById<View>(R.id.img_search_documents_clear).performClick()
        waitFor { header() == "Búsquedas recientes" }
        // The newest recent search comes first and is kept as a file with its full path.
        assertEquals(File(root, "Contratos/2023/renta.pdf"), FDApplicationCache.getInstance().getSearchedDocuments()[0])
        assertEquals(listOf("renta.pdf", "alfa.pdf"), names(list))
        // A new activity reads the same list, so it is kept in the cache rather than in the
        // screen.
        val reopened = Robolectric.buildActivity(SearchDocumentsActivity::class.java, Intent(app, SearchDocumentsActivity::class.java)).setup().get()
        assertEquals(listOf("renta.pdf", "alfa.pdf"), names(reopened.findViewById(R.id.rv_search_documents)))

        // true opens the screen as a folder picker.
        SearchDocumentsActivity.startForResult(search, true)
        val picker = Robolectric.buildActivity(SearchDocumentsActivity::class.java, shadowOf(search).nextStartedActivityForResult.intent).setup().get()
        val folders = picker.findViewById<RecyclerView>(R.id.rv_search_documents)
        picker.findViewById<EditText>(R.id.et_search_documents).setText("contratos")
        // Header plus two folders.
        waitFor { folders.adapter!!.itemCount == 3 }
        // Picker rows show paths relative to the root; both folders contain "contratos" ignoring
        // case.
        assertEquals(listOf("Contratos", "Contratos/2023"), names(folders))
        shownRow(folders, "Contratos/2023").performClick()
        assertTrue(picker.isFinishing)
        // Picking returns the folder's absolute path and closes the picker.
        assertEquals(File(root, "Contratos/2023").absolutePath, shadowOf(picker).resultIntent.getStringExtra(SearchDocumentsActivity.EXTRA_SELECTED_DIRECTORY))
    }

    @Test
    fun clearingTheSearchWhileItFiltersShowsTheRecentSearches() {
        FDApplicationCache.getInstance().addNewSearchedDocumentItem(File(root, "alfa.pdf"))
        val search = Robolectric.buildActivity(SearchDocumentsActivity::class.java, Intent(app, SearchDocumentsActivity::class.java)).setup().get()
        // Blocked after the screen opened, so the filtering started by typing waits in the queue.
        val held = holdBackgroundWork()
        search.findViewById<EditText>(R.id.et_search_documents).setText("pdf")
        // Long enough past the typing pause for filtering to be queued.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        // Clearing happens while that filtering is still held.
        search.findViewById<View>(R.id.img_search_documents_clear).performClick()
        runBackgroundWork(held)
        // The late filter results do not replace the recent searches.
        assertEquals(listOf("alfa.pdf"), names(search.findViewById(R.id.rv_search_documents)))
    }

    @Test
    fun homeKeepsRootPdfsAndFoldersHoldingPdfsAndThePickerLeavesOutHiddenAndAndroid() {
        // Folders are those holding PDFs directly, so Contratos itself is absent while
        // Contratos/2023 is present; hidden and Android folders count here, while text files and
        // Notas do not.
        assertEquals(setOf("alfa.pdf", "beta.pdf", "Zeta.PDF", "Contratos/2023", "Facturas", ".oculto", "Android/data/app/docs"),
            PdfFileUtils.collectPdfFilesAndDirsWithPdfFiles(root).map { it.relativeTo(root).path }.toSet())
        // With true, only the PDFs at the root are returned.
        assertEquals(setOf("alfa.pdf", "beta.pdf", "Zeta.PDF"),
            PdfFileUtils.collectPdfFilesAndDirsWithPdfFiles(root, true).map { it.relativeTo(root).path }.toSet())
        // The directory list includes the root itself (empty relative path), leaves out the hidden
        // folder, and under Android stops at Android itself.
        assertEquals(setOf("", "Contratos", "Contratos/2023", "Facturas", "Notas", "Android"),
            PdfFileUtils.collectAllDirectoriesInTheDevice(root).map { it.relativeTo(root).path }.toSet())
    }

    @Test
    fun recentSearchesAreNewestFirstWithoutRepeatsAndKeepTheNewOnePlusTenOlder() {
        val cache = FDApplicationCache.getInstance()
        // Adding "a" again moves it to the front rather than adding a second entry.
        listOf("a", "b", "a").forEach { cache.addNewSearchedDocumentItem(File(root, it)) }
        assertEquals(listOf("a", "b"), cache.getSearchedDocuments().map { it.name }.take(2))
        assertEquals(1, cache.getSearchedDocuments().count { it.name == "a" })
        (0..11).forEach { cache.addNewSearchedDocumentItem(File(root, "f$it")) }
        // The list keeps the newest plus ten older, 11 entries from f11 down to f1; f0, a and b
        // are dropped.
        assertEquals((11 downTo 1).map { "f$it" }, cache.getSearchedDocuments().map { it.name })
    }
}
