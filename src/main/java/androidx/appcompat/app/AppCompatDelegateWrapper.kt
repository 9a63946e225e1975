/*
 * Forwards every AppCompatDelegate call unchanged to one wrapped delegate: lifecycle, content
 * view, action bar, window features, night mode and view inflation. A subclass can therefore
 * override only the calls it wants to change and inherit plain forwarding for the rest. The
 * wrapper keeps no state of its own. Each getter reads the wrapped delegate at call time, so its
 * results always match what base reports.
 */
package androidx.appcompat.app

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.AttributeSet
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.window.OnBackInvokedDispatcher
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar

/**
 * Hands every call on to [base]. It lives in this package because the constructor of
 * [AppCompatDelegate] is package-private.
 */
internal open class AppCompatDelegateWrapper(private val base: AppCompatDelegate) : AppCompatDelegate() {
    override fun getSupportActionBar(): ActionBar? = base.supportActionBar
    override fun setSupportActionBar(toolbar: Toolbar?) = base.setSupportActionBar(toolbar)
    /**
     * Kotlin property syntax such as base.menuInflater calls the wrapped delegate's Java getter
     * getMenuInflater; no field is read here.
     */
    override fun getMenuInflater(): MenuInflater = base.menuInflater
    override fun onCreate(savedInstanceState: Bundle?) = base.onCreate(savedInstanceState)
    override fun onPostCreate(savedInstanceState: Bundle?) = base.onPostCreate(savedInstanceState)
    override fun onConfigurationChanged(newConfig: Configuration?) = base.onConfigurationChanged(newConfig)
    override fun onStart() = base.onStart()
    override fun onStop() = base.onStop()
    override fun onPostResume() = base.onPostResume()
    override fun setTheme(themeResId: Int) = base.setTheme(themeResId)
    /**
     * The type argument is passed straight through, so a wrong T fails only when the caller uses
     * the result, not in this method.
     */
    override fun <T : View?> findViewById(id: Int): T? = base.findViewById(id)
    override fun setContentView(v: View?) = base.setContentView(v)
    override fun setContentView(resId: Int) = base.setContentView(resId)
    override fun setContentView(v: View?, lp: ViewGroup.LayoutParams?) = base.setContentView(v, lp)
    override fun addContentView(v: View?, lp: ViewGroup.LayoutParams?) = base.addContentView(v, lp)
    @Deprecated("Deprecated in Java")
    override fun attachBaseContext(context: Context) = base.attachBaseContext(context)
    /**
     * Returns whatever context the wrapped delegate builds, so any configuration that base applies
     * to the incoming context is kept.
     */
    override fun attachBaseContext2(context: Context): Context = base.attachBaseContext2(context)
    override fun setTitle(title: CharSequence?) = base.setTitle(title)
    override fun invalidateOptionsMenu() = base.invalidateOptionsMenu()
    override fun onDestroy() = base.onDestroy()
    override fun getDrawerToggleDelegate(): ActionBarDrawerToggle.Delegate? = base.drawerToggleDelegate
    override fun requestWindowFeature(featureId: Int): Boolean = base.requestWindowFeature(featureId)
    override fun hasWindowFeature(featureId: Int): Boolean = base.hasWindowFeature(featureId)
    override fun startSupportActionMode(callback: ActionMode.Callback): ActionMode? =
        base.startSupportActionMode(callback)
    override fun installViewFactory() = base.installViewFactory()
    /**
     * The wrapped delegate's result is returned as is. A null result leaves the view to the
     * inflater's default creation.
     */
    override fun createView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
        base.createView(parent, name, context, attrs)
    override fun setHandleNativeActionModesEnabled(enabled: Boolean) = base.setHandleNativeActionModesEnabled(enabled)
    override fun isHandleNativeActionModesEnabled(): Boolean = base.isHandleNativeActionModesEnabled
    override fun onSaveInstanceState(outState: Bundle?) = base.onSaveInstanceState(outState)
    override fun applyDayNight(): Boolean = base.applyDayNight()
    override fun setOnBackInvokedDispatcher(dispatcher: OnBackInvokedDispatcher?) = base.setOnBackInvokedDispatcher(dispatcher)
    override fun getContextForDelegate(): Context? = base.contextForDelegate
    override fun setLocalNightMode(mode: Int) = base.setLocalNightMode(mode)
    override fun getLocalNightMode(): Int = base.localNightMode
}
