/*
 * Persists the app's preferences and signing state through the key-value helpers inherited from
 * BaseApplicationCache, with each value under a private key from the companion object. Groups of
 * accessors cover onboarding and sorting flags, a most-recent-first list of searched documents,
 * known certificate aliases, the look of the visible signature, signature counters, the free
 * signature, the active subscription, the default directory and authentication settings. One
 * shared listener receives a new FDUser built from the changed values whenever the signature count
 * or the subscription changes. The single instance is built from BaseApplication.getCurrent(), so
 * the current application must be registered before the companion is first touched.
 */
package com.zenmeren.firmadigital.application

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.util.Consumer
import com.zenmeren.commons.BaseApplication
import com.zenmeren.commons.BaseApplicationCache
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.data.repository.VisibleSignatureCacheDataSource
import com.zenmeren.firmadigital.model.FDSubscription
import com.zenmeren.firmadigital.model.FDUser
import com.zenmeren.firmadigital.model.ISignaturesDatabase
import com.zenmeren.firmadigital.utils.GeoLocationUtils
import com.zenmeren.firmadigital.utils.SIGNATURE_LOCATION_DATE_FORMAT
import com.zenmeren.firmadigital.utils.SIGNATURE_TIME_DATE_FORMAT
import com.zenmeren.firmadigital.utils.pdfSignement.PdfFileUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Date
import java.util.Locale
import kotlin.math.max

class FDApplicationCache(context: Context) : BaseApplicationCache(context), ISignaturesDatabase, VisibleSignatureCacheDataSource {

    /**
     * Only one listener is kept, and each call to setOnDataChangedListener replaces the previous
     * one. The decrease and increase methods and setNewSubscription call it with a fresh FDUser
     * that carries only the values tied to that change.
     */
    private var onDataChangedListener: Consumer<FDUser>? = null


    fun setOnBoardingScreenShown(shown: Boolean) {
        saveBoolean(KEY_ON_BOARDING_SCREEN_SHOWN, shown)
    }

    fun hasOnBoardingScreenBeenShown(): Boolean {
        return getBoolean(KEY_ON_BOARDING_SCREEN_SHOWN, false)
    }

    fun setDocumentsOrder(orderByName: Boolean) {
        saveBoolean(KEY_ORDER_BY_NAME, orderByName)
    }

    /**
     * Defaults to true, so documents sort by name until setDocumentsOrder(false) has been stored.
     */
    fun isSetOrderDocumentsByName(): Boolean {
        return getBoolean(KEY_ORDER_BY_NAME, true)
    }

    /**
     * Builds the list newest first. The new path goes at index 0, followed by the stored entries
     * in their stored order. Re-adding a path moves it to the front instead of duplicating it. For
     * example, with A, B, C stored, adding B gives B, A, C.
     */
    fun addNewSearchedDocumentItem(file: File) {
        val newSearchedDocumentItem = JSONObject().apply {
            putOpt(JSON_SEARCH_DOC_ABS_PATH, file.absolutePath)
        }

        val newItemsArray = JSONArray()
        newItemsArray.put(newSearchedDocumentItem)
        // On first use getJSON or the array lookup yields null, and only the new item is saved.
        val searchedDocumentsJSON = getJSON(KEY_SEARCHED_DOCUMENTS)
        val currentArray = searchedDocumentsJSON?.optJSONArray(JSON_SEARCH_DOC_ARRAY)
        if (currentArray != null) {
            // Reads at most MAX_SEARCHED_ITEMS_SAVED of the stored entries, taken from the start
            // of the array.
            val totalSavedItem = if (currentArray.length() > MAX_SEARCHED_ITEMS_SAVED - 1)  MAX_SEARCHED_ITEMS_SAVED else currentArray.length()
            for (i in 0 until totalSavedItem) {
                val savedDocumentItem = currentArray.optJSONObject(i)
                // Drops entries that are not JSON objects and any entry with the same absolute
                // path as the new file.
                if (savedDocumentItem != null && savedDocumentItem.optString(JSON_SEARCH_DOC_ABS_PATH) != file.absolutePath) {
                    newItemsArray.put(savedDocumentItem)
                }
            }
        }
        // Replaces the whole stored object and wraps the array under JSON_SEARCH_DOC_ARRAY, which
        // is the shape getSearchedDocuments reads.
        saveJSON(KEY_SEARCHED_DOCUMENTS, JSONObject().put(JSON_SEARCH_DOC_ARRAY, newItemsArray))
    }

    /**
     * Returns the files newest first, in the order addNewSearchedDocumentItem wrote them. The
     * paths are not checked for existence. The method returns an empty list when nothing is
     * stored.
     */
    fun getSearchedDocuments(): ArrayList<File> {
        val searchedDocuments = ArrayList<File>()
        val searchedDocumentsJSON = getJSON(KEY_SEARCHED_DOCUMENTS)
        val currentArray = searchedDocumentsJSON?.optJSONArray(JSON_SEARCH_DOC_ARRAY)
        if (currentArray != null) {
            for (i in 0 until currentArray.length()) {
                val savedDocumentItem = currentArray.optJSONObject(i)
                searchedDocuments.add(File(savedDocumentItem.optString(JSON_SEARCH_DOC_ABS_PATH)))
            }
        }
        return searchedDocuments
    }

    
    fun isVisibleSignatureEnabled(): Boolean {
        // Defaults to true, so signatures are visible until this is turned off.
        return getBoolean(KEY_SIGN_OPTION_VISIBLE_SIGNATURE, true)
    }

    fun setVisibleSignature(enabled: Boolean) {
        saveBoolean(KEY_SIGN_OPTION_VISIBLE_SIGNATURE, enabled)
    }

    /**
     * Defaults to false. The result also decides whether getSignatureTitle appends the current
     * date.
     */
    override fun signatureShowLocationEnabled(): Boolean {
        return getBoolean(KEY_SIGN_OPTION_SHOW_LOCATION, false)
    }

    fun signatureSetShowLocation(enabled: Boolean) {
        saveBoolean(KEY_SIGN_OPTION_SHOW_LOCATION, enabled)
    }
    
    /**
     * Certificates
     */

    fun addNewAllowedCertAlias(newAlias: String) {
        // Appends the alias only when it is absent, so each alias is stored once. The list is
        // saved back even when it is unchanged.
        val actualAliases = getKnownAllowedCertAliases()
        if(!actualAliases.contains(newAlias)) {
            actualAliases.add(newAlias)
        }
        saveStringArray(KEY_KNOWN_ALLOWED_CERT_ALIASES, actualAliases)
    }

    fun getKnownAllowedCertAliases(): ArrayList<String> {
        // Never returns null and falls back to a new empty list when nothing is stored.
        return getStringArray(KEY_KNOWN_ALLOWED_CERT_ALIASES) ?: ArrayList()
    }

    fun removeKnownCertAlias(alias: String) {
        val actualAliases = getStringArray(KEY_KNOWN_ALLOWED_CERT_ALIASES)
        actualAliases?.remove(alias)
        saveStringArray(KEY_KNOWN_ALLOWED_CERT_ALIASES, actualAliases)
    }

    /** Add signature dialog */
    fun shouldShowHowToAddSignatureDialogExplain() : Boolean{
        // Defaults to true, so the explanation keeps showing until
        // updateHowToAddSignatureDialogShouldShow(false) is stored.
        return getBoolean(KEY_ADD_SIGNATURE_DIALOG_HAS_TO_SHOW, true)
    }

    fun updateHowToAddSignatureDialogShouldShow(shouldShow : Boolean){
        saveBoolean( KEY_ADD_SIGNATURE_DIALOG_HAS_TO_SHOW, shouldShow)
    }

    /** Selected signature image */
    override fun updateSelectedImage(uri: Uri?) {
        // The Uri is stored in its string form, and getSelectedImage turns it back with Uri.parse.
        saveString(KEY_SIGNATURE_IMAGE, uri?.toString())
    }

    override fun getSelectedImage(): Uri? {
        // Returns null when no string is stored under the key.
        return getString(KEY_SIGNATURE_IMAGE)?.run { Uri.parse(this) }
    }

    /** Graphical signature image */
    override fun updateGraphicalSignature(uri: Uri?) {
        saveString(KEY_SIGNATURE_GRAPHICAL_IMAGE, uri?.toString())
    }

    override fun getGraphicalSignature(): Uri? {
        return getString(KEY_SIGNATURE_GRAPHICAL_IMAGE)?.run { Uri.parse(this) }
    }

    /** Signature description */
    override fun updateSignatureDescription(description: String?) {
        saveString(KEY_SIGNATURE_DESCRIPTION, description)
    }

    override fun getSignatureDescription(): String {
        // Returns an empty string when no description is stored.
        return getString(KEY_SIGNATURE_DESCRIPTION) ?: ""
    }

    /** Signature title, with the current date appended when the location is not shown */
    override fun getSignatureTitle(): String {
        // When the location is hidden, the current time goes into the title instead of the
        // subtitle. For example, a stored title "Signed" becomes "Signed \r" followed by the
        // translated date text.
        val signatureTitle = getString(KEY_SIGNATURE_TITLE) ?: ""

        if(!signatureShowLocationEnabled()) {
            // Date() is read on each call, so the stamp reflects when the title is requested, not
            // when it was saved.
            val signatureTimeTitle = String.format(I18nUtils.getTranslatedResource(R.string.TR_FECHA_PLACEHOLDER), SIGNATURE_TIME_DATE_FORMAT.format(Date()))
            return "$signatureTitle \r$signatureTimeTitle"
        }

        return signatureTitle
    }

    override fun getSignatureSubTitle(): String {
        // While the last known city still equals the default string, the stored subtitle is used,
        // falling back to that default. Once a city is known, it overrides the stored subtitle.
        val signatureSubTitle = if (GeoLocationUtils.LAST_KNOWN_CITY == GeoLocationUtils.DEFAULT_CITY_STRING) {
            getString(KEY_SIGNATURE_SUBTITLE) ?: GeoLocationUtils.DEFAULT_CITY_STRING
        } else {
            GeoLocationUtils.LAST_KNOWN_CITY
        }

        // Fills the translated two-placeholder resource with the place and today's date, formatted
        // with SIGNATURE_LOCATION_DATE_FORMAT under the device default locale.
        return String.format(Locale.getDefault(), I18nUtils.getTranslatedResourceForFormat(R.string.TR_EN_PLACEHOLDER_A_PLACEHOLDER),
            signatureSubTitle, SIGNATURE_LOCATION_DATE_FORMAT.format(Date()))
    }

    override fun updateSignatureTitle(title: String) {
        saveString(KEY_SIGNATURE_TITLE, title)
    }

    override fun updateSignatureSubTitle(subTitle: String) {
        saveString(KEY_SIGNATURE_SUBTITLE, subTitle)
    }

    /** Signatures counter */
    override val numLastPayedSignaturesPack: Int get() {
        return getInt(KEY_LAST_PAYED_SIGNATURES_PACK)
    }

    override fun updateLastPayedSignaturesPack(numSignPack: Int) {
        saveInt(KEY_LAST_PAYED_SIGNATURES_PACK, numSignPack)
    }

    override val numAvailableSignatures: Int get() {
        return getInt(KEY_NUM_AVAILABLE_SIGNATURES)
    }

    /**
     * Any negative result is clamped to -1, which is the same value resetSignaturesDataToDefault
     * writes. For example, 2 minus 3 stores -1, while 3 minus 3 stores 0. The listener gets the
     * new count and the pack value read after saving. The method returns the stored count.
     */
    override fun decreaseNumSignatures(numToDecrease: Int): Int {
        var numAvailableLeft = getInt(KEY_NUM_AVAILABLE_SIGNATURES) - numToDecrease
        if (numAvailableLeft < 0)
            numAvailableLeft = -1

        saveInt(KEY_NUM_AVAILABLE_SIGNATURES, numAvailableLeft)

        onDataChangedListener?.accept(FDUser().apply {
            this.numAvailableSignatures = numAvailableLeft
            this.numLastPayedSignaturePack = numLastPayedSignaturesPack
        })

        return numAvailableLeft
    }

    override fun increaseNumSignatures(numToIncrease: Int): Int {
        var numAvailableLeft = getInt(KEY_NUM_AVAILABLE_SIGNATURES)
        // A stored count of zero or below counts as none, so -1 plus 5 gives 5 rather than 4, and
        // 3 plus 5 gives 8.
        if (numAvailableLeft <= 0)
            numAvailableLeft = numToIncrease
        else
            numAvailableLeft += numToIncrease

        saveInt(KEY_NUM_AVAILABLE_SIGNATURES, numAvailableLeft)

        // Overwrites the last paid pack with this increase, whatever pack was recorded before.
        updateLastPayedSignaturesPack(numToIncrease)

        onDataChangedListener?.accept(FDUser().apply {
            this.numAvailableSignatures = numAvailableLeft
            this.numLastPayedSignaturePack = numToIncrease
        })

        return numAvailableLeft
    }

    // Free available signatures
    override fun isOneFreeSignatureAvailable(): Boolean {
        // Defaults to true, so one free signature is offered until
        // setOneFreeSignatureAvailability(false) is stored.
        return getBoolean(KEY_FREE_SIGNATURE_AVAILABLE, true)
    }

    override fun setOneFreeSignatureAvailability(isAvailable: Boolean) {
        saveBoolean(KEY_FREE_SIGNATURE_AVAILABLE, isAvailable)
    }

    /** Subscriptions */
    override fun setNewSubscription(subs: FDSubscription) {
        // Replaces any stored subscription. The listener receives only the annual flag and the
        // start date of the new one.
        saveJSON(KEY_ACTIVE_SUBSCRIPTION, subs.toJSON())
        onDataChangedListener?.accept(FDUser().apply {
            this.lastActiveSubscriptionIsAnual = subs.isAnual
            this.lastActiveSubscriptionStartDate = subs.startDate
        })
    }

    override val activeSubscription: FDSubscription? get() {
        // Reads the key twice and returns null whenever getJSON returns null for it.
        return if (getJSON(KEY_ACTIVE_SUBSCRIPTION) != null) FDSubscription(getJSON(KEY_ACTIVE_SUBSCRIPTION)!!) else null
    }

    override fun setOnDataChangedListener(onDataChanged: Consumer<FDUser>) {
        onDataChangedListener = onDataChanged
    }

    /**
     * Writes -1 to both counters, the same value decreaseNumSignatures uses when none are left.
     * The free-signature flag is left unchanged, and the listener is not notified.
     */
    fun resetSignaturesDataToDefault() {
        saveJSON(KEY_ACTIVE_SUBSCRIPTION, null)
        saveInt(KEY_NUM_AVAILABLE_SIGNATURES, -1)
        saveInt(KEY_LAST_PAYED_SIGNATURES_PACK, -1)
    }
    
    ///**** Default main directories ****///
    
    fun getDefaultDirectory(): File {
        // A stored path takes precedence. Otherwise the method falls back to the Downloads folder
        // under PdfFileUtils.DEFAULT_ROOT_DIRECTORY, and neither path is checked for existence.
        getString(KEY_DEFAULT_DIRECTORY)?.let{
            return File(it)
        }
        return File(PdfFileUtils.DEFAULT_ROOT_DIRECTORY, Environment.DIRECTORY_DOWNLOADS)
    }

    fun setDefaultDirectory(path: String) {
        saveString(KEY_DEFAULT_DIRECTORY, path)
    }

    fun shouldShowAuthActivateTipDialog(): Boolean {
        // Negative counts are treated as 0. The tip shows when the count is a multiple of 10, so
        // counts 0, 10 and 20 show it while 1 to 9 do not. The count only advances through
        // increaseAuthActivateTipDialogShouldShowCount.
        val numTimesShown = max(0, getInt(KEY_AUTHENTICATION_TIP_NUM_TIMES_SHOWN))
        return numTimesShown % 10 == 0
    }

    fun increaseAuthActivateTipDialogShouldShowCount() {
        // Increments the clamped value, so a stored -3 becomes 1.
        saveInt(KEY_AUTHENTICATION_TIP_NUM_TIMES_SHOWN, max(0, getInt(KEY_AUTHENTICATION_TIP_NUM_TIMES_SHOWN)) + 1)
    }

    fun setAuthTouchIdStatus(enabled: Boolean) {
        saveBoolean(KEY_AUTHENTICATION_TOUCH_ID, enabled)
    }

    fun isAuthTouchIdEnabled(): Boolean {
        return getBoolean(KEY_AUTHENTICATION_TOUCH_ID, false)
    }

    fun setAuthStatus(enabled: Boolean) {
        saveBoolean(KEY_AUTHENTICATION_ENABLED, enabled)
    }

    fun isAuthEnabled(): Boolean {
        return getBoolean(KEY_AUTHENTICATION_ENABLED, false)
    }

    fun setAuthPinCode(pin: String) {
        saveString(KEY_AUTHENTICATION_PIN, pin)
    }

    fun getAuthPinCode(): String {
        // Returns an empty string when no PIN is stored.
        return getString(KEY_AUTHENTICATION_PIN) ?: ""
    }

    companion object {
        /**
         * Field names inside the stored searched-documents object, shared by the writer and the
         * reader of that list.
         */
        private const val JSON_SEARCH_DOC_ARRAY = "searchedDocuments"
        private const val JSON_SEARCH_DOC_ABS_PATH = "documentAbsolutePath"
        private const val MAX_SEARCHED_ITEMS_SAVED = 10

        /**
         * The string values, not the constant names, are what get persisted, so changing a string
         * orphans values saved earlier. Some strings differ from their names; for example,
         * KEY_AUTHENTICATION_ENABLED is stored as KEY_AUTHENTICATION_TYPE.
         */
        private const val KEY_ON_BOARDING_SCREEN_SHOWN = "KEY_ON_BOARDING_SCREEN_SHOWN"
        private const val KEY_NUM_AVAILABLE_SIGNATURES = "KEY_NUM_AVAILABLE_SIGNATURES"
        private const val KEY_FREE_SIGNATURE_AVAILABLE = "KEY_FREE_SIGNATURE_AVAILABLE"
        private const val KEY_LAST_PAYED_SIGNATURES_PACK = "KEY_LAST_PAYED_PACK"
        private const val KEY_ACTIVE_SUBSCRIPTION = "KEY_HAS_ACTIVE_SUBSCRIPTION"
        private const val KEY_KNOWN_ALLOWED_CERT_ALIASES = "KEY_KNOWN_CERT_ALIASES"
        private const val KEY_ADD_SIGNATURE_DIALOG_HAS_TO_SHOW = "KEY_ADD_SIGNATURE_DIALOG_HAS_TO_SHOW"
        private const val KEY_SIGNATURE_IMAGE = "KEY_SIGNATURE_IMAGE"
        private const val KEY_SIGNATURE_GRAPHICAL_IMAGE = "KEY_SIGNATURE_GRAPHICAL_IMAGE"
        private const val KEY_SIGNATURE_DESCRIPTION = "KEY_SIGNATURE_DESCRIPTION"
        private const val KEY_SIGNATURE_TITLE = "KEY_SIGNATURE_TITLE"
        private const val KEY_SIGNATURE_SUBTITLE = "KEY_SIGNATURE_SUBTITLE"
        private const val KEY_DEFAULT_DIRECTORY = "KEY_DEFAULT_DIRECTORY"
        private const val KEY_SEARCHED_DOCUMENTS = "KEY_SEARCHED_DOCUMENTS"
        private const val KEY_SIGN_OPTION_VISIBLE_SIGNATURE = "KEY_SIGN_OPTION_VISIBLE_SIGNATURE"
        private const val KEY_SIGN_OPTION_SHOW_LOCATION = "KEY_SIGN_OPTION_SHOW_LOCATION"
        private const val KEY_AUTHENTICATION_TIP_NUM_TIMES_SHOWN = "KEY_AUTHENTICATION_TIP_NUM_TIMES_SHOWN"
        private const val KEY_AUTHENTICATION_TOUCH_ID = "KEY_AUTHENTICATION_TOUCH_ID"
        private const val KEY_AUTHENTICATION_ENABLED = "KEY_AUTHENTICATION_TYPE"
        private const val KEY_AUTHENTICATION_PIN = "KEY_AUTHENTICATION_PIN"
        private const val KEY_ORDER_BY_NAME = "KEY_ORDER_BY_NAME"

        /**
         * Created when the companion is first initialised, using BaseApplication.getCurrent().
         */
        val instance: FDApplicationCache = FDApplicationCache(BaseApplication.getCurrent())

        /**
         * The JvmName gives Java callers getSharedInstance(). This avoids a JVM signature clash
         * with the getInstance() getter that Kotlin generates for the instance property.
         */
        @JvmName("getSharedInstance") fun getInstance(): FDApplicationCache = instance
    }

}
