/*
 * Runs a two-step email login screen: it first requests a one-time code for the entered email,
 * then verifies the email and code together and stores the session data that comes back. The login
 * button's action depends on otpSent, which only a successful send sets true and the resend link
 * sets back to false. Two LiveData streams from the fragment-scoped view model drive the UI, the
 * send status through the nested observer class and the verify result through an anonymous
 * observer. Each stream toggles which fields are enabled and swaps the progress bar with the
 * button. After a code is sent, a countdown timer keeps the email locked and the resend link
 * hidden until it finishes, and a successful verification cancels that timer and pushes
 * FormState.Loading to the activity-scoped view model.
 */
package co.miririo.android.zuperforms.ui.errorstatus

import android.animation.LayoutTransition
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import co.miririo.android.zuperforms.R
import co.miririo.android.zuperforms.ZuperForm
import co.miririo.android.zuperforms.account.OtpVerificationResponse
import co.miririo.android.zuperforms.api.response.BaseResponse
import co.miririo.android.zuperforms.data.local.Resource
import co.miririo.android.zuperforms.data.local.Resource.Status
import co.miririo.android.zuperforms.network.NetworkProvider
import co.miririo.android.zuperforms.ui.base.utils.bindView
import co.miririo.android.zuperforms.ui.main.MainViewModel
import co.miririo.android.zuperforms.ui.status.BaseFragment
import co.miririo.android.zuperforms.util.CameraIntentHelper
import co.miririo.android.zuperforms.util.FormState
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar

class LoginFragment : BaseFragment() {

	override fun getLayoutId() = R.layout.fragment_login

	/**
	 * Activity-scoped, so the state set after a successful login is shared with the host activity
	 * and any other fragment using the same view model.
	 */
	private val mainViewModel: MainViewModel by activityViewModels()
	private val otpViewModel: OtpViewModel by viewModels()
	private val glideRequestManager: RequestManager by lazy { Glide.with(this) }
	/**
	 * Assigned only in OtpStateObserver's SUCCESS branch, so reading it before a code has been
	 * sent throws; onDetach checks isInitialized for that reason.
	 */
	lateinit var resendOtpTimer: CountDownTimer

	private val materialCardView by bindView<MaterialCardView>(R.id.materialCardView)
	private val imageCompanyLogo by bindView<ImageView>(R.id.image_company_logo)
	private val textCompanyName by bindView<TextView>(R.id.text_company_name)
	private val buttonLogin by bindView<MaterialButton>(R.id.button_login)
	private val editEmail by bindView<EditText>(R.id.edit_email)
	private val editOtp by bindView<EditText>(R.id.edit_otp)
	private val textResendOtp by bindView<TextView>(R.id.text_resend_otp)
	private val layoutPoweredBy by bindView<LinearLayout>(R.id.layout_powered_by)

	private val progressHorizontal by bindView<ProgressBar>(R.id.progress_horizontal)

	private val layoutOtp by bindView<LinearLayout>(R.id.layout_otp)

	/**
	 * While false, the login button requests a code; while true, it verifies one.
	 */
	private var otpSent = false

	private fun populateCompanyInfo() {
		// Animates size changes inside the card, such as layoutOtp appearing after a code is sent.
		materialCardView.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
		glideRequestManager
			.load(ZuperForm.config.companyLogoUrl)
			.into(imageCompanyLogo)

		textCompanyName.text = ZuperForm.config.companyName
	}

	private fun setupClickListeners() {

		buttonLogin.setOnClickListener {
			if (!otpSent) {
				// Only emptiness is tested, so an email made only of spaces is still sent.
				if (editEmail.text.toString().isNotEmpty()){
					otpViewModel.sendOtp(editEmail.text.toString())
				} else {
					Toast.makeText(context, "Email is blank!", Toast.LENGTH_SHORT).show()
				}
			} else {
				// The email is checked again because the timer's onFinish re-enables the field, so
				// it can be cleared while otpSent stays true.
				if (editEmail.text.toString().isNotEmpty()){
					if (editOtp.text.toString().isNotEmpty()){
						otpViewModel.verifyOtp(editEmail.text.toString(),editOtp.text.toString())
					} else {
						Toast.makeText(context, "OTP is blank!", Toast.LENGTH_SHORT).show()
					}
				} else {
					Toast.makeText(context, "Email is blank!", Toast.LENGTH_SHORT).show()
				}
			}
		}

		textResendOtp.setOnClickListener {
			// Reset before the empty check, so even with a blank email the next login tap requests
			// a new code instead of verifying.
			otpSent = false
			if (editEmail.text.toString().isNotEmpty()){
				// The link comes back only through a later timer's onFinish, which runs after
				// another send succeeds.
				textResendOtp.visibility = View.GONE
				otpViewModel.sendOtp(editEmail.text.toString())
			} else {
				Toast.makeText(context, "Email is blank!", Toast.LENGTH_SHORT).show()
			}
		}

		layoutPoweredBy.setOnClickListener {
			val intent = CameraIntentHelper.createWebsiteIntent(context!!)
			// Skips the launch when no installed app can handle the intent, since startActivity
			// would otherwise throw ActivityNotFoundException.
			if (intent.resolveActivity(requireActivity().packageManager) != null) {
				startActivity(intent)
			}
		}
	}

	private fun observeViewModels() {
		// The fragment itself is the lifecycle owner, so updates arrive only while the fragment is
		// at least started.
		otpViewModel.getEmailStatus().observe(this, OtpStateObserver(this))
		otpViewModel.getVerifyResult().observe(this, object : Observer<Resource<OtpVerificationResponse>> {
			override fun onChanged(resource: Resource<OtpVerificationResponse>) {
				when (resource.status) {

					// LOADING marks a request in flight. Inputs lock and the progress bar replaces the
					// button until SUCCESS, ERROR or OFFLINE_ERROR restores them.
					Status.LOADING -> {
						editEmail.isEnabled = false
						editOtp.isEnabled = false
						textResendOtp.isEnabled = false
						progressHorizontal.visibility = View.VISIBLE
						buttonLogin.visibility = View.GONE
					}

					Status.SUCCESS -> {
						// This relies on the timer set in OtpStateObserver's SUCCESS branch.
						// Verification is only reachable after that branch sets otpSent.
						// Cancelling keeps onFinish from re-enabling the email field after login
						// succeeds.
						resendOtpTimer.cancel()
						// Serialized with the shared Gson instance; if data or companyAccount is
						// null, nothing is written and the stored value stays as it was.
						resource.data?.companyAccount?.let {
							NetworkProvider.storage.companyAccount = NetworkProvider.gson.toJson(it)
						}
						// Stored before setItem, so the token is already saved when
						// FormState.Loading is pushed; a null data object writes null.
						NetworkProvider.storage.accessToken = resource.data?.authToken
						mainViewModel.setItem(FormState.Loading)
					}

					// Undoes everything the LOADING branch locked, including the OTP field and the
					// resend link.
					Status.OFFLINE_ERROR -> {

						editEmail.isEnabled = true
						editOtp.isEnabled = true
						textResendOtp.isEnabled = true
						progressHorizontal.visibility = View.GONE
						buttonLogin.visibility = View.VISIBLE

						Snackbar.make(
							fragmentView,
							"No Internet Connection!",
							Snackbar.LENGTH_LONG
						).show()
					}

					Status.ERROR -> {

						editEmail.isEnabled = true
						editOtp.isEnabled = true
						textResendOtp.isEnabled = true
						progressHorizontal.visibility = View.GONE
						buttonLogin.visibility = View.VISIBLE

						// Any non-null message is shown through toString; a null message falls
						// back to the generic text.
						if (resource.message != null) {
							Snackbar.make(
								fragmentView,
								resource.message.toString(),
								Snackbar.LENGTH_LONG
							).show()
						} else {
							Snackbar.make(
								fragmentView,
								"Something went wrong!",
								Snackbar.LENGTH_LONG
							).show()
						}
					}
					else -> {}
				}
			}
		})
	}


	/**
	 * Company info, then listeners, then observers, so every view is filled and wired before the
	 * first LiveData value can change it.
	 */
	override fun onViewCreated(view: View,
														 savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		populateCompanyInfo()
		setupClickListeners()
		observeViewModels()
	}

	override fun onDetach() {
		super.onDetach()
		// Cancelling here stops onFinish from touching views after detach; the guard covers the
		// case where no code was ever sent.
		if (::resendOtpTimer.isInitialized){
			resendOtpTimer.cancel()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	// Reacts to the state of the OTP request sent to the entered email
	private class OtpStateObserver(val fragment: LoginFragment) : Observer<Resource<BaseResponse<Any>>> {

		override fun onChanged(resource: Resource<BaseResponse<Any>>) {
			when (resource.status) {
				Status.LOADING -> {
					fragment.editEmail.isEnabled = false
					fragment.progressHorizontal.visibility = View.VISIBLE
					fragment.buttonLogin.visibility = View.GONE
				}

				Status.SUCCESS -> {

					// Switches the login button to verify mode for later taps.
					fragment.otpSent = true

					// Kept locked so the code is verified against the address it was sent to,
					// until the timer finishes.
					fragment.editEmail.isEnabled = false
					fragment.progressHorizontal.visibility = View.GONE
					fragment.buttonLogin.visibility = View.VISIBLE
					fragment.layoutOtp.visibility = View.VISIBLE
					fragment.textResendOtp.visibility = View.GONE
					Snackbar.make(
						fragment.fragmentView,
						"OTP has been sent to your email",
						Snackbar.LENGTH_LONG
					).show()

					// 10 * 2000L is 20,000 ms, so the lock lasts 20 seconds with 1-second ticks.
					// onTick does nothing, and each successful send replaces the reference to any
					// earlier timer.
					fragment.resendOtpTimer = object : CountDownTimer(10 * 2000L, 1000) {
						override fun onTick(millisUntilFinished: Long) {
						}

						override fun onFinish() {
							// otpSent stays true here, so the button still verifies while the user
							// can edit the email or tap resend.
							fragment.editEmail.isEnabled = true
							fragment.textResendOtp.visibility = View.VISIBLE
						}
					}
					fragment.resendOtpTimer.start()
				}

				Status.ERROR -> {
					fragment.editEmail.isEnabled = true
					fragment.progressHorizontal.visibility = View.GONE
					fragment.buttonLogin.visibility = View.VISIBLE

					if (resource.message != null){
						Snackbar.make(
							fragment.fragmentView,
							resource.message.toString(),
							Snackbar.LENGTH_LONG
						).show()
					} else {
						Snackbar.make(
							fragment.fragmentView,
							"Something went wrong!",
							Snackbar.LENGTH_LONG
						).show()
					}

				}

				Status.OFFLINE_ERROR -> {

					fragment.editEmail.isEnabled = true
					fragment.progressHorizontal.visibility = View.GONE
					fragment.buttonLogin.visibility = View.VISIBLE

					Snackbar.make(
						fragment.fragmentView,
						"No Internet Connection!",
						Snackbar.LENGTH_LONG
					).show()
				}

				// Only the send stream handles this status; in the verify observer it falls to the
				// empty else branch.
				Status.AUTHENTICATION_FAILED -> {

					fragment.editEmail.isEnabled = true
					fragment.progressHorizontal.visibility = View.GONE
					fragment.buttonLogin.visibility = View.VISIBLE

					Snackbar.make(
						fragment.fragmentView,
						"Authentication failed!",
						Snackbar.LENGTH_LONG
					).show()
				}
				else -> {}
			}
		}
	}
}
