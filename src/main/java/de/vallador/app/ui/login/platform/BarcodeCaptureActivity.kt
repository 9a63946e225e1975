/*
 * Shows a full-screen barcode scanner and reports the scan through a CaptureManager, which this
 * activity builds around the scanner view and feeds every lifecycle callback. onCreate must
 * inflate the layout and size the scan frame before creating the manager, because the manager is
 * bound to that view. If the camera permission is refused, the activity first sets a canceled
 * result that carries a missing-permission flag. It then shows a custom dialog that either closes
 * the scanner or opens the app's system settings page.
 */
package de.vallador.app.ui.login.platform

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Display
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.hardware.display.DisplayManagerCompat

import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.Size

import de.vallador.app.R

class BarcodeCaptureActivity : Activity() {
    private lateinit var capture: CaptureManager
    /**
     * Kept so that onPause can cancel the permission dialog; it stays null until a refusal shows
     * the dialog.
     */
    private var alertDialog: AlertDialog? = null
    private var barcodeScannerView: DecoratedBarcodeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first, since it calls setContentView; the close-button lookup below and the
        // CaptureManager both depend on the inflated layout.
        barcodeScannerView = initializeContent()
        // initialize the capture manager
        capture = CaptureManager(this, barcodeScannerView)
        // Reads scan options from the launching intent and restores any saved manager state before
        // decoding starts.
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.decode()
        // The !! throws if the inflated layout has no view with this id.
        val closeButton = findViewById<ImageView>(R.id.ic_close_button)!!
        closeButton.setOnClickListener { finish() }
    }

    protected fun initializeContent(): DecoratedBarcodeView {
        setContentView(com.google.zxing.client.android.R.layout.zxing_capture)
        val barcodeScannerView = findViewById<DecoratedBarcodeView>(com.google.zxing.client.android.R.id.zxing_barcode_scanner)!!
        // The frame is sized from the default display's metrics rather than the window's.
        val display = DisplayManagerCompat.getInstance(barcodeScannerView.context).getDisplay(Display.DEFAULT_DISPLAY)
        val displayContext = this.createDisplayContext(display!!)
        val displayMetrics = displayContext.resources.displayMetrics
        // The product is truncated toward zero, so a 1080 px wide display gives a frame 810 px
        // wide.
        val width = (displayMetrics.widthPixels * 0.75).toInt() // This will give 75 percent of the screen width
        // 300 dp converted with the system density; at density 2.625 this is 787 px.
        val height = getToPx(300)
        val framingRectSize = Size(width, height)
        barcodeScannerView.barcodeView.setFramingRectSize(framingRectSize)
        return barcodeScannerView
    }


    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
        // Cancels the dialog so it does not stay attached to a paused activity.
        if (alertDialog != null) alertDialog?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // Results for any other request code are ignored.
        if (requestCode == CaptureManager.getCameraPermissionReqCode()) {
            // Only a non-empty grant array whose first entry is granted reaches the manager; any
            // other result counts as a refusal.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) capture.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
            else {
                // Set before the dialog appears, so the activity returns this canceled result
                // whichever way it later finishes.
                setMissingCameraPermissionResult()
                val context = this
                val inflater = LayoutInflater.from(context)
                val dialogView = inflater.inflate(R.layout.custom_permission_layout,null)
                val titleTextView :TextView = dialogView.findViewById(R.id.dialog_title)!!
                val messageTextView: TextView = dialogView.findViewById(R.id.dialog_message)!!
                val dismissButton: TextView = dialogView.findViewById(R.id.button_dismiss)!!
                val confirmButton: Button = dialogView.findViewById(R.id.button_confirm)!!
                val paintButton = dismissButton.paint
                paintButton?.isUnderlineText = true
                val dialog = AlertDialog.Builder(context, R.style.TransparentBackgroundDialogTheme)
                    .setView(dialogView)
                    .create()

                dismissButton.setOnClickListener {
                    dialog.dismiss()
                }
                confirmButton.setOnClickListener {
                    dialog.dismiss()
                }
                // Set the title and message text
                titleTextView.setText(R.string.permission_dialog_camera_title)
                messageTextView.setText(R.string.android_camera_permission_message)
                // Set the button texts and actions
                dismissButton.setText(R.string.camera_permission_btn_secondary)
                // Closes the scanner, which returns the missing-permission result to the caller.
                dismissButton.setOnClickListener {
                    finish()
                }
                confirmButton.setText(R.string.android_lbl_appinfo)
                // Opens this package's app-details settings page, where the user can grant the
                // camera; the dialog stays on screen.
                confirmButton.setOnClickListener {
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts(
                            "package",
                            packageName,
                            null
                        )
                    )
                    startActivity(intent)
                }
                alertDialog = dialog
                dialog.show()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner view gets the key first; only keys it does not consume go to the default
        // handling.
        return barcodeScannerView?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
    }

    /**
     * The intent's action and extra let the caller tell a permission refusal apart from an
     * ordinary cancel.
     */
    private fun setMissingCameraPermissionResult() {
        val intent = Intent(INTENT_ACTION)
        intent.putExtra(INTENT_RESULT_CAMERA_PERMISSION, true)
        setResult(RESULT_CANCELED, intent)
    }

    /**
     * Truncates toward zero, so 300 px at density 3 gives 100 dp, and 301 px also gives 100.
     */
    fun getToDp(px: Int): Int {
        return (px / Resources.getSystem().displayMetrics.density).toInt()
    }

    fun getToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }
    companion object {
        private const val INTENT_ACTION = "com.google.zxing.client.android.SCAN"
        private const val INTENT_RESULT_CAMERA_PERMISSION = "MISSING_CAMERA_PERMISSION"
    }
}
