/*
 * The settings a push app is set up with, made through its Builder.
 */
package appsetup

/**
 * The constructor is private, so instances come only from Builder.build(), which copies whatever
 * the setters stored and checks nothing.
 */
class FirebaseOptionsHolder private constructor(
    val applicationId: String,
    val apiKey: String,
    val projectId: String,
    val senderId: String,
) {
    /**
     * Each setter returns the builder itself through apply, so calls chain; a field never set
     * reaches build() as its initial empty string.
     */
    class Builder {
        private var applicationId = ""
        private var apiKey = ""
        private var projectId = ""
        private var senderId = ""

        fun setApplicationId(value: String) = apply { applicationId = value }
        fun setApiKey(value: String) = apply { apiKey = value }
        fun setProjectId(value: String) = apply { projectId = value }
        fun setSenderId(value: String) = apply { senderId = value }
        fun build() = FirebaseOptionsHolder(applicationId, apiKey, projectId, senderId)
    }
}
