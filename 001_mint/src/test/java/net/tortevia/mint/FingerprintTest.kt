/*
 * Checks scanFingerprint and hasEnrolledFingerprints against Robolectric's fingerprint and
 * keyguard shadows. setUp puts the device into a fully ready state, so each test can break one
 * condition at a time. It also swaps in a stub key store provider so key creation works under
 * Robolectric. Outcomes are the FingerprintResultCode values handed to the scan callback.
 */
package net.tortevia.mint

import android.Manifest.permission.USE_FINGERPRINT
import android.app.KeyguardManager
import android.hardware.fingerprint.FingerprintManager
import net.tortevia.mint.extenstions.FingerprintResultCode
import net.tortevia.mint.extenstions.FingerprintResultCode.*
import net.tortevia.mint.extenstions.hasEnrolledFingerprints
import net.tortevia.mint.extenstions.scanFingerprint
import net.tortevia.mint.stubs.AndroidKeyStoreProvider
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import java.security.Security

@RunWith(RobolectricTestRunner::class)
class FingerprintTest {

    private val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
    private val sensor = Shadow.extract<ShadowFingerprintManager>(activity.getSystemService(FingerprintManager::class.java))
    private val keyguard = shadowOf(activity.getSystemService(KeyguardManager::class.java))
    private val results = mutableListOf<FingerprintResultCode>()

    @Before
    fun setUp() {
        // The device's key store, as a device registers it.
        Security.removeProvider("AndroidKeyStore")
        // The removal comes first because addProvider does nothing when a provider of that name is
        // already installed.
        Security.addProvider(AndroidKeyStoreProvider())
        shadowOf(activity.application).grantPermissions(USE_FINGERPRINT)
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
        keyguard.setIsKeyguardSecure(true)
    }

    @Test
    fun scanMakesTheKeyAndReportsTheFinger() {
        assertTrue(activity.hasEnrolledFingerprints)
        activity.scanFingerprint { code, _ -> results += code }
        // The shadow reports a failed attempt and then a success to the same listener, so both
        // reach the callback in that order.
        sensor.authenticationFails()
        sensor.authenticationSucceeds()
        assertEquals(listOf(AUTH_FAILED, AUTH_SUCCESS), results)
    }

    @Test
    fun checksStopAtTheFirstFailure() {
        // The conditions break one after another and each scan reports only the newest. This shows
        // the checks run as manifest permission, hardware, enrollment, then keyguard.
        keyguard.setIsKeyguardSecure(false)
        activity.scanFingerprint { code, _ -> results += code }
        sensor.setDefaultFingerprints(0)
        assertFalse(activity.hasEnrolledFingerprints)
        activity.scanFingerprint { code, _ -> results += code }
        sensor.setIsHardwareDetected(false)
        activity.scanFingerprint { code, _ -> results += code }
        // Clearing requestedPermissions removes USE_FINGERPRINT from the manifest view, which is
        // separate from the runtime grant made in setUp.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).requestedPermissions = arrayOf()
        activity.scanFingerprint { code, _ -> results += code }
        assertEquals(listOf(KEYGUARD_IS_NOT_SECURE, NO_FINGERPRINT_ENROLLED, NO_HARDWARE_DETECTED, NO_PERMISSION_DEFINED_IN_MANIFEST), results)
    }

    @Test
    fun secondScanReportsToItsOwnCallback() {
        val first = mutableListOf<FingerprintResultCode>()
        activity.scanFingerprint { code, _ -> first += code }
        // Starting a second scan leaves the first callback silent on success, so only the latest
        // listener receives the result.
        activity.scanFingerprint { code, _ -> results += code }
        sensor.authenticationSucceeds()
        assertEquals(listOf<FingerprintResultCode>(), first)
        assertEquals(listOf(AUTH_SUCCESS), results)
    }
}
