/*
 * Keeps a ResourcesWrapper pointed at the same internal ResourcesImpl as baseResources.
 * syncResourcesImpl reads the mResourcesImpl field of both objects by reflection. When they are
 * not the same object, it calls setImpl on this wrapper with the base's impl. The sync runs once
 * at construction and then at the start of each override, before the call is handed to
 * ResourcesWrapper, so a change of the base's impl between calls is picked up on the next call.
 * The sync holds the wrapper's monitor, and its reflective steps catch their failures rather than
 * throw them.
 */
package androidx.appcompat.widget

import android.content.res.AssetFileDescriptor
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.content.res.loader.ResourcesLoader
import android.graphics.Movie
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import com.ixmevel.android.sdk.PhraseLog
import com.ixmevel.android.sdk.inject.callByReflection
import com.ixmevel.android.sdk.inject.getWithReflection
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream

/**
 * A [ResourcesWrapper] that syncs its ResourcesImpl with the one of
 * the [baseResources] via reflection before each access.
 */
@Suppress("EXPOSED_SUPER_CLASS")
open class SyncedResourcesWrapper(protected val baseResources: Resources) :
    ResourcesWrapper(baseResources) {

    /**
     * Aligns the impl before any call, so the wrapper starts out matching the base.
     */
    init {
        syncResourcesImpl()
    }

    /**
     * Sets the ResourcesImpl of the baseResources on this ResourcesWrapper if they differ.
     * Failures of the reflective access are ignored; a failed sync is logged.
     */
    private fun syncResourcesImpl(): Unit = synchronized(this) {
        // Get the ResourcesImpl of the base
        val baseImpl = runCatching {
            // A failed read or a null value ends the sync with no change and no log entry.
            getWithReflection(baseResources, "mResourcesImpl")
        }.getOrNull() ?: return

        // Do not sync if we already have the same ResourcesImpl
        val currentImpl = runCatching {
            // The same applies to this wrapper's own field: if it can't be read, nothing is set.
            getWithReflection(this, "mResourcesImpl")
        }.getOrNull() ?: return
        // This compares identity, not equality. Only a different object triggers setImpl, so
        // repeated calls with an unchanged base do no reflective write.
        if (currentImpl !== baseImpl) {
            PhraseLog.v("Syncing the ResourceImpl")
            // Set the ResourcesImpl of this ResourceWrapper to the ResourcesImpl of the base
            runCatching {
                // The method is looked up with the runtime class of baseImpl as its single
                // parameter type, and baseImpl is passed as the argument.
                callByReflection(
                    this,
                    "setImpl",
                    arrayOf(
                        baseImpl.javaClass
                    ),
                    baseImpl
                )
            }.onFailure {
                // On failure the wrapper keeps its old impl, and the call that triggered the sync
                // still goes on to super.
                PhraseLog.e("Could not sync the ResourceImpl!", it)
            }
        }
    }

    // region Overrides syncing before delegating to ResourcesWrapper
    override fun addLoaders(vararg loaders: ResourcesLoader?) {
        syncResourcesImpl()
        // The spread operator passes the loaders on as separate varargs rather than as one array
        // element.
        super.addLoaders(*loaders)
    }

    override fun getAnimation(id: Int): XmlResourceParser {
        syncResourcesImpl()
        return super.getAnimation(id)
    }

    override fun getBoolean(id: Int): Boolean {
        syncResourcesImpl()
        return super.getBoolean(id)
    }

    @Deprecated("Deprecated in Java")
    override fun getColor(id: Int): Int {
        syncResourcesImpl()
        // This is the overload without a theme; the themed one is in the region below.
        return super.getColor(id)
    }

    @Deprecated("Deprecated in Java")
    override fun getColorStateList(id: Int): ColorStateList {
        syncResourcesImpl()
        return super.getColorStateList(id)
    }

    override fun getConfiguration(): Configuration {
        syncResourcesImpl()
        return super.getConfiguration()
    }

    override fun getDimension(id: Int): Float {
        syncResourcesImpl()
        return super.getDimension(id)
    }

    override fun getDimensionPixelOffset(id: Int): Int {
        syncResourcesImpl()
        return super.getDimensionPixelOffset(id)
    }

    override fun getDimensionPixelSize(id: Int): Int {
        syncResourcesImpl()
        return super.getDimensionPixelSize(id)
    }

    override fun getDisplayMetrics(): DisplayMetrics {
        syncResourcesImpl()
        return super.getDisplayMetrics()
    }

    @Deprecated("Deprecated in Java")
    override fun getDrawable(id: Int): Drawable {
        syncResourcesImpl()
        return super.getDrawable(id)
    }

    @Deprecated("Deprecated in Java")
    override fun getDrawableForDensity(id: Int, density: Int): Drawable? {
        syncResourcesImpl()
        // May return null, matching the base declaration.
        return super.getDrawableForDensity(id, density)
    }

    override fun getFloat(id: Int): Float {
        syncResourcesImpl()
        return super.getFloat(id)
    }

    override fun getFont(id: Int): Typeface {
        syncResourcesImpl()
        return super.getFont(id)
    }

    override fun getFraction(id: Int, base: Int, pbase: Int): Float {
        syncResourcesImpl()
        // base and pbase scale plain and parent-relative fractions, and they are passed through as
        // given.
        return super.getFraction(id, base, pbase)
    }

    override fun getIdentifier(name: String?, defType: String?, defPackage: String?): Int {
        syncResourcesImpl()
        // As with Resources, a name that isn't found yields 0 rather than an exception.
        return super.getIdentifier(name, defType, defPackage)
    }

    override fun getIntArray(id: Int): IntArray {
        syncResourcesImpl()
        return super.getIntArray(id)
    }

    override fun getInteger(id: Int): Int {
        syncResourcesImpl()
        return super.getInteger(id)
    }

    override fun getLayout(id: Int): XmlResourceParser {
        syncResourcesImpl()
        return super.getLayout(id)
    }

    @Deprecated("Deprecated in Java")
    override fun getMovie(id: Int): Movie {
        syncResourcesImpl()
        return super.getMovie(id)
    }

    override fun getQuantityString(
        id: Int,
        quantity: Int,
        vararg formatArgs: Any?
    ): String {
        syncResourcesImpl()
        // formatArgs is spread, so each argument reaches the formatter on its own.
        return super.getQuantityString(id, quantity, *formatArgs)
    }

    override fun getQuantityText(
        id: Int,
        quantity: Int
    ): CharSequence {
        syncResourcesImpl()
        return super.getQuantityText(id, quantity)
    }

    override fun getResourceEntryName(resid: Int): String {
        syncResourcesImpl()
        return super.getResourceEntryName(resid)
    }

    override fun getResourceName(resid: Int): String {
        syncResourcesImpl()
        return super.getResourceName(resid)
    }

    override fun getResourcePackageName(resid: Int): String {
        syncResourcesImpl()
        return super.getResourcePackageName(resid)
    }

    override fun getResourceTypeName(resid: Int): String {
        syncResourcesImpl()
        return super.getResourceTypeName(resid)
    }

    override fun getString(id: Int): String {
        syncResourcesImpl()
        return super.getString(id)
    }

    override fun getStringArray(id: Int): Array<String> {
        syncResourcesImpl()
        return super.getStringArray(id)
    }

    override fun getText(id: Int): CharSequence {
        syncResourcesImpl()
        return super.getText(id)
    }

    override fun getTextArray(id: Int): Array<CharSequence?> {
        syncResourcesImpl()
        return super.getTextArray(id)
    }

    override fun getValue(id: Int, outValue: TypedValue?, resolveRefs: Boolean) {
        syncResourcesImpl()
        // The result is written into outValue; nothing is returned.
        super.getValue(id, outValue, resolveRefs)
    }

    override fun getValueForDensity(
        id: Int,
        density: Int,
        outValue: TypedValue?,
        resolveRefs: Boolean
    ) {
        syncResourcesImpl()
        // Uses the same out-parameter form, with density selecting the density-specific value.
        super.getValueForDensity(id, density, outValue, resolveRefs)
    }

    override fun getXml(id: Int): XmlResourceParser {
        syncResourcesImpl()
        return super.getXml(id)
    }

    override fun obtainAttributes(
        set: AttributeSet?,
        attrs: IntArray?
    ): TypedArray {
        syncResourcesImpl()
        // The caller owns the returned TypedArray and must recycle it.
        return super.obtainAttributes(set, attrs)
    }

    override fun obtainTypedArray(id: Int): TypedArray {
        syncResourcesImpl()
        // The same ownership rule as obtainAttributes applies: recycle the array after use.
        return super.obtainTypedArray(id)
    }

    override fun openRawResource(id: Int): InputStream {
        // The caller must close the returned stream.
        syncResourcesImpl()
        return super.openRawResource(id)
    }

    override fun openRawResourceFd(id: Int): AssetFileDescriptor {
        // The caller must close the returned descriptor.
        syncResourcesImpl()
        return super.openRawResourceFd(id)
    }

    @Throws(XmlPullParserException::class)
    override fun parseBundleExtra(
        tagName: String?,
        attrs: AttributeSet?,
        outBundle: Bundle?
    ) {
        syncResourcesImpl()
        // The reflective steps of the sync catch their own failures, so the declared exception
        // comes from super.
        super.parseBundleExtra(tagName, attrs, outBundle)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    override fun parseBundleExtras(parser: XmlResourceParser?, outBundle: Bundle?) {
        syncResourcesImpl()
        // Here too, IOException and XmlPullParserException come from the parsing in super.
        super.parseBundleExtras(parser, outBundle)
    }

    override fun removeLoaders(vararg loaders: ResourcesLoader?) {
        syncResourcesImpl()
        // Spread as in addLoaders.
        super.removeLoaders(*loaders)
    }

    @Deprecated("Deprecated in Java")
    override fun updateConfiguration(
        config: Configuration?,
        metrics: DisplayMetrics?
    ) {
        // Any impl change on the base after this update is picked up by the next overridden call,
        // not here.
        syncResourcesImpl()
        super.updateConfiguration(config, metrics)
    }
    // endregion

    // region Further overloads syncing before delegating to ResourcesWrapper
    override fun getColor(id: Int, theme: Resources.Theme?): Int {
        // This region holds the themed overloads; a null theme is passed through as given.
        syncResourcesImpl()
        return super.getColor(id, theme)
    }

    override fun getColorStateList(
        id: Int,
        theme: Resources.Theme?
    ): ColorStateList {
        syncResourcesImpl()
        return super.getColorStateList(id, theme)
    }

    override fun getDrawable(id: Int, theme: Resources.Theme?): Drawable {
        syncResourcesImpl()
        return super.getDrawable(id, theme)
    }

    override fun getDrawableForDensity(
        id: Int,
        density: Int,
        theme: Resources.Theme?
    ): Drawable? {
        syncResourcesImpl()
        return super.getDrawableForDensity(id, density, theme)
    }

    override fun getQuantityString(id: Int, quantity: Int): String {
        syncResourcesImpl()
        // With no format arguments, the plain quantity string is returned.
        return super.getQuantityString(id, quantity)
    }

    override fun getString(id: Int, vararg formatArgs: Any?): String {
        syncResourcesImpl()
        // Spread for the same reason as in getQuantityString.
        return super.getString(id, *formatArgs)
    }

    override fun getText(id: Int, def: CharSequence?): CharSequence {
        syncResourcesImpl()
        // def is what Resources returns when id has no text value.
        return super.getText(id, def)
    }

    override fun getValue(name: String?, outValue: TypedValue?, resolveRefs: Boolean) {
        syncResourcesImpl()
        // Looks the value up by resource name instead of id, and fills outValue in place.
        super.getValue(name, outValue, resolveRefs)
    }

    override fun openRawResource(id: Int, value: TypedValue?): InputStream {
        syncResourcesImpl()
        // Takes the same sync step as the id-only openRawResource above, and value receives the
        // resource's TypedValue.
        return super.openRawResource(id, value)
    }
    // endregion
}
