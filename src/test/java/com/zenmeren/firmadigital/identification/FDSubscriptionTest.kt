/*
 * Checks how FDSubscription derives its end date and expiry. The end is one calendar month after
 * the start, or one year when the second argument is true. hasExpired turns true once that end has
 * passed or after setExpired.
 */
package com.zenmeren.firmadigital.identification

import com.zenmeren.firmadigital.model.FDSubscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class FDSubscriptionTest {

    /**
     * Clearing the calendar first zeroes the time of day and the milliseconds, so these dates
     * compare exactly with the computed end dates.
     */
    private fun date(year: Int, month: Int, day: Int) = Calendar.getInstance().apply { clear(); set(year, month, day) }.timeInMillis

    @Test
    fun endDateIsAMonthOrAYearAfterTheStart() {
        assertEquals(date(2021, Calendar.APRIL, 15), FDSubscription(date(2021, Calendar.MARCH, 15), false).endDate)
        assertEquals(date(2022, Calendar.JANUARY, 15), FDSubscription(date(2021, Calendar.DECEMBER, 15), false).endDate)
        assertEquals(date(2022, Calendar.MARCH, 15), FDSubscription(date(2021, Calendar.MARCH, 15), true).endDate)
    }

    @Test
    fun expiresAfterTheEndDateOrWhenSetExpired() {
        val now = System.currentTimeMillis()
        assertFalse(FDSubscription(now, false).hasExpired())
        // Forty days back is past a one-month end but still inside a one-year one.
        assertTrue(FDSubscription(now - 40L * 24 * 3600 * 1000, false).hasExpired())
        assertFalse(FDSubscription(now - 40L * 24 * 3600 * 1000, true).hasExpired())
        val expired = listOf(FDSubscription(now, false), FDSubscription(now, true)).onEach { it.setExpired() }
        // Gives the clock two milliseconds to move on after setExpired before expiry is checked.
        Thread.sleep(2)
        assertTrue(expired.all { it.hasExpired() })
    }
}
