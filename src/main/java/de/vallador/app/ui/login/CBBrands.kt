/*
 * Renders a login-screen brands section: a centered title over a two-column grid of logo tiles
 * loaded from each brand's logo URL. It also defines a rounded text chip showing one brand's
 * label, and a themed preview. CBBrands splits the list into pairs and emits one Row per pair.
 * Each tile takes half the row width through weight, keeps a 1.5:1 width-to-height shape, and gets
 * a test tag suffixed with its column index. TextBrandItem is not called by CBBrands.
 */
package de.vallador.app.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import de.vallador.app.R
import de.vallador.app.ui.theme.AppTheme
import de.vallador.app.ui.utils.CBAccessibilityIdentifiers
import de.vallador.shared.data.network.platform.BrandDTO

@Composable
fun CBBrands(brands: List<BrandDTO>) {
    Column(
        modifier = Modifier.background(AppTheme.colors.primary_9),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.msg_brands_info),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 32.dp, end = 32.dp, top = 32.dp, bottom = 8.dp)
                .semantics(mergeDescendants = false) {
                    testTag =
                        CBAccessibilityIdentifiers.Login.MainScreen.COMPANIES_LOGOS_TITLE.fullIdentifier
                },
            color = AppTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.bodyBold,
        )

        // For five brands this gives [[a,b],[c,d],[e]], so three rows. An empty list yields no
        // rows, leaving only the title.
        val chunkedList = brands.chunked(2) // display companies 2 per line
        for (brandRow in chunkedList) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 32.dp, end = 32.dp, top = 8.dp, bottom = 0.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // innerIndex is the column within the pair (0 or 1), not the position in brands,
                // so tile test tags repeat across rows: the third brand gets the same _0 suffix as
                // the first.
                for ((innerIndex, company) in brandRow.withIndex()) {
                    // With aspectRatio 1.5, a tile's height is its width divided by 1.5. The
                    // horizontal padding narrows the area the logo can use but not the tile
                    // itself.
                    Box(
                        modifier = Modifier
                            .weight(weight = 0.5f, fill = true)
                            .aspectRatio(ratio = 1.5f)
                            .background(AppTheme.colors.onPrimary)
                            .padding(horizontal = 30.dp, vertical = 0.dp)
                            .semantics(mergeDescendants = false) {
                                testTag =
                                    CBAccessibilityIdentifiers.Login.MainScreen.COMPANIES_LOGO_ITEM.fullIdentifier + "_" + innerIndex
                            },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // A null contentDescription keeps logos from being announced separately by
                        // accessibility services.
                        AsyncImage(
                            model = company.publicLogoUrl,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.FillWidth,
                        )
                    }

                    // Adds the 8dp gap only after the first tile of a row. A lone last tile
                    // therefore also gets the gap, ahead of the filler below.
                    if (innerIndex != 1) {
                        Spacer(Modifier.width(8.dp))
                    }
                }
                // A row with a single brand has Box 0.5, gap 8dp, Spacer 0.5, matching the Box
                // 0.5, gap, Box 0.5 layout of a full row. The lone logo then keeps the same width
                // and stays in the left column instead of stretching across.
                if (brandRow.size == 1) {
                    Spacer(Modifier.weight(0.5f))
                }
            }
        }
    }
}

/**
 * The caller's modifier is applied before the background and padding, so any size or padding it
 * sets sits outside the rounded background.
 */
@Composable
fun TextBrandItem(modifier: Modifier = Modifier, brand: BrandDTO) {
    val text = brand.label

    Text(
        text = text,
        modifier = modifier
            .background(AppTheme.colors.primary_8, RoundedCornerShape(8.dp))
            .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 16.dp),
        color = AppTheme.colors.primary,
        style = AppTheme.typography.bodySmallBold,
    )
}

/**
 * Wrapped in AppTheme because CBBrands reads AppTheme colors and typography. Its single brand
 * exercises the one-item-row branch.
 */
@ThemePreviewLightDark
@Composable
private fun CBBrandsPreview() {
    AppTheme {
        CBBrands(
            listOf(
                BrandDTO(
                    publicLogoUrl = "",
                    label = "Bps test",
                )
            )
        )
    }
}
