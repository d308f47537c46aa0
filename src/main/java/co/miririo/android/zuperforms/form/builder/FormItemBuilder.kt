/*
 * Holds the settings every form item shares (question, answer, description and required flag) and
 * returns the subclass type from each with* call so chains keep the concrete builder. Each setter
 * changes this instance in place and casts it to T, so a subclass must name itself as T.
 */
package co.miririo.android.zuperforms.form.builder

import co.miririo.android.zuperforms.callback.StringFilter

/**
 * The casts to T are unchecked; they hold because every builder shown passes its own class as T.
 */
@Suppress("UNCHECKED_CAST")
open class FormItemBuilder<out T> {

    private var label: String? = null
    /**
     * Defaults to empty rather than null, so getQuestion never returns null.
     */
    private var question: String = ""
    private var answer: String? = null
    private var description: String? = null
    private var required: Boolean = false
    private var logic: StringFilter? = null

    /**
     * The base returns -1; each builder shown overrides this with its own fixed value.
     */
    open fun getHeight(): Int {
        return -1
    }

    fun withQuestion(question: String): T {
        this.question = question
        return this as T
    }

    fun getQuestion(): String {
        return question
    }

    fun withAnswer(answer: String): T {
        this.answer = answer
        return this as T
    }

    fun getAnswer(): String? {
        return answer
    }

    /**
     * Unlike withAnswer, this accepts null to clear the answer and returns nothing, so it can't be
     * chained.
     */
    fun setAnswer(answer: String?) {
        this.answer = answer
    }

    fun withDescription(description: String): T {
        this.description = description
        return this as T
    }

    fun getDescription(): String? {
        return description
    }

    fun withRequired(required: Boolean): T {
        this.required = required
        return this as T
    }

    fun isRequired(): Boolean {
        return required
    }

    fun getLogic(): StringFilter? {
        return logic
    }

    fun getLabel(): String? {
        return label
    }
}
