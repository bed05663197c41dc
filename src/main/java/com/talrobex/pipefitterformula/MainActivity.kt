/*
 * Shows the home screen: a sixteen-row list of topics, each opening its own topic activity, plus a
 * bottom navigation bar and a side drawer for exit, rating, sharing, about, policy and update
 * actions. onCreate wires up all three. Every outgoing screen or store link goes through
 * logAndStartActivity, which logs the call and catches a missing handler. Ads are loaded in
 * onCreate and again in onRestart, and AdsManager.showNext runs right after a topic screen is
 * started. The back key closes an open drawer and otherwise shows the same exit dialog as the
 * bottom-bar Exit item, and MainActivity calls finish only from that dialog's exit button.
 */
package com.talrobex.pipefitterformula

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.safedk.android.utils.Logger

class MainActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before the adapter and click listener are set on it, so later uses rely
     * on onCreate having run.
     */
    private var mListView: ListView? = null
    /**
     * Checked by both exit paths, the bottom-bar Exit item and onBackPressed; when true, each
     * returns without showing the exit dialog.
     */
    private var exit = false
    /**
     * Used by the toggle, by the drawer menu to close itself and by onBackPressed, all after
     * onCreate assigns it.
     */
    private var dwLayout: DrawerLayout? = null
    private var abdToggle: ActionBarDrawerToggle? = null
    private var nView: NavigationView? = null

    /**
     * shareapps is the text of the bottom-bar share, and rateapps is the URI the Rate item opens;
     * the drawer items and the About button use the same URI written inline.
     */
    private val shareapps = "market://details?id=com.talrobex.pipefitterformula"
    private val rateapps = "market://details?id=com.talrobex.pipefitterformula"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The `!!` throws if the theme supplies no action bar; the home-as-up button enabled here
        // is the one the drawer toggle later answers through onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0f

        // Called before any list tap can reach AdsManager.showNext, and repeated in onRestart.
        AdsManager.load(this@MainActivity)

        /* Bottom navigation: exit, rate, share, about */
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.new_menu)
        // Every branch falls through to the trailing true, which marks the tapped item as
        // selected; only the Exit branch can leave early, when exit is set.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.Exit_talrobex -> {
                    if (exit) {
                        return@setOnNavigationItemSelectedListener true
                    } else {
                        val dialog = Dialog(this@MainActivity)
                        dialog.setContentView(R.layout.appexit)
                        // Not cancelable, so the back key and taps outside are ignored and only
                        // the two cards below can close it.
                        dialog.setCancelable(false)
                        // A transparent window background lets the appexit layout's own card shape
                        // show instead of the default dialog frame.
                        dialog.window!!
                            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.show()
                        val btnCansel = dialog.findViewById<CardView>(R.id.btn_cansel)
                        val btnExit = dialog.findViewById<CardView>(R.id.btn_exit)
                        // The dialog is dismissed before finish so its window is closed before the
                        // activity goes away; the cancel card only dismisses and leaves the
                        // activity running.
                        btnExit.setOnClickListener { dialog.dismiss(); finish() }
                        btnCansel.setOnClickListener { dialog.dismiss() }
                    }
                }
                R.id.Rate_talrobex -> {
                    // The thank-you toast is shown before the launch is tried, so if no app
                    // handles the market URI the user sees it followed by the toast from
                    // logAndStartActivity.
                    val rate = Toast.makeText(this@MainActivity, "Thanks for Rating.", Toast.LENGTH_SHORT)
                    rate.show()
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(rateapps))
                    logAndStartActivity(this@MainActivity, i)
                }
                R.id.Share_talrobex -> {
                    // A plain-text send with the market URI as the body and a fixed subject,
                    // wrapped in a chooser so the user picks the target app each time.
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "text/plain"
                    val shareBody = shareapps
                    val shareSub = "Ferty App Store"
                    share.putExtra(Intent.EXTRA_SUBJECT, shareSub)
                    share.putExtra(Intent.EXTRA_TEXT, shareBody)
                    logAndStartActivity(
                        this@MainActivity, Intent.createChooser(share, "Share Via"))
                }
                R.id.about_talrobex -> {
                    val builder = AlertDialog.Builder(this@MainActivity)
                    builder.setView(R.layout.fertyappstoreactivity_about)
                    // The neutral button shows a toast and then opens the same market URI as the
                    // Rate item; the dialog itself has no other buttons.
                    builder.setNeutralButton(R.string.alert) { _, _ ->
                        Toast.makeText(this@MainActivity, "Thanks for Comment", Toast.LENGTH_SHORT).show()
                        val i = Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.talrobex.pipefitterformula"))
                        logAndStartActivity(this@MainActivity, i)
                    }
                    builder.show()
                }
            }
            true
        }

        /* DrawerLayout setup */
        dwLayout = findViewById(R.id.newmyDrawerLayout)
        // The two strings are the accessibility descriptions announced when the drawer opens and
        // closes.
        abdToggle = ActionBarDrawerToggle(this, dwLayout, R.string.open, R.string.close)
        dwLayout!!.addDrawerListener(abdToggle!!)
        // Run after the listener is added so the action-bar icon matches the drawer's current
        // state.
        abdToggle!!.syncState()

        nView = findViewById(R.id.newnavigation_menu)
        // Like the bottom bar, every branch ends in true so the tapped item shows as selected.
        nView!!.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                // The home screen is already showing, so Home only closes the drawer.
                R.id.talrobex_Home -> {
                    dwLayout!!.closeDrawer(GravityCompat.START)
                }
                // Opens the policy layout in a dialog with no buttons; the drawer stays open
                // behind it.
                R.id.talrobex_Policy -> {
                    val builder = AlertDialog.Builder(this@MainActivity)
                    builder.setView(R.layout.fertyappstorepolicy)
                    builder.show()
                }
                R.id.talrobex_Share -> {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "text/plain"
                    val shareBody = "market://details?id=com.talrobex.pipefitterformula"
                    val shareSub = "Ferty App Store"
                    share.putExtra(Intent.EXTRA_SUBJECT, shareSub)
                    share.putExtra(Intent.EXTRA_TEXT, shareBody)
                    logAndStartActivity(
                        this@MainActivity, Intent.createChooser(share, "Share Via"))
                    dwLayout!!.closeDrawer(GravityCompat.START)
                }
                // Same as the Share branch except for the subject text.
                R.id.talrobex_Send -> {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "text/plain"
                    val shareBody = "market://details?id=com.talrobex.pipefitterformula"
                    val shareSub = "visit Ferty App Store"
                    share.putExtra(Intent.EXTRA_SUBJECT, shareSub)
                    share.putExtra(Intent.EXTRA_TEXT, shareBody)
                    logAndStartActivity(
                        this@MainActivity, Intent.createChooser(share, "Share Via"))
                    dwLayout!!.closeDrawer(GravityCompat.START)
                }
                // Opens the store page for this package; unlike Share and Send, the drawer is not
                // closed.
                R.id.talrobex_Update -> {
                    val update = Toast.makeText(this@MainActivity, "Thanks for checking update!", Toast.LENGTH_LONG)
                    update.show()
                    val i = Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.talrobex.pipefitterformula"))
                    logAndStartActivity(this@MainActivity, i)
                }
            }
            true
        }

        mListView = findViewById(R.id.listView)
        // Row order is tied to the click handler below, where index p opens Talrobex(p + 1).
        // For example, index 15, "Offset Formula", opens Talrobex16, so adding or reordering
        // rows needs the same change there.
        val list: MutableList<TalrobexCard> = ArrayList()
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "Introduction to Piping System"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "Pipe Fittings Name"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "Any Degree Elbow Cutting"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "Pipe Elbow Center Calculation"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "How to Make Elbow"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "NPS DN NB OD ID"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "Header Hole Formula"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "How to Make Reducer"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "Reducers in Process Piping"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "How to make a Y-Branch"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "How to Make a Branch"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "Pipe Fittings Used in Piping"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "Pipe Fitting Measurements"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "Important shortcut"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "Pipe Cutting"))
        list.add(TalrobexCard("drawable://${R.drawable.talrobex_placeholder}", "Offset Formula"))

        // Each row is inflated from fertyappstoreactivity_cardview and filled from the matching
        // TalrobexCard in list.
        val adapter = TalrobexCustomListAdapter(this@MainActivity, R.layout.fertyappstoreactivity_cardview, list)
        // Each row is built from fertyappstoreactivity_cardview and filled from the TalrobexCard
        // at the same index in list.
        mListView!!.adapter = adapter

        /* Each list item opens its own topic screen, then shows the next ad */
        mListView!!.setOnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex1::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 1) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex2::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 2) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex3::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 3) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex4::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 4) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex5::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 5) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex6::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 6) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex7::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 7) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex8::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 8) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex9::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 9) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex10::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 10) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex11::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 11) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex12::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 12) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex13::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 13) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex14::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 14) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex15::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
            if (position == 15) {
                Toast.makeText(this@MainActivity, "Thanks for View", Toast.LENGTH_SHORT).show()
                logAndStartActivity(this@MainActivity,
                    Intent(this@MainActivity, Talrobex16::class.java))
                AdsManager.showNext(this@MainActivity, intent)
            }
        }
    }

    /**
     * The toggle consumes taps on the home button to open or close the drawer; any other item goes
     * to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (abdToggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Super is not called, so back never closes this activity directly: it closes an open drawer
     * first, and otherwise shows the exit dialog.
     */
    override fun onBackPressed() {
        if (dwLayout!!.isDrawerOpen(GravityCompat.START)) {
            dwLayout!!.closeDrawer(GravityCompat.START)
        } else {
            if (exit) {
                return
            } else {
                val dialog = Dialog(this@MainActivity)
                dialog.setContentView(R.layout.appexit)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Not cancelable, so pressing back again while the dialog shows does not dismiss
                // it; only the exit or cancel card does.
                dialog.setCancelable(false)
                dialog.show()
                val btnExit = dialog.findViewById<CardView>(R.id.btn_exit)
                val btnCansel = dialog.findViewById<CardView>(R.id.btn_cansel)
                btnExit.setOnClickListener { dialog.dismiss(); finish() }
                btnCansel.setOnClickListener { dialog.dismiss() }
            }
        }
    }

    /**
     * Runs when the activity comes back from the stopped state, such as returning from a topic
     * screen or the store, so ads are loaded again before the next list tap calls showNext.
     */
    override fun onRestart() {
        super.onRestart()
        AdsManager.load(this@MainActivity)
    }

    companion object {
        /* Logs the call, then starts the activity unless the intent is null */
        @JvmStatic
        fun logAndStartActivity(activity: MainActivity, intent: Intent?) {
            // The fixed log line is written on every call, before the null check, so null intents
            // are logged as well.
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/talrobex/pipefitterformula/MainActivity;->startActivity(Landroid/content/Intent;)V")
            // A null intent is ignored without a toast or error.
            if (intent == null) {
                return
            }
            // If no installed app handles the intent, such as a market: URI with no store app,
            // the user is told so instead of the app crashing.
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, "No app can open this link", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
