/*
 * Provides sixteen topic screens that share one layout: each subclass only passes a string
 * resource id to TalrobexTopic, whose onCreate inflates talrobex_topic and puts that string into
 * topicText.
 */
package com.talrobex.pipefitterformula

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/* A topic screen: its title is the activity's label in the manifest, its text the string resource given */
open class TalrobexTopic(private val text: Int) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because topicText is looked up in it; without it
        // findViewById gives null and the next call fails.
        setContentView(R.layout.talrobex_topic)
        // The Int overload of setText reads text as a string resource id, so a number that names
        // no string throws Resources.NotFoundException.
        findViewById<TextView>(R.id.topicText).setText(text)
    }
}

/**
 * MainActivityTest expects row p of the home list to start Talrobex(p + 1), e.g. row 0 opens
 * Talrobex1 showing topic1.
 */
class Talrobex1 : TalrobexTopic(R.string.topic1)
class Talrobex2 : TalrobexTopic(R.string.topic2)
class Talrobex3 : TalrobexTopic(R.string.topic3)
class Talrobex4 : TalrobexTopic(R.string.topic4)
class Talrobex5 : TalrobexTopic(R.string.topic5)
class Talrobex6 : TalrobexTopic(R.string.topic6)
class Talrobex7 : TalrobexTopic(R.string.topic7)
class Talrobex8 : TalrobexTopic(R.string.topic8)
class Talrobex9 : TalrobexTopic(R.string.topic9)
class Talrobex10 : TalrobexTopic(R.string.topic10)
class Talrobex11 : TalrobexTopic(R.string.topic11)
class Talrobex12 : TalrobexTopic(R.string.topic12)
class Talrobex13 : TalrobexTopic(R.string.topic13)
class Talrobex14 : TalrobexTopic(R.string.topic14)
class Talrobex15 : TalrobexTopic(R.string.topic15)
class Talrobex16 : TalrobexTopic(R.string.topic16)
