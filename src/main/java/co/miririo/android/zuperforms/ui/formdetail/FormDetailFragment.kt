/*
 * Shows one checklist as a paged form that the user fills in one question at a time. The form id
 * and title come from the arguments; the id starts a checklist fetch, and each question returned
 * becomes a form item builder. The builders go to a form adapter that drives a ViewPager2 the user
 * cannot swipe. Three LiveData results are observed: the checklist fetch, a photo upload and the
 * final submission. Their statuses drive snackbars, a blocking loader dialog and FormState changes
 * sent to the activity-scoped MainViewModel. Image questions use a camera flow: a permission
 * check, a capture intent, then an upload of the saved file that becomes that item's answer.
 */
package co.miririo.android.zuperforms.ui.formdetail

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.account.CompanyAccount
import co.miririo.android.zuperforms.checklist.model.CompanyChecklist
import co.miririo.android.zuperforms.checklist.model.ChecklistQuestion
import co.miririo.android.zuperforms.network.NetworkProvider
import co.miririo.android.zuperforms.data.local.Resource.Status
import co.miririo.android.zuperforms.api.response.BaseResponse
import co.miririo.android.zuperforms.form.adapter.FormAdapter
import co.miririo.android.zuperforms.form.builder.DropdownBuilder
import co.miririo.android.zuperforms.form.builder.FormItemBuilder
import co.miririo.android.zuperforms.form.builder.ImageBuilder
import co.miririo.android.zuperforms.form.builder.MultiPickerBuilder
import co.miririo.android.zuperforms.form.builder.NumberBuilder
import co.miririo.android.zuperforms.form.builder.SingleLineBuilder
import co.miririo.android.zuperforms.form.builder.SinglePickerBuilder
import co.miririo.android.zuperforms.callback.FormListener
import co.miririo.android.zuperforms.callback.ImageLoader
import co.miririo.android.zuperforms.ui.ImageViewerActivity
import co.miririo.android.zuperforms.ui.base.utils.bindView
import co.miririo.android.zuperforms.ui.main.MainViewModel
import co.miririo.android.zuperforms.ui.status.BaseFragment
import co.miririo.android.zuperforms.util.CameraIntentHelper
import co.miririo.android.zuperforms.util.FormState
import co.miririo.android.zuperforms.util.PermissionUtils
import co.miririo.android.zuperforms.util.ZoomOutPageTransformer
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * Implements View.OnClickListener only so the close icon's click is routed through onClick.
 */
class FormDetailFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to the activity, so FormState values set here reach observers outside this fragment;
     * formViewModel below is scoped to this fragment alone.
     */
    private val mainViewModel: MainViewModel by activityViewModels()
    private val formViewModel: FormViewModel by viewModels()

    /**
     * Rebuilt from scratch on each checklist result and handed to the adapter as the same list, so
     * page positions match question order.
     */
    private val formItems = ArrayList<FormItemBuilder<*>>()
    private var adapter: FormAdapter? = null
    private var checklist: CompanyChecklist? = null
    /**
     * Path of the file the camera will write to. It is kept from launchCaptureIntent until
     * onActivityResult, where it is uploaded.
     */
    private var captureFilePath: String? = null
    /**
     * Page position of the image question waiting for a photo. It is set in onPickImage and used
     * by the upload observer to start, stop or answer that item; it is -1 until an image is first
     * picked.
     */
    private var imageItemPosition: Int = -1

    /**
     * Built on first use, when a submission reports LOADING, and made non-cancelable so it stays
     * up while the request runs; every later submission status dismisses it if it is showing.
     */
    private val formSubmissionDialog by lazy {
        MaterialAlertDialogBuilder(context!!)
            .setView(R.layout.layout_form_submission_loader)
            .setCancelable(false)
            .create()
    }

    private val textFormName: TextView by bindView(R.id.text_form_name)
    private val imageClose: ImageView by bindView(R.id.image_close)
    private val layoutContent: ConstraintLayout by bindView(R.id.layout_content)
    private val textUserName: TextView by bindView(R.id.text_user_name)
    private val textProgress: TextView by bindView(R.id.text_progress)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    private val viewpager: ViewPager2 by bindView(R.id.viewpager)

    override fun getLayoutId(): Int {
        return R.layout.fragment_form_detail
    }

    /**
     * The observers are registered before the fetch starts. With no FORM_UID argument nothing is
     * fetched, and only the title from the arguments is shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFormTitle()
        setupCloseButton()
        observeViewModels()
        arguments?.getString("FORM_UID", null)
            ?.let { formViewModel.fetchChecklist(it) }
    }

    /**
     * Shows the title passed in the arguments at once; updateHeader later replaces it with the
     * checklist's own name. A null title leaves the layout's text unchanged.
     */
    private fun setFormTitle() {
        val title = arguments?.getString("FORM_TITLE", null)
        title?.let { textFormName.text = title }
    }

    private fun setupCloseButton() {
        imageClose.setOnClickListener(this)
    }

    private fun observeViewModels() {
        formViewModel.checklistResult.observe(viewLifecycleOwner, Observer {
            // Handles a rejected session by clearing it and returning to Idle. The result still
            // falls through to handleState below.
            if (it.status == Status.AUTHENTICATION_FAILED) {
                NetworkProvider.storage.clearAll()
                Toast.makeText(
                    context,
                    R.string.zf_session_expired,
                    Toast.LENGTH_SHORT
                ).show()
                mainViewModel.setItem(FormState.Idle)
            }
            // Only the first checklist in the response is used. An empty list sets checklist to
            // null, so updateHeader and buildFormItems then find no questions.
            handleState(it, layoutContent) { checklistResponse: BaseResponse<List<CompanyChecklist>> ->
                checklistResponse.data?.let { checklists: List<CompanyChecklist> ->
                    checklist = checklists.firstOrNull()
                    updateHeader()
                    buildFormItems()
                }
            }
        })
        // Every upload status refers to the item at imageItemPosition: LOADING starts its item
        // view, SUCCESS sets the returned attachment path as its answer, and the error statuses
        // stop its item view and show a snackbar. A SUCCESS without an attachment path changes
        // nothing.
        formViewModel.uploadResult.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.LOADING -> adapter?.startItemView(imageItemPosition)
                Status.SUCCESS -> {
                    it.data?.attachmentPath?.apply {
                        adapter?.setAnswer(imageItemPosition, this)
                    }
                }
                Status.OFFLINE_ERROR -> {
                    fragmentView.let { view ->
                        Snackbar.make(
                            view,
                            view.resources.getString(R.string.zf_no_internet_connection),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                    adapter?.stopItemView(imageItemPosition)
                }
                Status.ERROR -> {
                    fragmentView.let { view ->
                        Snackbar.make(
                            view,
                            view.resources.getString(R.string.zf_something_went_wrong),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                    adapter?.stopItemView(imageItemPosition)
                }
                // A rejected session during upload clears stored data and returns the activity to
                // Idle, the same as for the checklist fetch.
                Status.AUTHENTICATION_FAILED -> {
                    NetworkProvider.storage.clearAll()
                    Toast.makeText(
                        context,
                        R.string.zf_session_expired,
                        Toast.LENGTH_SHORT
                    ).show()
                    mainViewModel.setItem(FormState.Idle)
                }
                else -> {

                }
            }
        })

        // Every outcome after LOADING first dismisses the loader, since the user cannot close it.
        // SUCCESS passes its data to FormSubmissionSuccess, so the data must be non-null there.
        formViewModel.submitResult.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.LOADING -> formSubmissionDialog.show()
                Status.SUCCESS -> {
                    if (formSubmissionDialog.isShowing) {
                        formSubmissionDialog.dismiss()
                    }
                    mainViewModel.setItem(FormState.FormSubmissionSuccess(it.data!!))
                }
                Status.OFFLINE_ERROR -> {
                    if (formSubmissionDialog.isShowing) {
                        formSubmissionDialog.dismiss()
                    }
                    fragmentView.let { view ->
                        Snackbar.make(
                            view,
                            view.resources.getString(R.string.zf_no_internet_connection),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
                Status.ERROR -> {
                    if (formSubmissionDialog.isShowing) {
                        formSubmissionDialog.dismiss()
                    }
                    fragmentView.let { view ->
                        Snackbar.make(
                            view,
                            view.resources.getString(R.string.zf_something_went_wrong),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
                // The loader is dismissed before the session is cleared and the state is set to
                // Idle, so the dialog does not outlive the form.
                Status.AUTHENTICATION_FAILED -> {
                    if (formSubmissionDialog.isShowing) {
                        formSubmissionDialog.dismiss()
                    }
                    NetworkProvider.storage.clearAll()
                    Toast.makeText(
                        context,
                        R.string.zf_session_expired,
                        Toast.LENGTH_SHORT
                    ).show()
                    mainViewModel.setItem(FormState.Idle)
                }
                else -> {

                }
            }
        })
    }

    /**
     * Greets the user by the first name parsed from the company account JSON kept in storage. The
     * progress widgets are shown, starting at 0, only when there are two or more questions. With
     * one question they are hidden; with none, or no checklist, they stay as they were.
     */
    private fun updateHeader() {
        textFormName.text = checklist?.checklistName
        textUserName.text = resources.getString(
            R.string.zf_hi_user,
            NetworkProvider.gson
                .fromJson(NetworkProvider.storage.companyAccount, CompanyAccount::class.java).firstName
        )
        checklist?.checklistQuestions?.let { fields ->
            if (fields.isNotEmpty()) {
                if (fields.size > 1) {
                    progressBar.max = fields.size
                    progressBar.progress = 0
                    textProgress.text = getString(R.string.zf_0_progress)
                    textProgress.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                } else {
                    progressBar.visibility = View.GONE
                    textProgress.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The text tier follows the percent, while the bar gets the raw position because its max is
     * the question count. With 5 questions: position 2 gives 40 (first tier), position 3 gives 60
     * (second tier), and position 4 is the last page, giving 100 and a full bar. With 10
     * questions, position 8 gives 80, which uses the third tier.
     */
    private fun updateProgress(position: Int) {
        Timber.d("Progress: $position")
        val progress = computeProgressPercent(position)
        when {
            progress <= 49 -> {
                textProgress.text = getString(R.string.zf_progress_upto_49, progress)
                progressBar.progress = position
            }
            progress <= 75 -> {
                textProgress.text = getString(R.string.zf_progress_upto_75, progress)
                progressBar.progress = position
            }
            progress <= 99 -> {
                textProgress.text = getString(R.string.zf_progress_upto_100, progress)
                progressBar.progress = position
            }
            progress == 100 -> {
                textProgress.text = getString(R.string.zf_progress_100, progress)
                progressBar.progress = progressBar.max
            }
        }
    }

    /**
     * Maps each question's fieldType to a builder: NUMBER, RADIO, CHECKBOX, DROPDOWN and IMAGE
     * each have their own, and any other type, including null, falls back to single-line text.
     * RADIO, CHECKBOX and IMAGE items get no withRequired call, so isMandatory is applied only to
     * the other types. Null options become an empty list.
     */
    private fun buildFormItems() {
        formItems.clear()
        checklist?.checklistQuestions?.forEach { field: ChecklistQuestion ->
            when (field.fieldType) {
                "NUMBER" -> {
                    NumberBuilder
                        .create()
                        .withQuestion(field.fieldName)
                        .withRequired(field.isMandatory)
                        .withDescription("Please provide an answer")
                        .also { formItems.add(it) }
                }
                "RADIO" -> {
                    SinglePickerBuilder
                        .create()
                        .withQuestion(field.fieldName)
                        .withDescription("Please select a value")
                        .withOptions(field.fieldOptions ?: emptyList())
                        .also { formItems.add(it) }
                }

                "CHECKBOX" -> {
                    MultiPickerBuilder
                        .create()
                        .withQuestion(field.fieldName)
                        .withDescription("Please select a value")
                        .withOptions(field.fieldOptions ?: emptyList())
                        .also { formItems.add(it) }
                }

                "DROPDOWN" -> {
                    DropdownBuilder
                        .create()
                        .withQuestion(field.fieldName)
                        .withRequired(field.isMandatory)
                        .withOptions(field.fieldOptions ?: emptyList())
                        .withDescription("Please select an answer")
                        .also { formItems.add(it) }
                }

                "IMAGE" -> {
                    ImageBuilder
                        .create()
                        .withQuestion(field.fieldName)
                        .also { formItems.add(it) }

                }
                else -> {
                    SingleLineBuilder
                        .create()
                        .withQuestion(field.fieldName)
                        .withRequired(field.isMandatory)
                        .withDescription("Please provide an answer")
                        .also { formItems.add(it) }
                }
            }
        }
        // Keeps one page on each side laid out, so moving to the next or previous question has its
        // view ready.
        viewpager.offscreenPageLimit = 1
        viewpager.setPageTransformer(ZoomOutPageTransformer())
        // The adapter gets the same formItems list and the pager itself, and reports navigation,
        // image, validation and submit events through the listener below.
        adapter = FormAdapter(
            context!!,
            formItems,
            viewpager,
            pagerMode = 0,
            navigationEnabled = true,
            actionListener = object : FormListener {
                override fun onFileSelected(
                    position: Int,
                    formItem: FormItemBuilder<*>,
                    filePath: String
                ) {
                    super.onFileSelected(position, formItem, filePath)
                    startActivity(
                        ImageViewerActivity.createIntent(
                            context!!,
                            filePath
                        )
                    )
                }

                // Progress follows the destination page in both directions, so going back lowers
                // the bar again.
                override fun onPrevious(from: Int, to: Int, answer: String?) {
                    super.onPrevious(from, to, answer)
                    updateProgress(to)
                }

                override fun onNext(from: Int, to: Int, answer: String?) {
                    super.onNext(from, to, answer)
                    updateProgress(to)
                }

                // Records the page before launching the camera, since the capture result and the
                // upload arrive later and must know which item the photo belongs to.
                override fun onPickImage(position: Int, formItem: FormItemBuilder<*>) {
                    super.onPickImage(position, formItem)
                    imageItemPosition = position
                    launchCaptureIntent()
                }

                // Raised when the user tries to move on from a question that still needs an
                // answer.
                override fun onAnswerRequired(position: Int, formItem: FormItemBuilder<*>) {
                    super.onAnswerRequired(position, formItem)
                    fragmentView.let { view ->
                        Snackbar.make(
                            view,
                            view.resources.getString(R.string.zf_please_provide_answer_to_proceed),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onItemRemoved(position: Int, formItem: FormItemBuilder<*>) {
                    super.onItemRemoved(position, formItem)
                }

                // Asks for confirmation first; only YES submits the adapter's item list together
                // with the current checklist, which must be non-null by then. CANCEL only closes
                // the dialog, leaving the answers in place.
                override fun onSubmit(
                    position: Int,
                    answer: String?,
                    formItems: List<FormItemBuilder<*>>
                ) {
                    super.onSubmit(position, answer, formItems)
                    MaterialAlertDialogBuilder(context!!)
                        .setTitle("Submit response")
                        .setMessage("Are you sure want to submit this response?")
                        .setPositiveButton("YES") { _: DialogInterface, _: Int ->
                            formViewModel.submitForm(
                                formItems,
                                checklist!!
                            )
                        }
                        .setNegativeButton("CANCEL") { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                        .show()
                }
            }
        )
        // Loads images with Glide bound to this fragment's lifecycle, showing the placeholder
        // until each image arrives.
        adapter?.imageLoader =
            object : ImageLoader {
                override fun load(
                    url: String,
                    formItem: FormItemBuilder<*>,
                    imageView: ImageView
                ) {
                    Glide.with(this@FormDetailFragment)
                        .load(url)
                        .placeholder(R.drawable.image_placeholder)
                        .into(imageView)
                }
            }
        // With swiping off, pages change only through the adapter's navigation, which calls onNext
        // and onPrevious and so keeps the progress display in step.
        viewpager.setUserInputEnabled(false)
        viewpager.adapter = adapter
    }

    /**
     * Returns the share of questions before the position as a rounded percent, and forces the last
     * position to 100 because position divided by size never reaches it. For example, with 3
     * questions: 0 gives 0, 1 gives 33 (33.3 rounded) and 2 gives 100. A missing checklist or
     * question list gives 0.
     */
    private fun computeProgressPercent(position: Int): Int {
        Timber.d("Scroll to : $position")
        return checklist?.checklistQuestions?.let {
            if (position + 1 == it.size) {
                100
            } else {
                (position.toDouble().div(it.size).times(100.0)).roundToInt()
            }
        } ?: 0
    }

    /**
     * With both permissions held, the helper returns a triple whose second value is the file path
     * and third the intent. The path is stored before launch so onActivityResult can upload it,
     * and if no app can handle the intent nothing starts. Without the permissions both are
     * requested, and onRequestPermissionsResult calls back here once they are granted.
     */
    private fun launchCaptureIntent() {
        if (PermissionUtils.hasPermissions(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            CameraIntentHelper
                .createCaptureIntent(context!!)
                .also { trio ->
                    val intent = trio.third
                    captureFilePath = trio.second
                    if (intent.resolveActivity(requireActivity().packageManager) != null) {
                        // 911 is the request code of the camera capture
                        startActivityForResult(intent, 911)
                    }
                }
        } else {
            val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            // 501 is the request code of the storage and camera permissions
            PermissionUtils.requestPermissions(
                this,
                permissions,
                501
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_close -> requireActivity().onBackPressed()
        }
    }

    /**
     * Only a successful result for the capture request uploads the stored path; a cancelled
     * capture leaves the item unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK
            && requestCode == 911
        ) {
            captureFilePath?.apply {
                formViewModel.uploadPhoto(this)
            }
        }
    }

    /**
     * Grants are read by index in the order requested in launchCaptureIntent, storage first and
     * camera second. When both are granted, capture is launched again. Otherwise a dialog offering
     * the app settings appears when either permission reports a rationale, and a snackbar is shown
     * on every denial.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            501 -> run {
                // An interrupted request arrives with empty arrays: nothing was answered.
                if (grantResults.isEmpty()) return
                val writePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val cameraPermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED

                if (writePermissionGranted && cameraPermissionGranted && imageItemPosition >= -1) {
                    launchCaptureIntent()
                } else {
                    val storagePermission = permissions[0]
                    val cameraPermission = permissions[1]
                    val showStorageRationale =
                        PermissionUtils.shouldShowRationale(requireActivity(), storagePermission)
                    val showCameraRationale =
                        PermissionUtils.shouldShowRationale(requireActivity(), cameraPermission)
                    if (showStorageRationale || showCameraRationale) {
                        MaterialAlertDialogBuilder(context!!)
                            .setTitle(R.string.zf_permission_denied)
                            .setMessage(R.string.zf_permission_denied_message)
                            .setPositiveButton(R.string.zf_ok) { dialog, _ ->
                                dialog.dismiss()
                                openAppSettings()
                            }
                            .setNegativeButton(R.string.zf_cancel) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .show()
                    }
                    fragmentView.let { view ->
                        Snackbar.make(
                            view,
                            view.resources.getString(R.string.zf_camera_storage_permission_error),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
                // Ends handling here, so only request code 501 is acted on; other codes fall
                // through with no effect.
                return
            }
        }
    }

    /**
     * Opens the system details screen for this app, built from its package name, where permissions
     * can be granted by hand.
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data =
            Uri.fromParts(
                "package",
                context!!.applicationContext.packageName,
                null
            )
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The argument keys must match those read in onViewCreated and setFormTitle. A null title
         * is stored as is, and setFormTitle then skips it.
         */
        fun newInstance(formUid: String, formTitle: String?): FormDetailFragment {
            return FormDetailFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString("FORM_UID", formUid)
                        putString("FORM_TITLE", formTitle)
                    }
                }
        }
    }
}
