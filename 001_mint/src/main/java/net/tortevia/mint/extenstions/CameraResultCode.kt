/*
 * Outcomes reported for a camera operation, from permission problems to completion.
 */
package net.tortevia.mint.extenstions

enum class CameraResultCode {
NO_PERMISSION_DEFINED_IN_MANIFEST,
USER_DENIED_PERMISSION,
OPERATION_CANCEL,
OPERATION_COMPLETE
}
