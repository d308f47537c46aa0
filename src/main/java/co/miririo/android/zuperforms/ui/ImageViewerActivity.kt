/*
 * A full-screen viewer that Glide fills from the path carried in its Intent. createIntent builds
 * that Intent with the same EXTRA_FILE_PATH key that onCreate reads back.
 */
package co.miririo.android.zuperforms.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.ui.base.utils.bindView
import com.bumptech.glide.Glide

/**
 * Shows one photo full screen; the path may be a URL or a local file.
 */
class ImageViewerActivity : AppCompatActivity() {

    private val imageViewer by bindView<ImageView>(R.id.image_viewer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        // Runs after setContentView, because imageViewer is looked up in the layout that call
        // inflates.
        Glide.with(this).load(intent.getStringExtra(EXTRA_FILE_PATH)).into(imageViewer)
    }

    companion object {
        const val EXTRA_FILE_PATH = "file_path"

        fun createIntent(context: Context, filePath: String): Intent {
            return Intent(context, ImageViewerActivity::class.java).putExtra(EXTRA_FILE_PATH, filePath)
        }
    }
}
