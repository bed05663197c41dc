package com.talrobex.pipefitterformula

/* One row of the home list: the row's image URI ("drawable://<resource id>") and its topic title */
class TalrobexCard(val imgURL: String, val title: String)
