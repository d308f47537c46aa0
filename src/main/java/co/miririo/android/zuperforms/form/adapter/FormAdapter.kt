/*
 * Drives a RecyclerView or ViewPager2 of form questions. Each FormItemBuilder picks its view
 * factory through its view type, and binding fills in the question label, the description and the
 * navigation buttons. Next, Previous and Submit clicks check the current answer and consult its
 * optional logic. They then move the pager and the list and report to the FormListener.
 * viewHolders records the holder last bound at each position, so startItemView, stopItemView and
 * the page listener can reach it later. In pagerMode 1, a page listener focuses text rows or hides
 * the keyboard after each page settles.
 */
package co.miririo.android.zuperforms.form.adapter

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import co.miririo.android.zuperforms.form.builder.FormItemBuilder
import co.miririo.android.zuperforms.form.factory.DropdownFormItemFactory
import co.miririo.android.zuperforms.form.factory.ImageFormItemFactory
import co.miririo.android.zuperforms.form.factory.MultiItemPickerFormItemFactory
import co.miririo.android.zuperforms.form.factory.MultiLineFormItemFactory
import co.miririo.android.zuperforms.form.factory.NumberFormItemFactory
import co.miririo.android.zuperforms.form.factory.SingleItemPickerFormItemFactory
import co.miririo.android.zuperforms.form.factory.SingleLineFormItemFactory
import co.miririo.android.zuperforms.form.factory.ViewFactory
import co.miririo.android.zuperforms.form.factory.YesOrNoFormItemFactory
import co.miririo.android.zuperforms.callback.FormListener
import co.miririo.android.zuperforms.callback.ImageLoader
import co.miririo.android.zuperforms.callback.KeyboardHelper
import co.miririo.android.zuperforms.viewholders.FormItemViewHolder
import co.miririo.android.zuperforms.viewholders.ImageViewHolder

/**
 * viewPager and actionListener may be null, and every call on them is skipped when they are.
 */
class FormAdapter(
  val context: Context,
  val formItems: List<FormItemBuilder<*>>,
  private val viewPager: ViewPager2?,
  val pagerMode: Int,
  val navigationEnabled: Boolean,
  val actionListener: FormListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Red colour applied to the " *" suffix of required question labels.
   */
  private val errorSpan = ForegroundColorSpan(Color.rgb(255, 0, 0))

  private val viewFactories = hashMapOf<Int, ViewFactory>()
  private var labelBuilder: SpannableStringBuilder? = null
  private var recyclerView: RecyclerView? = null

  /**
   * Indexed by adapter position and sized once from formItems.size at construction. Each slot
   * holds the holder most recently bound to that position, and slots are not cleared when holders
   * are recycled.
   */
  private val viewHolders = arrayOfNulls<FormItemViewHolder>(itemCount)
  var imageLoader: ImageLoader? = null

  init {
    // Keys are the view types returned by the form items.
    viewFactories[100] = SingleLineFormItemFactory()
    viewFactories[101] = NumberFormItemFactory()
    viewFactories[200] = MultiLineFormItemFactory()
    viewFactories[300] = SingleItemPickerFormItemFactory()
    viewFactories[400] = MultiItemPickerFormItemFactory()
    viewFactories[600] = ImageFormItemFactory()
    viewFactories[702] = YesOrNoFormItemFactory()
    viewFactories[703] = DropdownFormItemFactory()

    // Only pagerMode 1 registers the settled listener on the pager; other values leave focus and
    // keyboard handling off.
    if (pagerMode == 1) {
      registerPageListener()
    }
    PageSettledCallback(this)
  }

  private fun registerPageListener() {
    viewPager?.registerOnPageChangeCallback(PageSettledListener(this))
  }

  /**
   * Passes the item's answer together with the whole formItems list to onSubmit; nothing is sent
   * when actionListener is null.
   */
  private fun notifySubmit(position: Int) {
    actionListener?.onSubmit(
      position,
      formItems[position].getAnswer(),
      formItems
    )
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // An unknown view type fails here, so any new getHeight value needs a matching factory
    // registered in init.
    return if (viewFactories.containsKey(viewType)) {
      viewFactories[viewType]!!.create(context, parent, this)
    } else throw IllegalArgumentException("Invalid ViewType Requested - $viewType")
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val formItemViewHolder = holder as FormItemViewHolder

    // Recorded before binding so that later calls can find this holder by its position.
    viewHolders[position] = formItemViewHolder
    formItemViewHolder.apply {
      questionText?.apply {
        if (formItems[position].isRequired()) {
          // Example: the question "Name" becomes "Name *", and the span runs from 4 to 6,
          // colouring the space and the asterisk.
          labelBuilder =
            SpannableStringBuilder("${formItems[position].getQuestion()} *").apply {
              setSpan(
                errorSpan,
                formItems[position].getQuestion().length,
                formItems[position].getQuestion().length + 2,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
              )
            }

          this.text = labelBuilder
        } else {
          text = formItems[position].getQuestion()
        }
      }

      descriptionText?.apply {
        // Null or empty descriptions hide the view. Visibility is set both ways because a recycled
        // holder may carry the state of its previous item.
        if (TextUtils.isEmpty(formItems[position].getDescription())) {
          this.visibility = View.GONE
        } else {
          this.visibility = View.VISIBLE
          text = formItems[position].getDescription()
        }
      }

      // navigationEnabled is a val, so the footer is only ever hidden here and never shown again
      // by this adapter.
      if (!navigationEnabled) {
        navFooter?.isVisible = false
      }

      if (navigationEnabled) {
        // The first item gets a disabled Previous button, and a disabled view does not receive
        // clicks.
        if (position == 0) {
          previousButton?.isEnabled = false
        } else {
          previousButton?.isEnabled = true
          // The listener captures position at bind time, and goToPrevious also refuses positions
          // below 0.
          previousButton?.setOnClickListener {
            goToPrevious(position)
          }
        }
      }

      // The last item shows Submit in place of Next. Both buttons accept a non-blank answer, or
      // any answer when the item is optional. Otherwise onAnswerRequired lets the host flag the item.
      if (navigationEnabled && position == formItems.size - 1) {
        submitButton?.visibility = View.VISIBLE
        nextButton?.visibility = View.GONE
        submitButton?.setOnClickListener {
          if (
            (formItems[position].isRequired() &&
                !formItems[position].getAnswer().isNullOrBlank()) ||
            !formItems[position].isRequired()
          ) {

            // When logic is attached, a non-matching answer reports onItemRemoved in place of
            // submitting. When getLogic() is null, the elvis branch submits directly.
            formItems[position].getLogic()?.run {
              if (matches(formItems[position].getAnswer())) {
                notifySubmit(position)
              } else {
                actionListener?.onItemRemoved(position, formItems[position])
              }
            } ?: notifySubmit(position)
          } else {
            actionListener?.onAnswerRequired(
              position,
              formItems[position]
            )
          }
        }
      } else if (navigationEnabled) {
        submitButton?.visibility = View.GONE
        nextButton?.visibility = View.VISIBLE
        // Each bind replaces the Next listener, so a recycled holder acts on its new position.
        nextButton?.setOnClickListener {
          if (
            (formItems[position].isRequired() && !formItems[position].getAnswer()
              .isNullOrBlank()) || !formItems[position].isRequired()
          ) {
            formItems[position].getLogic()?.run {
              if (matches(formItems[position].getAnswer())) {
                goToNext(position)
              } else {
                // Unit, so a missing listener does not fall through to goToNext below.
                actionListener?.onItemRemoved(position, formItems[position]) ?: Unit
              }
            } ?: goToNext(position)
          } else {
            actionListener?.onAnswerRequired(position, formItems[position])
          }
        }
      }

      // Row-specific binding is left to the holder, after the shared label and navigation setup.
      bind(formItems[position])
    }
  }

  override fun getItemViewType(position: Int): Int {
    // The item's getHeight value serves as the view type, so it must be one of the keys registered
    // in init: 100, 101, 200, 300, 400, 600, 702 or 703.
    return formItems[position].getHeight()
  }

  override fun getItemCount(): Int {
    return formItems.size
  }

  override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
    super.onViewAttachedToWindow(holder)
  }

  /**
   * Moves the pager and the list when present, then reports the old position, the new position and
   * the answer of the item being left. Example: position 3 goes to 2, while position 0 gives -1,
   * which is rejected, so nothing happens.
   */
  fun goToPrevious(position: Int) {
    val wantedPosition = position - 1
    if (wantedPosition >= 0) {
      viewPager?.setCurrentItem(wantedPosition, true)
      recyclerView?.layoutManager?.scrollToPosition(wantedPosition)

      actionListener?.onPrevious(
        position,
        wantedPosition,
        formItems[position].getAnswer()
      )
    }
  }

  /**
   * With 5 items, position 4 gives wantedPosition 5, which fails the size check, so the last item
   * never advances here.
   */
  fun goToNext(position: Int) {
    val wantedPosition = position + 1
    if (wantedPosition < formItems.size) {
      viewPager?.setCurrentItem(wantedPosition, true)
      recyclerView?.layoutManager?.scrollToPosition(wantedPosition)

      actionListener?.onNext(
        position,
        wantedPosition,
        formItems[position].getAnswer()
      )
    }
  }

  /***   APIs for updating individual form items. */
  fun setAnswer(position: Int, answer: String) {
    // Stores the answer in the item and then rebinds that row through onBindViewHolder.
    formItems[position].setAnswer(answer)
    notifyItemChanged(position)
  }

  /**
   * Only image rows react. Other row types, positions never bound, and holders since bound to
   * another position are ignored.
   */
  fun startItemView(position: Int) {
    (viewHolders[position] as? ImageViewHolder)?.takeIf { it.adapterPosition == position }?.showUploadingState()
  }

  /**
   * Counterpart of startItemView that returns the image row to its pick state, under the same type
   * and position checks.
   */
  fun stopItemView(position: Int) {
    (viewHolders[position] as? ImageViewHolder)?.takeIf { it.adapterPosition == position }?.showPickState()
  }

  /***   View Pager change listener. */
  class PageSettledListener(
    private val adapter: FormAdapter
  ) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrollStateChanged(state: Int) {
      super.onPageScrollStateChanged(state)
      // Once scrolling stops, text rows (100 and 200) get focusAndMoveCursorToEnd at once. Other
      // rows have the keyboard hidden 500 ms later.
      if (state == ViewPager2.SCROLL_STATE_IDLE) {
        // viewPager!! holds here because registerPageListener only registers this listener when
        // the pager is non-null.
        if (adapter.formItems[adapter.viewPager!!.currentItem].getHeight() ==
          100 ||
          adapter.formItems[adapter.viewPager!!.currentItem].getHeight() ==
          200
        ) {
          // The holder is null if that page has never been bound, and then nothing is focused.
          adapter
            .viewHolders[adapter.viewPager!!.currentItem]
            ?.focusAndMoveCursorToEnd()
        } else {
          // Handler() with no argument uses the calling thread's looper, which is the main thread
          // that delivers pager callbacks.
          Handler().postDelayed(KeyboardHideTask(this), 500)
        }
      }
    }

    class KeyboardHideTask(
      private val listener: PageSettledListener
    ) : Runnable {
      override fun run() {
        // currentItem is read when the task runs, 500 ms later, so it acts on the page shown at
        // that moment and not on the one that settled.
        val holder = listener.adapter.viewHolders[listener.adapter.viewPager!!.currentItem]
        val binding = holder?.itemView
        val token = binding?.windowToken
        // A detached view has no window token, and the keyboard is then left alone.
        if (holder != null && binding != null && token != null) {
          KeyboardHelper.hideKeyboard(listener.adapter.context, token)
        }
      }
    }
  }

  /***   Page change callback that is created but never registered. */
  class PageSettledCallback(
    private val adapter: FormAdapter
  ) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrollStateChanged(state: Int) {
      super.onPageScrollStateChanged(state)
      if (state == ViewPager2.SCROLL_STATE_IDLE) {
        // Same checks and actions as PageSettledListener, with KeyboardHideRunnable as the delayed
        // task.
        if (adapter.formItems[adapter.viewPager!!.currentItem].getHeight() == 100 ||
          adapter.formItems[adapter.viewPager!!.currentItem].getHeight() == 200
        ) {
          adapter
            .viewHolders[adapter.viewPager!!.currentItem]
            ?.focusAndMoveCursorToEnd()
        } else {
          Handler().postDelayed(KeyboardHideRunnable(this), 500)
        }
      }
    }

    class KeyboardHideRunnable(private val callback: PageSettledCallback) : Runnable {
      override fun run() {
        // Same lookup as KeyboardHideTask, reached through the callback's adapter.
        val holder = callback.adapter.viewHolders[callback.adapter.viewPager!!.currentItem]
        val binding = holder?.itemView
        val token = binding?.windowToken
        if (holder != null && binding != null && token != null) {
          KeyboardHelper.hideKeyboard(callback.adapter.context, token)
        }
      }
    }
  }

}
