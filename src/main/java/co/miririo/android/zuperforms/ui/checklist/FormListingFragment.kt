/*
 * Shows the company logo and name, a pull-to-refresh list of checklists and a powered-by link, and
 * posts a FormDetail state to the activity-scoped MainViewModel when a checklist is tapped.
 * onViewCreated sets up the views, subscribes a ChecklistObserver to the fragment-scoped
 * ChecklistViewModel and starts a load. Each result stops the refresh spinner and handles an
 * expired session, then goes through BaseFragment's handleState. On success, the handleState block
 * copies the data into the shared forms list and replays the layout animation.
 */
package co.miririo.android.zuperforms.ui.checklist

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.ZuperForm
import co.miririo.android.zuperforms.api.response.BaseResponse
import co.miririo.android.zuperforms.checklist.model.CompanyChecklist
import co.miririo.android.zuperforms.data.local.Resource
import co.miririo.android.zuperforms.network.NetworkProvider
import co.miririo.android.zuperforms.ui.base.utils.bindView
import co.miririo.android.zuperforms.ui.main.MainViewModel
import co.miririo.android.zuperforms.ui.status.BaseFragment
import co.miririo.android.zuperforms.util.CameraIntentHelper
import co.miririo.android.zuperforms.util.FormState
import com.bumptech.glide.Glide

class FormListingFragment : BaseFragment() {

    /**
     * This ViewModel is shared with the host activity, and setItem on it publishes the FormState
     * chosen here: FormDetail on a tap, or Idle after an auth failure.
     */
    private val mainViewModel: MainViewModel by activityViewModels()


    /**
     * Scoped to this fragment, unlike mainViewModel.
     */
    private val listingViewModel: ChecklistViewModel by viewModels()
    override fun getLayoutId() = R.layout.fragment_form_listing

    /**
     * The adapter receives this same list instance, so the observer changes it in place before
     * notifying. Assigning a new list would leave the adapter showing the old one.
     */
    private val forms = ArrayList<CompanyChecklist>()
    /**
     * Assigned in setUpViews, which onViewCreated calls before observeForms, so the observer can
     * use it.
     */
    private lateinit var formListAdapter: FormListAdapter

    //region event handlers
    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.swipe_refresh_layout)
    /**
     * These delegates find their views in fragment.view on first read and drop them when the view
     * is destroyed. Reading one while no view exists throws, because of view!!.
     */
    private val imageCompanyLogo: ImageView by bindView(R.id.image_company_logo)
    private val textCompanyName: TextView by bindView(R.id.text_company_name)
    private val recyclerForm: RecyclerView by bindView(R.id.recycler_form)
    private val layoutPoweredBy: LinearLayout by bindView(R.id.layout_powered_by)

    /**
     * This needs the view to exist because it reads the bound views. It builds a new adapter on
     * each view creation, over the same forms list.
     */
    private fun setUpViews() {
        //Adding our company logo here
        Glide.with(this).load(ZuperForm.config.companyLogoUrl)
            .into(imageCompanyLogo)
        //Adding company name here
        textCompanyName.text = ZuperForm.config.companyName

        // Initialising the form list adapter
        formListAdapter =
            FormListAdapter(forms, object : FormListAdapter.OnFormClickListener {
                override fun onFormClicked(
                    checklist: CompanyChecklist,
                    position: Int
                ) {
                    mainViewModel.setItem(
                        FormState.FormDetail(
                            checklist.companyChecklistUid,
                            checklist.checklistName
                        )
                    )
                }
            })
        recyclerForm.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerForm.adapter = formListAdapter
        //initializing our status views
        enableRetryClicks()

        layoutPoweredBy.setOnClickListener {
            // context!! requires the fragment to be attached. The intent is started only if some
            // activity resolves it, so with no handler the tap does nothing.
            val intent = CameraIntentHelper.createWebsiteIntent(context!!)
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            }
        }

    }

    /**
     * observeForms registers this against viewLifecycleOwner, so it only receives results while
     * the view exists and the bound views it touches can be read.
     */
    private class ChecklistObserver(private val fragment: FormListingFragment) :
        Observer<Resource<BaseResponse<List<CompanyChecklist>>>> {
        override fun onChanged(it: Resource<BaseResponse<List<CompanyChecklist>>>) {
            // Set to false on every result, whether it succeeded or failed, so a pull-to-refresh
            // spinner does not stay on.
            fragment.swipeRefreshLayout.isRefreshing = false
            // On auth failure, stored auth is cleared and the shared state is reset to Idle.
            // handleState still runs afterwards.
            if (it.status == Resource.Status.AUTHENTICATION_FAILED) {
                NetworkProvider.storage.clearAll()
                //here the auth had failed
                Toast.makeText(fragment.context, R.string.zf_session_expired, Toast.LENGTH_SHORT)
                    .show()
                fragment.mainViewModel.setItem(FormState.Idle)
            }
            fragment.handleState(
                it,
                fragment.recyclerForm,
                emptyDrawable = R.drawable.placeholder_empty_form
            ) {
                // Clearing and then calling addAll replaces the contents in place. If data is
                // null, the list ends up empty.
                fragment.forms.clear()
                it.data?.let { data -> fragment.forms.addAll(data) }
                //runs a layout animation from the bottom
                val controller = AnimationUtils.loadLayoutAnimation(
                    fragment.context,
                    R.anim.layout_animation_from_bottom
                )
                fragment.recyclerForm.layoutAnimation = controller
                // The animation controller is set before notifyDataSetChanged, and
                // scheduleLayoutAnimation then plays it on the next layout of the rebound rows.
                fragment.formListAdapter.notifyDataSetChanged()
                fragment.recyclerForm.scheduleLayoutAnimation()
            }
        }
    }
    //endregion

    //region lifecycle
    private fun observeForms() {
        listingViewModel.getChecklist().observe(viewLifecycleOwner, ChecklistObserver(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        observeForms()
        // Loads happen on view creation, pull-to-refresh, resume and onRetry. Every result goes
        // through ChecklistObserver.
        listingViewModel.loadChecklist()
        swipeRefreshLayout.setOnRefreshListener {
            listingViewModel.loadChecklist()
        }
    }

    override fun reloadOnResume() {
        super.reloadOnResume()
        listingViewModel.loadChecklist()

    }

    override fun onRetry() {
        listingViewModel.loadChecklist()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion
}
