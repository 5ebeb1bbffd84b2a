/*
 * Shows one full-screen wizard step: an optional image at the top, a scrollable block of styled
 * text made from markdown, and one or two buttons stacked at the bottom. WizardScreen places these
 * with ConstraintLayout. It turns the markdown into styled text through markdownToAnnotatedString,
 * and that result is remembered for each distinct input. Button taps go to the caller's callbacks
 * through ButtonNext and ButtonSkip. The preview wraps the screen in the app theme with sample
 * markdown and an image.
 */
package nl.nl112.android.views.startupWizard

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.constraintlayout.compose.Dimension
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import nl.nl112.android.R
import nl.nl112.android.jetpack.compose.common.SNClearButton
import nl.nl112.android.jetpack.compose.common.SNIconButton
import nl.nl112.android.jetpack.compose.ui.theme.Nl112Theme
import org.intellij.markdown.flavours.commonmark.CommonMarkFlavourDescriptor
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.CancellationToken
import org.intellij.markdown.parser.MarkdownParser

@Composable
fun WizardScreen(
    markdown: String,
    nextButtonText: String = "Toestaan",
    skipButtonText: String = "Niet toestaan",
    showSkipButton: Boolean = true,
    @DrawableRes imageResourceId: Int? = null,
    onClickNext: () -> Unit = {},
    onClickSkip: () -> Unit = {},
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colors.background
    ) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
        ) {
            // All four references are created even when the image or skip button is hidden; the
            // code links to image or skip only under the same condition that creates their
            // composable.
            val (image, text, next, skip) = createRefs()
            imageResourceId?.let {
                Image(painterResource(it), null, Modifier.size(120.dp).constrainAs(image) {
                    top.linkTo(parent.top); centerHorizontallyTo(parent)
                })
            }
            // Because the result is remembered, recompositions with the same markdown skip
            // parsing. The text fills the space between its top anchor and the next button in both
            // directions, so long text scrolls inside that area rather than pushing the buttons
            // down.
            Text(remember(markdown) { markdownToAnnotatedString(markdown) }, Modifier.constrainAs(text) {
                top.linkTo(if (imageResourceId != null) image.bottom else parent.top, 16.dp)
                bottom.linkTo(next.top, 16.dp); height = Dimension.fillToConstraints
                centerHorizontallyTo(parent); width = Dimension.fillToConstraints
            }.verticalScroll(rememberScrollState()))
            Box(Modifier.constrainAs(next) {
                // With the skip button hidden, the next button anchors to the parent bottom;
                // otherwise it sits directly above the skip button.
                bottom.linkTo(if (showSkipButton) skip.top else parent.bottom); centerHorizontallyTo(parent)
            }) { ButtonNext(nextButtonText, onClickNext) }
            if (showSkipButton) {
                Box(Modifier.constrainAs(skip) { bottom.linkTo(parent.bottom); centerHorizontallyTo(parent) }) {
                    ButtonSkip(skipButtonText, onClickSkip)
                }
            }
        }
    }
}

// Markdown -> HTML -> styled text (headings and bold), without the trailing newlines.
private fun markdownToAnnotatedString(markdown: String): AnnotatedString {
    val flavour = CommonMarkFlavourDescriptor()
    // NonCancellable means the parse always runs to the end of the input.
    val tree = MarkdownParser(flavour, true, CancellationToken.NonCancellable).buildMarkdownTreeFromString(markdown as CharSequence)
    val styled = AnnotatedString.fromHtml(HtmlGenerator(markdown, tree, flavour).generateHtml())
    // Cutting by the trimmed length keeps the spans, which trimming a plain String would drop; for
    // example, a 50-character result ending in two newlines becomes subSequence(0, 48) with its
    // heading and bold styles intact.
    return styled.subSequence(0, styled.text.trimEnd().length)
}

@Composable
private fun ButtonNext(title: String, onNext: () -> Unit) {
    // The next button shows a check icon on a fixed green icon background, whatever the theme.
    SNIconButton(
        title = title,
        iconId = R.drawable.v_ic_check,
        iconBgColor = Color(0xFF009900),
        onClick = onNext
    )
}

@Composable
private fun ButtonSkip(title: String, onSkip: () -> Unit) {
    SNClearButton(title, onSkip)
}

@Preview(showBackground = true)
@Composable
fun WizardScreenPreview() {
    Nl112Theme {
        WizardScreen("### Locatie\n\nDe app wil graag **toegang** tot je locatie.", imageResourceId = R.drawable.location)
    }
}
