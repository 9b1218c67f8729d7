/*
 * Outcomes of a fingerprint check; the last four are the codes FingerprintHandler sends from
 * authentication events, and the rest name setup failures.
 */
package net.tortevia.mint.extenstions

enum class FingerprintResultCode {
    NO_PERMISSION_DEFINED_IN_MANIFEST,
    USER_DENIED_PERMISSION,
    VERSION_IS_BELOW_FROM_MARSHMALLOW,
    NO_HARDWARE_DETECTED,
    NO_FINGERPRINT_ENROLLED,
    KEYGUARD_IS_NOT_SECURE,
    OTHER_EXCEPTION,
    AUTH_ERROR,
    AUTH_HELP,
    AUTH_FAILED,
    AUTH_SUCCESS
}
