/*
 * Exercises the photo question on page 5 of the site inspection: the permission request, the
 * camera round trip, the upload, viewing and deleting. PhotoPage opens that page and plays the
 * other side of each exchange. It answers the permission request, reads the capture Intent, writes
 * a JPEG where that Intent points and returns RESULT_OK. The tests then check what the page shows
 * and which answer FormAdapter holds.
 */
package co.miririo.android.zuperforms

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import co.miririo.android.zuperforms.TestHost.openForm
import co.miririo.android.zuperforms.TestHost.page
import co.miririo.android.zuperforms.TestHost.settle
import co.miririo.android.zuperforms.TestHost.signIn
import co.miririo.android.zuperforms.TestHost.snackbarText
import co.miririo.android.zuperforms.TestHost.waitUntil
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import co.miririo.android.zuperforms.stubs.FormsApiStub
import co.miririo.android.zuperforms.ui.ImageViewerActivity
import co.miririo.android.zuperforms.ui.main.ZuperFormMainActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The two permissions the picker must request together. tapPickerAndAnswer compares them as sets,
 * so their order does not matter.
 */
private val PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

/** The photo question of the stand-in's site inspection, with a camera app that Android resolves. */
abstract class PhotoPage {

    lateinit var stub: FormsApiStub
    lateinit var activity: ZuperFormMainActivity
    val adapter get() = activity.findViewById<ViewPager2>(R.id.viewpager).adapter as FormAdapter
    val application get() = RuntimeEnvironment.getApplication()

    @Before
    fun openThePhotoPage() {
        stub = TestHost.setUp()
        // Without an activity for ACTION_IMAGE_CAPTURE, the capture Intent would resolve to
        // nothing. This component gives it a target.
        val camera = ComponentName("org.example.camera", "org.example.camera.Capture")
        shadowOf(application.packageManager).apply {
            addActivityIfNotPresent(camera)
            addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
        activity = TestHost.launch()
        activity.signIn()
        activity.openForm(0)
        // Jumps straight to the photo page, index 5, without smooth scrolling.
        activity.findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(5, false)
        settle()
    }

    fun view(id: Int): View = activity.page(5).findViewById(id)

    /** Taps the picker and answers the permission request as the user would. */
    fun tapPickerAndAnswer(grant: Int) {
        view(R.id.button_pick_image2).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(PERMISSIONS.toSet(), request.requestedPermissions.toSet())
        // The grant is recorded on the application before the callback, so the application's
        // permission state matches the result delivered next.
        if (grant == PackageManager.PERMISSION_GRANTED) shadowOf(application).grantPermissions(*PERMISSIONS)
        // One result per requested permission, and both are the same.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(grant, grant))
        settle()
    }

    /** The newest capture intent started for a result, if any. */
    fun captureRequest() = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .lastOrNull { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }

    /** The camera app: writes a JPEG where the capture intent asked, then answers OK. */
    fun takePhoto(): File {
        val capture = captureRequest()!!
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("co.miririo.android.zuperforms.fileprovider", output.authority)
        // The Uri's path, taken under filesDir, is the file the capture Intent names. A 40x30 RGB
        // JPEG is written there before the OK result is delivered.
        val photo = File(application.filesDir, output.path!!)
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        return photo
    }
}

@RunWith(RobolectricTestRunner::class)
class PhotoQuestionTest : PhotoPage() {

    @Test
    fun capturedPhotoIsUploadedAndBecomesTheAnswer() {
        tapPickerAndAnswer(PackageManager.PERMISSION_GRANTED)
        val cancelled = captureRequest()!!
        // A cancelled capture must upload nothing and leave the picker visible.
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        settle()
        assertTrue(stub.files.isEmpty())
        assertTrue(view(R.id.button_pick_image2).isShown)

        view(R.id.button_pick_image2).performClick()
        val photo = takePhoto()
        // The uploading text shows while the file is being sent. waitUntil then holds until an
        // answer is stored.
        assertTrue(view(R.id.text_uploading).isShown)
        waitUntil { adapter.formItems[5].getAnswer() != null }
        settle()

        val name = stub.files.keys.single()
        // The port is read back from the answer itself, so only the host, the path and the stored
        // file name are compared.
        assertEquals("http://localhost:${Uri.parse(adapter.formItems[5].getAnswer()).port}/files/$name", adapter.formItems[5].getAnswer())
        // The local capture file is gone once the upload succeeds.
        assertFalse(photo.exists())
        assertTrue(view(R.id.image).isShown)
        assertFalse(view(R.id.button_pick_image2).isShown)

        // Tapping the thumbnail opens ImageViewerActivity with the answer as EXTRA_FILE_PATH. That
        // activity is then built to check that its image view shows.
        view(R.id.image).performClick()
        val viewer = shadowOf(application).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(adapter.formItems[5].getAnswer(), viewer.getStringExtra(ImageViewerActivity.EXTRA_FILE_PATH))
        val shown = Robolectric.buildActivity(ImageViewerActivity::class.java, viewer).setup().get()
        assertTrue(shown.findViewById<View>(R.id.image_viewer).isShown)

        // Delete clears the answer and brings the picker back.
        view(R.id.button_delete).performClick()
        assertNull(adapter.formItems[5].getAnswer())
        assertTrue(view(R.id.button_pick_image2).isShown)
    }

    @Test
    fun anInterruptedPermissionRequestStartsNoCapture() {
        view(R.id.button_pick_image2).performClick()
        // Empty permission and result arrays, which Android delivers when a request is
        // interrupted, must start no capture and show no snackbar.
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, emptyArray(), IntArray(0))
        settle()

        assertNull(captureRequest())
        assertNull(activity.snackbarText())
        assertTrue(view(R.id.button_pick_image2).isShown)
    }

    @Test
    fun deniedPermissionsShowTheSnackbarAndTheRationaleOpensSettings() {
        // The rationale flag for CAMERA leads the denial to a dialog whose positive button opens
        // the app's settings.
        shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)

        tapPickerAndAnswer(PackageManager.PERMISSION_DENIED)

        assertNull(captureRequest())
        assertEquals(activity.getString(R.string.zf_camera_storage_permission_error), activity.snackbarText())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestHost.idle()
        val settings = generateSequence { shadowOf(activity).nextStartedActivity }
            .single { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        // The settings Intent names this package through a package: Uri.
        assertEquals("package:co.miririo.android.zuperforms", settings.dataString)
    }
}

/** Its own class, so a JVM of its own: the stand-in stays stopped. */
@RunWith(RobolectricTestRunner::class)
class PhotoUploadFailureTest : PhotoPage() {

    @Test
    fun failedUploadShowsTheSnackbarAndThePickerAgain() {
        tapPickerAndAnswer(PackageManager.PERMISSION_GRANTED)
        // Stopped after the grant but before the photo is taken, so only the upload fails.
        stub.stop()

        takePhoto()
        waitUntil { activity.snackbarText() == activity.getString(R.string.zf_something_went_wrong) }

        // After the failure the picker returns and no answer is kept.
        assertTrue(view(R.id.button_pick_image2).isShown)
        assertNull(adapter.formItems[5].getAnswer())
    }
}
