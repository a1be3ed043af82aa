/*
 * Wrapper for a mutable list of StyleModel items, empty by default.
 */
package com.prirara.ai.android.models

class StyleItemModel(var items: MutableList<StyleModel> = mutableListOf()) {
    override fun toString() = "StyleItemModel(items=$items)"
}
