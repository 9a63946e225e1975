/*
 * Wraps an AppCompatDelegate so that contexts, inflated views and menus get extra handling.
 * attachBaseContext2 passes the base delegate's context through Phrase.wrapContext.
 * installViewFactory puts a Factory2 on the inflater of baseContext that routes each inflated tag
 * to createView. createView asks the base delegate first, falls back to the inflater for the
 * view's own context, and hands each created view with its attributes to ViewTransformer. Menus
 * come from a PhraseMenuInflater around the base one, and onCreate and onConfigurationChanged
 * recheck the locale of baseContext after the base delegate has run.
 */
package androidx.appcompat.app

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import androidx.core.view.LayoutInflaterCompat
import com.ixmevel.android.sdk.Phrase
import com.ixmevel.android.sdk.PhraseLog
import com.ixmevel.android.sdk.inject.PhraseMenuInflater
import com.ixmevel.android.sdk.inject.ViewTransformer
import java.lang.reflect.Field

// Reflective access to the constructor arguments of the LayoutInflater
private val constructorArgsField: Lazy<Field> = lazy {
    // The field is looked up once, on the first read of value. If it is missing, the exception is
    // thrown inside the runCatching of createViewCompat, which then yields null.
    LayoutInflater::class.java.getDeclaredField("mConstructorArgs").apply { isAccessible = true }
}

/**
 * Yields null when view creation throws, in either branch.
 */
private fun LayoutInflater.createViewCompat(context: Context, name: String, attrs: AttributeSet): View? =
    runCatching {
        // From API 29 on, createView accepts a Context directly, so the given context is passed and
        // the inflater's constructor arguments are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // runCatching is inline, so this return leaves createViewCompat directly with the
            // created view.
            return createView(context, name, null, attrs)
        } else {
            PhraseLog.vv("View creation with given Context not available, injecting it to Constructor")
            // Index 0 of the constructor arguments is the context handed to a view's constructor,
            // so replacing it makes the view get the given context.
            val constructorArgs = constructorArgsField.value.get(this) as Array<Any?>
            constructorArgs[0] = context
            constructorArgsField.value.set(this, constructorArgs)
            createView(name, null, attrs)
        }
    }.getOrNull()

internal class PhraseAppCompatDelegate(
    baseDelegate: AppCompatDelegate,
    private val baseContext: Context,
) : AppCompatDelegateWrapper(baseDelegate) {

    init {
        PhraseLog.d("Creating Delegate for: $baseContext")
    }

    private val viewTransformer = ViewTransformer()

    private val viewFactory = object : LayoutInflater.Factory2 {
        override fun onCreateView(
            parent: View?,
            name: String,
            context: Context,
            attrs: AttributeSet,
        ): View? = createView(parent, name, context, attrs)

        override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
            createView(null, name, context, attrs)
    }

    override fun attachBaseContext2(context: Context): Context {
        PhraseLog.v("Delegate attachBaseContext()")
        return Phrase.wrapContext(super.attachBaseContext2(context))
    }

    override fun createView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet,
    ): View? {
        PhraseLog.vv("Delegate createView($name)")
        // A null result leaves the tag to the inflater's own handling.
        if (name == "ViewStub") {
            // ViewStubs are neither created nor transformed here.
            return null
        }
        var view = super.createView(parent, name, context, attrs)
        if (view == null) {
            // This is the fallback when the base delegate creates nothing. The null prefix means
            // name is used as the full class name.
            view = LayoutInflater.from(context).createViewCompat(context, name, attrs)
        }
        // Only a non-null view is transformed, and that same view is returned.
        return view?.also { viewTransformer.transformView(it, attrs) }

    }

    override fun getMenuInflater(): MenuInflater {
        PhraseLog.vv("Delegate getMenuInflater()")
        return PhraseMenuInflater(baseContext, super.getMenuInflater())
    }

    override fun installViewFactory() {
        PhraseLog.v("Delegate installViewFactory()")
        val inflater = LayoutInflater.from(baseContext)
        // The factory is installed only when none is set yet, since a LayoutInflater accepts a
        // factory only once.
        if (inflater.factory == null) {
            LayoutInflaterCompat.setFactory2(inflater, viewFactory)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // The base delegate handles the change first, then the locale check runs.
        super.onConfigurationChanged(newConfig)

        // Apply a possible Locale change to the base context.
        Phrase.checkLocaleChange(baseContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PhraseLog.v("Delegate onCreate()")
        // Apply a possible Locale change to the base context.
        Phrase.checkLocaleChange(baseContext)
    }
}
