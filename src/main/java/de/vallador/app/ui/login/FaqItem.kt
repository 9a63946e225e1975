/*
 * Renders one expandable FAQ section: a header row with a title and a rotating arrow, followed by
 * a list of content elements that appears only when the section is expanded. Each element is drawn
 * either as a full-width button or as a Markdown text block. The composable keeps no collapse
 * state of its own. The caller passes isCollapsed and flips it in onSectionClicked, as both
 * previews do with a remembered boolean. That one flag drives the color palette, the arrow angle
 * and whether content is composed, and taps on links inside the Markdown go to onLinkClicked.
 */
package de.vallador.app.ui.login

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.vallador.app.R
import de.vallador.app.ui.login.faq.model.ButtonElement
import de.vallador.app.ui.login.faq.model.FaqContentElement
import de.vallador.app.ui.login.faq.model.MarkdownElement
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.utils.Constants

import dev.jeziellago.compose.markdowntext.MarkdownText

/**
 * Nothing changes on screen unless the caller's onSectionClicked toggles the state it passes back
 * in as isCollapsed.
 */
@Composable
fun FaqItem(
    title: String,
    content: List<FaqContentElement>,
    isCollapsed: Boolean,
    onSectionClicked: () -> Unit,
    onLinkClicked: (url: String) -> Unit
) {
    // The palette inverts between states: collapsed uses a primary_5 background with onPrimary
    // text, and expanded uses an onPrimary background with primary text.
    val bgColor = if (isCollapsed) AppTheme.colors.primary_5 else AppTheme.colors.onPrimary
    val textColor = if (isCollapsed) AppTheme.colors.onPrimary else AppTheme.colors.primary
    // The arrow animates to 0 degrees when collapsed and to 180 degrees when expanded, so it is
    // flipped while the content is showing.
    val iconRotation by animateFloatAsState(targetValue = if (isCollapsed) 0f else 180f, label = "rotationState")

    // The animateContentSize modifier gives a 300 ms tween to the height change when the content
    // list is added or removed.
    Column(modifier = Modifier
        .fillMaxWidth()
        .background(bgColor, shape = RoundedCornerShape(8.dp))
        .padding(horizontal = 16.dp, vertical = 16.dp)
        .animateContentSize(animationSpec = tween(durationMillis = 300, easing = LinearOutSlowInEasing)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        // With indication set to null, tapping anywhere on the header row toggles the section
        // without a ripple. The interaction source is remembered so it survives recomposition.
        Row(modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onSectionClicked
            ),
         horizontalArrangement = Arrangement.Start,
         verticalAlignment = Alignment.CenterVertically) {
            // The title's weight of 1f takes all the width left over, which keeps the arrow at the
            // row's end.
            Text(
                modifier = Modifier.weight(1f),
                text = title,
                color = textColor,
                style = AppTheme.typography.bodyBold
            )

            // The icon has its own clickable with the default indication, so a tap on the arrow
            // shows a ripple. Its description names the action a tap performs: expand when
            // collapsed, collapse when expanded.
            Icon(
                painter = painterResource(R.drawable.ic_arrow_down),
                contentDescription = if(isCollapsed) stringResource(R.string.accessibility_expand) else stringResource(R.string.accessibility_collapse),
                modifier = Modifier
                    .padding(start = 8.dp)
                    .clickable(onClick = onSectionClicked)
                    .rotate(iconRotation),
                tint = textColor
            )
        }
        // Collapsed sections compose nothing below the header.
        if(!isCollapsed) {
            for (element in content) {
                // Only ButtonElement and MarkdownElement are handled here, so an element of any
                // other type renders nothing.
                when (element) {
                    is ButtonElement -> {
                        // The click goes straight to the element's own onClick and does not toggle
                        // the section or reach onLinkClicked.
                        Button(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 16.dp)
                                .height(Constants.BUTTON_HEIGHT),
                            onClick = {
                                element.onClick()
                            },
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = AppTheme.colors.primary),
                            elevation = ButtonDefaults.elevation(defaultElevation = 0.dp)
                        ) {
                            // Every ButtonElement shows the same QR scanner icon, whatever its
                            // text. The description is null because the label follows it.
                            Icon(
                                imageVector = Icons.Filled.QrCodeScanner,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp))
                            // The theme's buttonTextColor can be null, and Color.Unspecified then
                            // leaves the text color to the Text defaults.
                            Text(
                                text = stringResource(element.text),
                                modifier = Modifier.padding(start = 8.dp),
                                color = AppTheme.colors.buttonTextColor ?: Color.Unspecified,
                                style = AppTheme.typography.body
                            )
                        }
                    }
                    is MarkdownElement -> {
                        // With empty args the string resource is read as is. Otherwise the args
                        // are spread as format arguments; for example, a resource "Call %1$s" with
                        // args ["us"] yields "Call us".
                        val text = if(element.args.isEmpty()) {
                            stringResource(element.content)
                        } else {
                            stringResource(element.content, *element.args.toTypedArray())
                        }
                        // textColor is passed both as color and inside the style, so the Markdown
                        // follows the same palette as the title.
                        MarkdownText(
                            markdown = text,
                            modifier = Modifier.padding(vertical = 8.dp),
                            color = textColor,
                            style = AppTheme.typography.body.copy(color = textColor),
                            onLinkClicked = onLinkClicked
                        )
                    }
                }
            }
        }
    }
}

/**
 * This preview starts collapsed, and tapping the header flips the local state, which is the
 * hoisting pattern callers must follow.
 */
@VallaDorPreviews
@Composable
private fun FaqItemPreview() {
    AppTheme {
        // The theme's gradientPrimary can be null, and Color.Unspecified then draws no background
        // color.
        Box(modifier = Modifier.background(color = AppTheme.colors.gradientPrimary ?: Color.Unspecified)) {
            var collapsed by remember { mutableStateOf(true) }
            FaqItem(
                title = "Account",
                content = listOf(MarkdownElement(R.string.dummy)),
                isCollapsed = collapsed,
                onSectionClicked = { collapsed = !collapsed },
                onLinkClicked = {}
            )
        }
    }
}

/**
 * This preview starts expanded so the Markdown content is visible without a tap.
 */
@VallaDorPreviews
@Composable
private fun FaqItemExpandedPreview() {
    AppTheme {
        Box(modifier = Modifier.background(color = AppTheme.colors.gradientPrimary ?: Color.Unspecified)) {
            var collapsed by remember { mutableStateOf(false) }
            FaqItem(
                title = "Account",
                content = listOf(MarkdownElement(R.string.dummy)),
                isCollapsed = collapsed,
                onSectionClicked = { collapsed = !collapsed },
                onLinkClicked = {}
            )
        }
    }
}
