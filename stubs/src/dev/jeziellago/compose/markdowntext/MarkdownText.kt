// Stand-in for compose-markdown's MarkdownText (dev.jeziellago.compose.markdowntext): renders with Markwon in a TextView.
package dev.jeziellago.compose.markdowntext

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.widget.TextViewCompat
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration

/**
 * Shows [markdown] as rich text. Links open through Markwon's default resolver, or go to
 * [onLinkClicked] when one is given; [disableLinkMovementMethod] makes them not clickable at all.
 */
@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = TextStyle.Default,
    autoSizeConfig: AutoSizeConfig? = null,
    disableLinkMovementMethod: Boolean = false,
    linkifyMask: Int = 0,
    onLinkClicked: ((String) -> Unit)? = null,
) {
    val context = LocalContext.current
    val linkHandler by rememberUpdatedState(onLinkClicked)
    val markwon = remember(context, onLinkClicked == null) {
        // Only Markwon's core is used, so strikethrough, tables, HTML and images are not rendered;
        // the library adds plugins for these.
        Markwon.builder(context).apply {
            if (onLinkClicked != null) usePlugin(object : AbstractMarkwonPlugin() {
                override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                    builder.linkResolver { _, link -> linkHandler?.invoke(link) }
                }
            })
        }.build()
    }
    val textColor = if (color.isSpecified) color else style.color
    AndroidView(
        modifier = modifier,
        factory = { TextView(it) },
        update = { textView ->
            if (textColor.isSpecified) textView.setTextColor(textColor.toArgb())
            if (style.fontSize.isSpecified) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize.value)
            textView.paint.isFakeBoldText = (style.fontWeight ?: FontWeight.Normal) >= FontWeight.SemiBold
            textView.gravity = when (style.textAlign) {
                TextAlign.Center -> Gravity.CENTER_HORIZONTAL
                TextAlign.End, TextAlign.Right -> Gravity.END
                else -> Gravity.START
            }
            textView.maxLines = maxLines
            if (maxLines != Int.MAX_VALUE) textView.ellipsize = TextUtils.TruncateAt.END
            autoSizeConfig?.let {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    textView, it.minTextSize, it.maxTextSize, it.granularityTextSize, TypedValue.COMPLEX_UNIT_SP
                )
            }
            textView.autoLinkMask = linkifyMask
            markwon.setMarkdown(textView, markdown)
            if (disableLinkMovementMethod) {
                textView.movementMethod = null
                textView.isClickable = false
                textView.isLongClickable = false
            }
        }
    )
}
