package com.zenmeren.firmadigital.signement

import android.os.Environment
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.model.FDFirebaseDatabase
import com.zenmeren.firmadigital.model.FDSubscription
import com.zenmeren.firmadigital.utils.SignaturesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

// Signed out: the signature data is the local cache.
@RunWith(RobolectricTestRunner::class)
class SignaturesManagerTest {

    @Test
    fun eligibilityFollowsSubscriptionBalanceAndTheFreeSignature() {
        val manager = SignaturesManager.getInstance()
        val cache = FDApplicationCache.getInstance()
        val device = FDFirebaseDatabase.getInstance()
        val marker = File(Environment.getExternalStorageDirectory(), ".fdandroid/.fdIsAcknowledged")

        // A new device has nothing bought and its one free signature.
        assertFalse(manager.hasAvailableSignatures())
        assertTrue(manager.hasOneFreeSignature())
        assertTrue(manager.canSignDocuments())

        // A pack is used first, one per signature; the free signature stays.
        manager.increaseNumAvailableSignatures(2)
        manager.decreaseNumSignaturesByOne()
        assertEquals(1, manager.getNumAvailableSignatures())
        manager.decreaseNumSignaturesByOne()
        assertTrue(manager.hasOneFreeSignature())

        // With none left the free signature is spent: device flag, local flag and marker file.
        manager.decreaseNumSignaturesByOne()
        assertFalse(device.isOneFreeSignatureAvailable())
        assertFalse(cache.isOneFreeSignatureAvailable())
        assertTrue(marker.exists())
        assertFalse(manager.canSignDocuments())

        // The marker alone keeps it spent; removing it gives it back.
        device.setOneFreeSignatureAvailability(true)
        cache.setOneFreeSignatureAvailability(true)
        assertFalse(manager.hasOneFreeSignature())
        manager.removeFreeSignatureSpentFile()
        assertTrue(manager.hasOneFreeSignature())
        cache.setOneFreeSignatureAvailability(false)
        assertFalse(manager.canSignDocuments())

        // An active subscription signs without touching the balance; an expired one does not sign.
        manager.setNewSubscription(FDSubscription(System.currentTimeMillis()))
        assertTrue(manager.canSignDocuments())
        manager.decreaseNumSignaturesByOne()
        assertEquals(-1, manager.getNumAvailableSignatures())
        manager.unsubscribeFromSubscription()
        assertFalse(manager.canSignDocuments())
    }
}
