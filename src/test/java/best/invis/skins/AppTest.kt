/*
 * Robolectric tests that run the branch activity against the stubbed billing store. start fills
 * the store's product and purchase lists and reruns Application.onCreate so YaApp rebuilds its
 * client and posts its answers. It then drains the main looper so those posted values arrive, and
 * only then creates branch through controller; the view helpers work only after that. Each test
 * then checks one outcome on screen, and close tears the activity down.
 */
package best.invis.skins

import android.media.MediaPlayer
import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.*
import best.invis.skins.userinterface.screens.*
import com.android.billingclient.api.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppTest {
    // JUnit makes a new instance for each test, so each test gets its own controller; a is the
    // activity object before setup creates its views.
    private val controller = Robolectric.buildActivity(branch::class.java)
    private val a = controller.get()

    // Starts the app anew with the store as the test fills it, then opens branch.
    private fun start(product: Boolean = false, paid: Boolean = false) {
        BillingClient.products.clear()
        if (product) BillingClient.products += SkuDetails("""{"productId":"skins_subscription","price":"$1.99"}""")
        BillingClient.purchases.clear()
        if (paid) BillingClient.purchases += Purchase()
        // branch.skuDetails is shared static state that YaApp sets, so it is cleared to keep one
        // test's product out of the next.
        branch.skuDetails = null
        RuntimeEnvironment.getApplication().onCreate()
        idle()
        controller.setup()
    }

    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun click(id: Int) = a.findViewById<View>(id).performClick()

    private fun next() = shadowOf(a).nextStartedActivity

    private fun assertUnlocked() {
        idle()
        // Unlocking means the progress bar reaches 100, zavtrak is started and branch finishes.
        assertEquals(100, a.findViewById<ProgressBar>(R.id.animSplashView).progress)
        assertEquals(zavtrak::class.java.name, next().component!!.className)
        assertTrue(a.isFinishing)
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    @Test
    fun unpaidStartShowsPaywall() {
        start()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.constLoad).visibility)
        assertNotNull(a.findViewById<ImageView>(R.id.imageGif).drawable)
        val video = shadowOf(a.findViewById<VideoView>(R.id.uik))
        assertEquals("android.resource://best.invis.skins/${R.raw.vide}", video.videoURIString)
        val player = MediaPlayer().also { video.onPreparedListener.onPrepared(it) }
        assertTrue(player.isLooping && video.currentVideoState == ShadowVideoView.START)
    }

    @Test
    fun detailsShowTermsWithPriceAndSupportLink() {
        start(product = true)
        val text = a.findViewById<TextView>(R.id.urlText).text as Spanned
        // Four pieces after splitting on the price means the price appears exactly three times in
        // the terms.
        assertEquals(4, text.split("$1.99").size)
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        val url = text.substring(text.getSpanStart(span), text.getSpanEnd(span))
        span.onClick(a.findViewById(R.id.urlText))
        assertTrue(url.startsWith("https://support.google.com/") && url == next().dataString)
    }

    @Test
    fun tapWithoutDetailsShowsToast() {
        start()
        click(R.id.imageGif)
        assertEquals(a.getString(R.string.glkjhg), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun purchaseInBillingFlowUnlocks() {
        start(product = true)
        // Added after start, so startup still reads unpaid; the stub's launchBillingFlow then
        // reports this purchase and YaApp's listener posts true.
        BillingClient.purchases += Purchase()
        click(R.id.imageGif)
        idle()
        controller.pause().resume() // the store's screen closes and branch restarts the count
        assertUnlocked()
    }

    @Test
    fun subscriberSeesProgressThenZavtrak() {
        start(paid = true)
        assertUnlocked()
    }

    @Test
    fun documentViewsOpenTheirDocuments() {
        start()
        click(R.id.teet)
        assertTrue(next().dataString!!.contains("DOCUMENT_ID_1"))
        click(R.id.teet2)
        assertTrue(next().dataString!!.contains("DOCUMENT_ID_2"))
    }
}
