/*
 * Outcomes reported for picking a gallery image, matching the camera codes.
 */
package net.tortevia.mint.extenstions

enum class GalleryImageResultCode {
    NO_PERMISSION_DEFINED_IN_MANIFEST,
    USER_DENIED_PERMISSION,
    OPERATION_CANCEL,
    OPERATION_COMPLETE
}
