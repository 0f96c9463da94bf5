package com.melrinix.speechmakerandroid.ui.screens

// Default content type for list items: none.
class DefaultContentType : (Any?) -> Any? {
    /**
     * A null type for every item lets any item slot be reused for any other.
     */
    override fun invoke(it: Any?): Any? = null

    /**
     * Stateless, so one shared instance serves all lists.
     */
    companion object {
        @JvmField
        val INSTANCE = DefaultContentType()
    }
}
