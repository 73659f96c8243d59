/*
 * Tracks whether the user may sign documents by combining an active subscription, a count of
 * bought signatures and a one-time free signature, and relays changes to registered listeners.
 * initDataValuesProvider must run before any call that reads the backing store: it picks the
 * Firebase database for a logged user or the application cache otherwise, then registers a change
 * callback that is turned into subscription or count notifications. The free signature is recorded
 * in both stores plus a marker file on external storage, and counts as available only when all
 * three agree. The class also runs biometric or PIN authentication before an action when the
 * cached settings enable it.
 */
package com.zenmeren.firmadigital.utils

import android.content.Context
import android.os.Environment
import android.util.Log

import androidx.core.util.Consumer

import com.zenmeren.firmadigital.appSections.tabSettings.dialogs.DialogAuthManagePIN
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.base.FDBaseFragment
import com.zenmeren.firmadigital.model.FDFirebaseDatabase
import com.zenmeren.firmadigital.model.FDSubscription
import com.zenmeren.firmadigital.model.FDUser
import com.zenmeren.firmadigital.model.ISignaturesDatabase
import com.zenmeren.firmadigital.notifications.OneSignalTags

import java.io.File

class SignaturesManager private constructor()
{
    /**
     * Only one instance exists, reached through getInstance(), because the constructor is private.
     */
    companion object: SingletonHolder<SignaturesManager>(::SignaturesManager)
    {
        /**
         * Directory on the external storage root that holds the marker file;
         * removeFreeSignatureSpentFile deletes it with its contents.
         */
        private val FREE_SIGN_SPENT_DIR = File(Environment.getExternalStorageDirectory(), ".fdandroid")

        private const val FREE_SIGN_SPENT_FILE  = ".fdIsAcknowledged"

    }

    /**
     * Assigned only in initDataValuesProvider; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var database:ISignaturesDatabase

    /**
     * Notified in registration order; a listener added twice is called twice, and one remove drops
     * only its first occurrence.
     */
    private val signatureAvailabilityUpdatesListeners = ArrayList<IOnSignaturesAvailabilityChanged>()

    private fun initDataChangedListener() {

        database.setOnDataChangedListener(object : Consumer<FDUser>
        {
            // The branch depends on the subscription state read at callback time, not on the
            // incoming data; data must be non-null, or the !! throws.
            override fun accept(data: FDUser?)
            {
                if(hasActiveSubscription()) {
                    notifySubscriptionChanged(FDSubscription(data!!))
                } else
                    notifyNumSignaturesChanged(data!!.numAvailableSignatures, data!!.numLastPayedSignaturePack)
            }
        })
    }

    /**
     * A later call swaps the store and registers a new change callback on it, so listeners follow
     * whichever store was chosen last.
     */
    fun initDataValuesProvider(isUserLogged:Boolean )
    {
        if(isUserLogged) {
            database = FDFirebaseDatabase.getInstance()
            log("initDataValuesProvider from FDFirebaseDatabase")
        }
        else {
            database = FDApplicationCache.getInstance()
            log("initDataValuesProvider from FDApplicationCache")
        }

        initDataChangedListener()
    }

    fun addOnSignatureAvailabilityChangeListener(listener: IOnSignaturesAvailabilityChanged) {
        signatureAvailabilityUpdatesListeners.add(listener)
    }

    fun removeSignatureAvailabilityChangeListener(listener: IOnSignaturesAvailabilityChanged) {
        signatureAvailabilityUpdatesListeners.remove(listener)
    }

    // Global check for checking if a user can sign a document...
    fun canSignDocuments(): Boolean = hasActiveSubscription() || hasAvailableSignatures() || hasOneFreeSignature()

    /**
     * A missing subscription gives null, and null == false is false, so only a present, unexpired
     * subscription counts.
     */
    fun hasActiveSubscription(): Boolean = getActiveSubscription()?.hasExpired() == false

    fun hasAvailableSignatures(): Boolean = getNumAvailableSignatures() > 0

    fun hasOneFreeSignature(): Boolean
    {
        // The marker file alone blocks the free signature even when both stores still report it
        // available.
        return FDApplicationCache.getInstance().isOneFreeSignatureAvailable() &&
               FDFirebaseDatabase.getInstance().isOneFreeSignatureAvailable() &&
               !freeSignatureSpentAcknowledgeFileExists()
    }

    fun setNewSubscription(
        sus: FDSubscription) {
        database.setNewSubscription(sus)
    }

    fun getActiveSubscription(): FDSubscription? = database.activeSubscription

    fun unsubscribeFromSubscription()
    {
        // An existing subscription is marked expired and written back; with none, a fresh
        // FDSubscription is stored instead.
        val subscription = getActiveSubscription()?.also { it.setExpired() } ?: FDSubscription()
        setNewSubscription(subscription)
        // Count listeners are told, not subscription listeners, so they fall back to showing
        // signature counts.
        this.notifyNumSignaturesChanged(getNumAvailableSignatures(), getLastAcquiredSignaturesPack())
    }

    fun getLastAcquiredSignaturesPack(): Int = database.numLastPayedSignaturesPack

    fun getNumAvailableSignatures(): Int = database .numAvailableSignatures

    fun decreaseNumSignaturesByOne()
    {
        // Subscribers sign without using up signatures; only the tag sent differs, carrying the
        // subscription start date instead of the remaining count.
        if(!hasActiveSubscription())
        {
            val numAvailableSignatures = database.decreaseNumSignatures(1)
            OneSignalTags.sendFirmaAction((numAvailableSignatures).toString())

            // Example: with no bought signatures left, a returned -1 means the free signature was
            // just used, so it is marked spent everywhere.
            if(numAvailableSignatures < 0) setFreeSignatureSpent()
        } else {
            // User is subscribed... Send his/her subscription timestamp
            // and do not decrease the number of signatures
            OneSignalTags.sendFirmaAction(getActiveSubscription()!!.getStartDateFormatted())
        }
    }

    fun increaseNumAvailableSignatures(signaturesPack: Int) {
        database.increaseNumSignatures(signaturesPack)
    }


    fun isAuthenticationEnabled():Boolean = FDApplicationCache.getInstance().isAuthEnabled()

    /**
     * frgmOrActivity must be an FDBaseActivity or FDBaseFragment; any other type throws
     * ClassCastException at the cast. With authentication off, the callback gets true at once.
     */
    fun checkAndManageUserAuthentication(frgmOrActivity: Any, onAuthFinished: Consumer<Boolean>)
    {
        if(!isAuthenticationEnabled()) {
            onAuthFinished.accept(true)
            return
        }

        if(FDApplicationCache.getInstance().isAuthTouchIdEnabled()) {

            if (frgmOrActivity is FDBaseActivity)
                DeviceUtils.showBiometricPrompt(frgmOrActivity , false, onAuthFinished)
            else
                DeviceUtils.showBiometricPrompt(frgmOrActivity as FDBaseFragment, false, onAuthFinished)
        } else {

            // A fragment supplies its context through requireContext(); otherwise the argument is
            // cast and used as the activity context.
            val context: Context = (frgmOrActivity as? FDBaseFragment)?.requireContext() ?: (frgmOrActivity as FDBaseActivity)

            DialogAuthManagePIN(context, true).setOnUserAuthenticatedListener(onAuthFinished).show()
        }
    }

    /**
     * Both stores are cleared before the marker file is written, and listeners are notified last
     * so they read the updated counts.
     */
    private fun setFreeSignatureSpent()
    {
        FDFirebaseDatabase.getInstance().setOneFreeSignatureAvailability(false)
        FDApplicationCache.getInstance().setOneFreeSignatureAvailability(false)

        createFreeSignatureSpentAcknowledgeFile()

        notifyNumSignaturesChanged(getNumAvailableSignatures(), getLastAcquiredSignaturesPack())
    }

    private fun freeSignatureSpentAcknowledgeFileExists() = File(FREE_SIGN_SPENT_DIR, FREE_SIGN_SPENT_FILE).exists()

    private fun createFreeSignatureSpentAcknowledgeFile()
    {
        if(!FREE_SIGN_SPENT_DIR.exists()) {
            FREE_SIGN_SPENT_DIR.mkdir()
        }

        val file = File(FREE_SIGN_SPENT_DIR, FREE_SIGN_SPENT_FILE)

        if(!file.exists()) {
            file.createNewFile()
        }
    }

    /**
     * Only the marker is removed; both stores keep whatever free-signature flag they already hold.
     */
    fun removeFreeSignatureSpentFile()
    {
        if(FREE_SIGN_SPENT_DIR.exists()) FREE_SIGN_SPENT_DIR.deleteRecursively()
    }

    /**
     * Listeners run synchronously on the calling thread.
     */
    private fun notifyNumSignaturesChanged(newValue: Int, lastPack: Int)
    = signatureAvailabilityUpdatesListeners.forEach { it.onNumSignaturesChanged(newValue, lastPack) }

    private fun notifySubscriptionChanged(sus: FDSubscription)
    = signatureAvailabilityUpdatesListeners.forEach { it.onSubscriptionChanged(sus) }

    private fun log(message:String) {
        Log.d("SignaturesManager", message)
    }
}
