/*
 * Wraps a result as a status plus optional data, message, exception and paging numbers. Callers
 * are meant to build it through the companion factories, each of which fills only the fields that
 * fit its status.
 */
package co.miririo.android.zuperforms.data.local

data class Resource<T>(
    val status: Status,
    val data: T?,
    val message: String? = null,
    val pageNo: Int = -1,
    val totalPages: Int = 0,
    val totalRecords: Int = 0,
    val error: Exception? = null
) {
    companion object {
        /**
         * Loading and empty take no message, so message stays null for them.
         */
        fun <T> loading(data: T? = null, pageNo: Int = -1) = Resource(Status.LOADING, data, pageNo = pageNo)

        /**
         * Success is the only factory that sets totalPages and totalRecords; every other one
         * leaves both at 0, and pageNo defaults to -1.
         */
        fun <T> success(data: T, pageNo: Int = -1, totalPages: Int = 0, totalRecords: Int = 0)
                = Resource(Status.SUCCESS, data, pageNo = pageNo, totalPages = totalPages, totalRecords = totalRecords)

        fun <T> empty(data: T? = null, pageNo: Int = -1) = Resource(Status.EMPTY, data, pageNo = pageNo)

        /**
         * Error is the only factory that keeps an Exception; offlineError and authenticationFailed
         * pass just a message, so error stays null.
         */
        fun <T> error(error: Exception? = null, message: String? = null, data: T? = null, pageNo: Int = -1) =
            Resource(Status.ERROR, data, message, error = error, pageNo = pageNo)

        fun <T> offlineError(message: String? = null, data: T? = null, pageNo: Int = -1) =
            Resource(Status.OFFLINE_ERROR, data, message, pageNo = pageNo)

        fun <T> authenticationFailed(message: String? = null, data: T? = null, pageNo: Int = -1) =
            Resource(Status.AUTHENTICATION_FAILED, data, message, pageNo = pageNo)
    }

    enum class Status {
        SUCCESS,
        OFFLINE_ERROR,
        EMPTY,
        ERROR,
        LOADING,
        AUTHENTICATION_FAILED
    }
}
