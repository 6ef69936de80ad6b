/*
 * Runs the lot-drawing screen under Robolectric and checks three stages in order: the header shows
 * today's solar and lunar date, a drawn lot is shown and can be redrawn, and the sign-off view
 * shows the lot's interpretation. Each time, the test works out which lot was drawn from the
 * number label and checks the screen against SignRepository's entry for that number. The nested
 * showsTheDrawnLot check is reused for the first draw and for the redraw, so each stage depends on
 * the view state the one before it left.
 */
package com.jallenia.weather.ui.calendar

import android.view.View
import com.jallenia.weather.ui.calendar.activity.SmartLotActivity
import com.jallenia.weather.ui.calendar.adapter.NewLunarSignPoemsAdapter
import com.jallenia.weather.ui.calendar.adapter.SignOffPoemsAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.CalendarRepository
import unnamed.DateUtil
import unnamed.NumberUtil
import unnamed.SignRepository

@RunWith(RobolectricTestRunner::class)
class SmartLotActivityTest {
    /**
     * Returns the text inside each pair of double quotes, in order, so "[\"a\",\"b\"]" gives [a,
     * b]; a string with no quotes gives an empty list, and a null argument throws at the !!.
     */
    private fun lines(array: String?) = Regex("\"([^\"]*)\"").findAll(array!!).map { it.groupValues[1] }.toList()

    @Test
    fun aLotIsDrawnShownRedrawnAndInterpreted() {
        val activity = Robolectric.buildActivity(SmartLotActivity::class.java).setup().visible().get()
        val b = activity.mDataBinding
        // Looks up the lunar entry for the current system date, so the expected header text is
        // built from whatever day the test runs on.
        val today = CalendarRepository().getLunarDates(DateUtil.getYear(), DateUtil.getMonth(), DateUtil.getDay())[0]
        await { b.tvDate.text.isNotEmpty() }
        assertEquals("${today.year}年${today.month}月${today.day}  农历${today.lunarMonth}${today.lunarDay}", b.tvDate.text.toString())

        fun showsTheDrawnLot() {
            // Waits for both the result layout and a non-empty title, because the result is filled
            // in after the draw animation rather than at the click.
            await { b.layoutResult.visibility == View.VISIBLE && b.tvSignTitle.text.isNotEmpty() }
            assertEquals(View.GONE, b.layoutAnimation.visibility)
            // Tries every number from 1 to 100 until one formats to the shown label; single throws
            // if no number matches or if more than one does, so a bad label fails here.
            val n = (1..100).single { "第${NumberUtil.format(it)}签" == b.tvSignNumber.text.toString() }
            val sign = SignRepository().getSigns(n)[0]
            assertEquals("【${sign.biaoti}】", b.tvSignTitle.text.toString())
            // The poem list must be exactly the quoted lines of qianshi, in the same order, and
            // the next line pins that list at four entries.
            assertEquals(lines(sign.qianshi), (b.rvLunarPoems.adapter as NewLunarSignPoemsAdapter).data)
            assertEquals(4, (b.rvLunarPoems.adapter as NewLunarSignPoemsAdapter).data.size)
            assertEquals(listOf(sign.jixiong, sign.xianji, sign.jieshuo), listOf(b.tvJixiong, b.tvXianji, b.tvJieshuo).map { it.text.toString() })
        }
        // Under Robolectric the shake's drawable stays marked hidden after the first attach (a device
        // shows it then), so its first play would wait; the redraw below plays on its own.
        await { b.lottieShake.composition != null }
        b.lottieShake.drawable.setVisible(true, false)
        showsTheDrawnLot()

        // Clears the title so the await in showsTheDrawnLot cannot pass on the old lot and only
        // passes once the redraw has written a new title.
        b.tvSignTitle.text = ""
        b.tvRedraw.performClick()
        // The condition never holds, so await runs until it gives up; the catch expects that
        // IllegalStateException, which leaves the redraw's animation time to finish.
        try { await { false } } catch (e: IllegalStateException) {}
        showsTheDrawnLot()

        // Tapping sign-off should swap the result layout for the sign-off layout straight away,
        // which the next two assertions check without waiting.
        b.ivSmartSignOff.performClick()
        assertEquals(View.VISIBLE, b.layoutSignOff.visibility)
        assertEquals(View.GONE, b.layoutResult.visibility)
        // Works out the lot number again from the second label, so this check stands even if the
        // sign-off view shows a different lot than the one checked above.
        val n = (1..100).single { "第${NumberUtil.format(it)}签" == b.tvSignNumberSecond.text.toString() }
        val sign = SignRepository().getSigns(n)[0]
        assertEquals(lines(sign.qianshi), (b.rvSignOffPoems.adapter as SignOffPoemsAdapter).data)
        // The interpretation list comes from shiyi rather than qianshi and is pinned at three
        // lines.
        assertEquals(lines(sign.shiyi), (b.rvInterpretation.adapter as SignOffPoemsAdapter).data)
        assertEquals(3, (b.rvInterpretation.adapter as SignOffPoemsAdapter).data.size)
    }
}
