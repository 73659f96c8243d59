/*
 * Singleton that mirrors one device record and, while a user is signed in, one user record from
 * Firebase Realtime Database into local FDDevice and FDUser copies. initialize() must run before
 * device methods: it attaches a listener to devices/<device id> and, if a user is logged in, to
 * users/<uid>. Listener callbacks replace the local copies and notify the registered data-changed
 * consumer. Mutators edit the local FDUser and write the whole object back. On the first user
 * snapshot after login, purchase data cached locally is merged into the remote record and the
 * cache is reset.
 */
package com.zenmeren.firmadigital.model

import android.util.Log

import androidx.core.util.Consumer

import com.zenmeren.commons.BaseApplication
import com.zenmeren.firmadigital.utils.DeviceUtils
import com.zenmeren.firmadigital.utils.SingletonHolder
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

class FDFirebaseDatabase private constructor() :
    ISignaturesDatabase {
    private val firebaseDbRef: DatabaseReference
    /**
     * Assigned only in initialize(); touching it earlier, for example through
     * setOneFreeSignatureAvailability, throws UninitializedPropertyAccessException.
     */
    private lateinit var dbRefDevice: DatabaseReference
    /**
     * Null while no user is signed in; setLoggedUser replaces it and logOutUser clears it.
     */
    private var dbRefUser: DatabaseReference? = null
    private var fdDevice: FDDevice
    /**
     * Null until the first user snapshot arrives; that null is also the first-fetch marker checked
     * in the user listener.
     */
    private var fdUser: FDUser? = null
    private var devUniqueId : String
    fun getDevUniqueId() = devUniqueId
    fun setDevUniqueId(devUniqueId : String){
        this.devUniqueId = devUniqueId
    }

    /**
     * Pending callback from updateLoggedInUser, fired once with its task on the next existing user
     * snapshot and then cleared.
     */
    private var onUserUpdateFinished : Consumer<Task<AuthResult>>? = null
    private var onUserUpdateFinishedTask : Task<AuthResult>? = null
    private var onDataChangedListener: Consumer<FDUser>? = null

    private inner class OnCurrentDeviceValueChanged : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // No device node yet: write a default record; that write fires this listener again,
            // which then takes the else branch.
            if (!dataSnapshot.exists()) {
                log("creating new device item")
                fdDevice = FDDevice()
                dbRefDevice.setValue(fdDevice)
                    .addOnSuccessListener { log("creating new device item success") }
                    .addOnFailureListener { e -> log("creating new device item fail: $e") }
            } else {
                fdDevice = dataSnapshot.getValue(FDDevice::class.java)!!
                notifyDataChangedListener()
                log("onCurrentDeviceValueChanged: $fdDevice")
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            log("onCanceled: $databaseError")
        }
    }

    private val onCurrentDeviceValueChanged: OnCurrentDeviceValueChanged = OnCurrentDeviceValueChanged()
    private val onFirebaseUserValueChanged: ValueEventListener = object :
        ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // No user node: seed it from the local cache and reset the cache. Because fdUser is
            // now non-null, the snapshot produced by this write is not treated as a first fetch,
            // so the cache is not merged twice.
            if (!dataSnapshot.exists()){
                fdUser  = LoginUtils.getFDUserFromLocalCache()
                dbRefUser?.setValue(fdUser)
                LoginUtils.resetLocalUserDataToDefault()
            }
            else {
                val firstFetch = fdUser == null
                fdUser = dataSnapshot.getValue(FDUser::class.java)

                // Runs once per login, since fdUser stays non-null until logOutUser.
                if (firstFetch && fdUser != null){
                    upgradeUserFromLocalCacheToFirebase()
                }
                notifyDataChangedListener()
                notifyUserLoggingFinished()
            }
            log("user data changed: " + dataSnapshot.getValue(FDUser::class.java))
        }

        override fun onCancelled(databaseError: DatabaseError) {
            log("user data change error: $databaseError")
        }
    }

    fun initialize() {
        dbRefDevice = firebaseDbRef.child(JSON_DEVICES).child(devUniqueId)
        // keepSynced keeps this node cached locally so reads work offline.
        dbRefDevice.keepSynced(true)
        dbRefDevice.addValueEventListener(onCurrentDeviceValueChanged)
        if (LoginUtils.isUserLogged()) {
            setLoggedUser(LoginUtils.currentUser!!)
        }
    }

    fun removeListeners() {
        dbRefDevice.removeEventListener(onCurrentDeviceValueChanged)
        dbRefUser?.removeEventListener(onFirebaseUserValueChanged)
        // The pending login callback is kept; only the data-changed consumer is dropped.
        onDataChangedListener = null
    }

    private fun upgradeUserFromLocalCacheToFirebase() {
        val localUser = LoginUtils.getFDUserFromLocalCache()
        // Skipped only when the cache holds nothing new: no later subscription and no positive
        // balance. Otherwise a later cached subscription wins, and positive cached signatures are
        // added to the remote balance, or replace it when it is 0 or -1. Example: remote 3, cached
        // 2 gives 5; remote -1, cached 2 gives 2.
        if (!(localUser.lastActiveSubscriptionStartDate <= fdUser!!.lastActiveSubscriptionStartDate &&
            localUser.numAvailableSignatures <= 0)){
            if (localUser.lastActiveSubscriptionStartDate > fdUser!!.lastActiveSubscriptionStartDate) {
                fdUser!!.lastActiveSubscriptionStartDate = localUser.lastActiveSubscriptionStartDate
                fdUser!!.lastActiveSubscriptionIsAnual = localUser.lastActiveSubscriptionIsAnual
            }

            if (localUser.numAvailableSignatures > 0) {
                if (fdUser!!.numAvailableSignatures <= 0) {
                    fdUser!!.numAvailableSignatures = localUser.numAvailableSignatures
                } else {
                    fdUser!!.numAvailableSignatures = localUser.numAvailableSignatures + fdUser!!.numAvailableSignatures
                }
                fdUser!!.numLastPayedSignaturePack = localUser.numLastPayedSignaturePack
            }
            updateCurrentUserData()
        }
        // The cache is reset even when nothing was merged.
        LoginUtils.resetLocalUserDataToDefault()
    }
    override fun isOneFreeSignatureAvailable(): Boolean {
        return fdDevice.isOneFreeSignatureAvailable
    }
    override fun setOneFreeSignatureAvailability(isAvailable: Boolean) {
        fdDevice.isOneFreeSignatureAvailable = isAvailable
        dbRefDevice.setValue(fdDevice)
    }
    override val numAvailableSignatures: Int get() {
        return if (fdUser == null) 0 else fdUser!!.numAvailableSignatures
    }
    override fun decreaseNumSignatures(numToDecrease: Int): Int {
        var result = (if (fdUser == null) 0 else fdUser!!.numAvailableSignatures) - numToDecrease
        // Overdraft is clamped to -1, e.g. 2 available minus 3 gives -1. With no user, any
        // positive decrease returns -1 and nothing is stored.
        if (result < 0) result = -1
        fdUser?.numAvailableSignatures = result
        updateCurrentUserData()
        return result
    }
    override fun increaseNumSignatures(numToIncrease: Int): Int {
        // The elvis binds tighter than <=, so this tests (balance or 0) <= 0; a 0 or -1 balance is
        // replaced by the pack, otherwise the pack is added (3 plus 10 gives 13).
        if (fdUser?.numAvailableSignatures ?: 0 <= 0) {
            fdUser?.numAvailableSignatures = numToIncrease
        } else {
            fdUser?.numAvailableSignatures = (fdUser?.numAvailableSignatures ?: 0) + numToIncrease
        }
        fdUser?.numLastPayedSignaturePack = numToIncrease
        updateCurrentUserData()
        // Returns 0 when no user is loaded.
        return if (fdUser == null) 0 else fdUser!!.numAvailableSignatures
    }
    override val numLastPayedSignaturesPack: Int get() {
        // -1 signals that no user is loaded.
        return if (fdUser == null) -1 else fdUser!!.numLastPayedSignaturePack
    }
    override fun updateLastPayedSignaturesPack(numSignPack: Int) {
        fdUser?.numLastPayedSignaturePack = numSignPack
        updateCurrentUserData()
    }
    override fun setNewSubscription(subs: FDSubscription) {
        fdUser?.lastActiveSubscriptionStartDate = subs.startDate
        fdUser?.lastActiveSubscriptionIsAnual = subs.isAnual
        updateCurrentUserData()
    }
    override val activeSubscription: FDSubscription? get() {
        // Reads as (start date or -1) > 0, so a subscription is returned only for a positive start
        // date.
        return if (fdUser?.lastActiveSubscriptionStartDate ?: -1L > 0) FDSubscription(fdUser!!) else null
    }

    private fun setLoggedUser(currentUser: FirebaseUser) {
        // Detaches the previous user path first so only one user node feeds fdUser.
        dbRefUser?.removeEventListener(onFirebaseUserValueChanged)
        dbRefUser = firebaseDbRef.child(JSON_USERS).child(currentUser.uid)
        dbRefUser?.keepSynced(true)
        dbRefUser?.addValueEventListener(onFirebaseUserValueChanged)
    }

    //called when user has successfully logged in
    fun updateLoggedInUser(taskRes: Task<AuthResult>, onUserUpdateFinished: Consumer<Task<AuthResult>>) {
        this.onUserUpdateFinished = onUserUpdateFinished
        onUserUpdateFinishedTask = taskRes
        val user = taskRes.result!!.user!!
        setLoggedUser(user)
        updateCurrentUserData()
    }

    //called when user has logged out
    fun logOutUser() {
        dbRefUser?.removeEventListener(onFirebaseUserValueChanged)
        // Clearing fdUser makes the next login's first snapshot a first fetch again, which reruns
        // the cache merge.
        fdUser = null
        dbRefUser = null
    }

    //called when user has modified its user display name
    fun updateUserDisplayName() {
        // Only writes when a user path and a loaded user both exist; a missing display name is
        // stored as an empty string.
        if (LoginUtils.isUserLogged() && dbRefUser != null && fdUser != null) {
            val newDisplayName = LoginUtils.currentUser?.displayName ?: ""
            fdUser?.setDisplayName(newDisplayName)
            dbRefUser?.setValue(fdUser)
        }
    }

    // called whenever there is any kind of data change
    override fun setOnDataChangedListener(onDataChanged: Consumer<FDUser>) {
        onDataChangedListener = onDataChanged
    }

    private fun updateCurrentUserData() {
        log("updateCurrentUserData")
        // Writes the whole user object; a no-op when no user is loaded or no user path is set.
        if (fdUser != null) dbRefUser?.setValue(fdUser)
    }

    private fun notifyUserLoggingFinished(){
        if (onUserUpdateFinished != null) {
            // One-shot: cleared right after firing so later snapshots do not call it again.
            onUserUpdateFinished!!.accept(onUserUpdateFinishedTask)
            onUserUpdateFinished = null
            onUserUpdateFinishedTask = null
        }
    }

    fun notifyDataChangedListener() {
        log("notifying data changed listener ($fdUser)")
        // Nothing is sent until a user snapshot has been loaded.
        if (fdUser != null && onDataChangedListener != null) onDataChangedListener!!.accept(fdUser)
    }

    fun log(msg: String) {
        Log.d("FDFirebaseDatabase", msg)
    }

    companion object: SingletonHolder<FDFirebaseDatabase>(::FDFirebaseDatabase) {
        /**
         * Child keys under the database root holding user and device records.
         */
        private const val JSON_USERS = "users"
        private const val JSON_DEVICES = "devices"
    }

    init {
        devUniqueId = DeviceUtils.getDeviceUniqueID(BaseApplication.getCurrent())
        fdDevice = FDDevice()
        // Persistence must be enabled before the database is first used, so it precedes obtaining
        // the root reference.
        Firebase.database.setPersistenceEnabled(true)
        firebaseDbRef = Firebase.database.reference
    }
}
