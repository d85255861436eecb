package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.widget.TextView

/**
 * The views of an option row: its name, its availability label and its value.
 */
class OptionItemHolder(val name: TextView?, val availableLabel: TextView?, val value: TextView?)
