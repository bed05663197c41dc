/*
 * Checks MainActivity's home list, topic navigation, bottom bar, drawer, dialogs and store or
 * share intents under Robolectric, with no device. Each test starts from a fresh activity built by
 * launch; helpers fire bottom or drawer items, press Back and read started intents from the shadow
 * activity. nextStartedActivity hands out each started intent once, so every check consumes what
 * the action before it started. Ads are seen only through the AdsManager log lines counted by
 * adLog, and the drawer's slide is stepped by settle after each drawer change.
 */
package com.talrobex.pipefitterformula

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The link every rate, update, comment and share action is expected to carry, as intent data
     * or as the share text.
     */
    private val store = Uri.parse("market://details?id=com.talrobex.pipefitterformula")
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var drawer: DrawerLayout

    @Before
    fun launch() {
        // setup() runs create, start, postCreate, resume and visible, so whatever MainActivity
        // does on launch has already run when a test begins.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        drawer = activity.findViewById(R.id.newmyDrawerLayout)
    }

    /**
     * Counts AdsManager log lines whose message starts with the given text, e.g. adLog("ad
     * loaded") is expected to be 1 right after launch.
     */
    private fun adLog(what: String) = ShadowLog.getLogsForTag("AdsManager").count { it.msg.startsWith(what) }

    private fun bottom(id: Int) {
        // Setting selectedItemId notifies the bottom bar's item-selected listener just as a tap
        // would, which is how bottom actions are fired here.
        activity.findViewById<BottomNavigationView>(R.id.new_menu).selectedItemId = id
    }

    private fun drawerItem(id: Int) {
        // performIdentifierAction fires the drawer menu's item listener for id without a touch;
        // settle then lets any close finish.
        activity.findViewById<NavigationView>(R.id.newnavigation_menu).menu.performIdentifierAction(id, 0)
        settle()
    }

    /* No draw pass runs here, so the drawer's slide is stepped by hand until it ends. */
    private fun settle() = repeat(40) {
        // Forty 20 ms steps give the slide 800 ms of virtual time; computeScroll moves the drawer
        // one step and idling the looper runs what was posted in between.
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun openDrawer() {
        drawer.openDrawer(GravityCompat.START)
        settle()
        // Failing here makes a later closed-drawer assertion prove an actual close.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    /**
     * Back is acted on at the key-up that follows a tracked key-down, so both events are sent.
     */
    private fun pressBack() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
        .forEach { activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }

    private fun assertStore(intent: Intent) {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(store, intent.data)
    }

    private fun assertChooser(subject: String) {
        // Consumes the next started intent; if nothing was started it is null and the next line
        // fails.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share Via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser carries the real ACTION_SEND intent as EXTRA_INTENT; the !! fails when it is
        // absent.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(subject, share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(store.toString(), share.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * True only while the latest dialog is showing and holds the exit card, which tells it apart
     * from the policy or about dialogs; no dialog at all gives false.
     */
    private fun exitDialogShowing() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<CardView>(R.id.btn_exit) != null

    @Test
    fun homeShowsActionBarRowsAndBottomBarAndLoadsAnAd() {
        assertTrue(activity.supportActionBar!!.isShowing)
        val list = activity.findViewById<ListView>(R.id.listView)
        assertEquals(16, list.adapter.count)
        // Row 15 is the last of the sixteen; its image is checked through the resource id its
        // drawable was created from.
        val row = list.adapter.getView(15, null, list)
        assertEquals("Offset Formula", row.findViewById<TextView>(R.id.cardTitle).text)
        val image = row.findViewById<ImageView>(R.id.cardImage)
        assertEquals(R.drawable.talrobex_placeholder, shadowOf(image.drawable).createdFromResId)
        assertEquals(4, activity.findViewById<BottomNavigationView>(R.id.new_menu).menu.size())
        assertEquals(1, adLog("ad loaded"))
    }

    @Test
    fun everyRowOpensItsOwnTopicScreenAndShowsTheAd() {
        val list = activity.findViewById<ListView>(R.id.listView)
        // For each row p: the toast, the start of Talrobex(p + 1), and that screen's title and
        // text matching the card and topic(p + 1).
        for (p in 0 until 16) {
            val card = list.adapter.getItem(p) as TalrobexCard
            list.performItemClick(list.adapter.getView(p, null, list), p, p.toLong())
            assertEquals("Thanks for View", ShadowToast.getTextOfLatestToast())
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals("com.talrobex.pipefitterformula.Talrobex${p + 1}", intent.component!!.className)

            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            // The started intent is built into its real class, so the title and text checked come
            // from the topic screen itself.
            val topic = Robolectric.buildActivity(screen, intent).setup().get() as AppCompatActivity
            assertEquals(card.title, topic.supportActionBar!!.title)
            // Looks the string up by name, e.g. p = 0 gives topic1; a missing name gives 0 and
            // getString(0) then throws.
            val text = activity.resources.getIdentifier("topic${p + 1}", "string", activity.packageName)
            assertEquals(activity.getString(text), topic.findViewById<TextView>(R.id.topicText).text.toString())
        }
        // AdsManager shows an ad only when one is ready and clears it on showing, so with no
        // reload inside the loop only the first click logs "ad shown".
        assertEquals(1, adLog("ad shown"))
    }

    @Test
    fun comingBackFromATopicLoadsTheNextAd() {
        // Leaves and re-enters the activity, as when a topic screen closes; a second load is
        // expected on the way back.
        controller.pause().stop().restart().start().resume()
        assertEquals(2, adLog("ad loaded"))
    }

    @Test
    fun exitDialogCancelCardKeepsTheAppAndExitCardFinishesIt() {
        bottom(R.id.Exit_talrobex)
        val dialog = ShadowDialog.getLatestDialog()
        // Cancel must dismiss the dialog and keep the activity running.
        dialog.findViewById<CardView>(R.id.btn_cansel).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)

        // Selecting the item again should show a new dialog, so the exit card is taken from the
        // latest one.
        bottom(R.id.Exit_talrobex)
        ShadowDialog.getLatestDialog().findViewById<CardView>(R.id.btn_exit).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rateThanksAndOpensTheStoreOrSaysNoAppCanOpenIt() {
        bottom(R.id.Rate_talrobex)
        assertEquals("Thanks for Rating.", ShadowToast.getTextOfLatestToast())
        assertStore(shadowOf(activity).nextStartedActivity)

        // With checkActivities(true), starting an intent no activity resolves throws
        // ActivityNotFoundException, which the rate action is expected to catch and report by
        // toast.
        shadowOf(activity.application).checkActivities(true)
        bottom(R.id.Rate_talrobex)
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun bottomShareOffersTheStoreLink() {
        bottom(R.id.Share_talrobex)
        assertChooser("Ferty App Store")
    }

    @Test
    fun aboutDialogCommentButtonOpensTheStore() {
        bottom(R.id.about_talrobex)
        // The about dialog is an AppCompat AlertDialog whose neutral button carries the
        // R.string.alert text.
        val button = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(activity.getString(R.string.alert), button.text.toString())
        button.performClick()
        // AlertDialog hands button clicks to its listener through a handler message, so the looper
        // is idled before the toast and intent are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Thanks for Comment", ShadowToast.getTextOfLatestToast())
        assertStore(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun homeButtonOpensAndClosesTheDrawer() {
        // android.R.id.home is the action bar's home button; two clicks should open and then shut
        // the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        shadowOf(activity).clickMenuItem(android.R.id.home)
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun drawerHomeClosesTheDrawer() {
        openDrawer()
        drawerItem(R.id.talrobex_Home)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun drawerPolicyShowsThePolicyDialog() {
        // The item is fired directly, so the drawer need not be open.
        drawerItem(R.id.talrobex_Policy)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun drawerShareAndSendOfferTheStoreLinkThenCloseTheDrawer() {
        openDrawer()
        drawerItem(R.id.talrobex_Share)
        assertChooser("Ferty App Store")
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        // Send uses a different subject but the same store link, and must also close the drawer.
        openDrawer()
        drawerItem(R.id.talrobex_Send)
        assertChooser("visit Ferty App Store")
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun drawerUpdateThanksAndOpensTheStore() {
        drawerItem(R.id.talrobex_Update)
        assertEquals("Thanks for checking update!", ShadowToast.getTextOfLatestToast())
        assertStore(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun backClosesAnOpenDrawerElseAsksToExit() {
        openDrawer()
        // With the drawer open, Back should only close it and show no exit dialog.
        pressBack()
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(exitDialogShowing())

        // With the drawer closed, Back should show the exit dialog without finishing.
        pressBack()
        assertTrue(exitDialogShowing())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun startHelperLogsDropsANullIntentAndStartsAnyOther() {
        // A null intent is expected to be logged once under the SafeDK tag and start nothing.
        MainActivity.logAndStartActivity(activity, null)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(1, ShadowLog.getLogsForTag("SafeDK").size)

        val intent = Intent(Intent.ACTION_VIEW, store)
        MainActivity.logAndStartActivity(activity, intent)
        assertEquals(intent, shadowOf(activity).nextStartedActivity)
    }
}
