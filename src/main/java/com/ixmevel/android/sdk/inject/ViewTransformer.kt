package com.ixmevel.android.sdk.inject

import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.ixmevel.android.sdk.PhraseTypedArray.getTextWithPhrase

/**
 * Sets text, hint and contentDescription of an inflated view again from its layout attributes,
 * read through the view context's resources, so translations replace the built-in text.
 */
internal class ViewTransformer {
    fun transformView(view: View, attrs: AttributeSet) {
        // Indices 0, 1 and 2 below follow the order of ATTRS.
        val values = view.context.obtainStyledAttributes(attrs, ATTRS)
        try {
            // Only a TextView takes text and hint, while contentDescription applies to every view.
            if (view is TextView) {
                // A null result leaves the value the view got at inflation.
                values.getTextWithPhrase(0)?.let { view.text = it }
                values.getTextWithPhrase(1)?.let { view.hint = it }
            }
            values.getTextWithPhrase(2)?.let { view.contentDescription = it }
        } finally {
            // The TypedArray is recycled even if a setter throws, since it must be recycled
            // exactly once.
            values.recycle()
        }
    }

    private companion object {
        // Sorted, as obtainStyledAttributes requires.
        val ATTRS = intArrayOf(android.R.attr.text, android.R.attr.hint, android.R.attr.contentDescription)
    }
}
