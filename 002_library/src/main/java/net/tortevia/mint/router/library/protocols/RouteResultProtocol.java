/*
 * Extends a route with result handling: a request code plus a callback receiving the outcome.
 */
package net.tortevia.mint.router.library.protocols;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface RouteResultProtocol extends RouteProtocol {
    /**
     * Unless overridden, every implementation returns the same fixed code.
     */
    default int getRequestCode() {
        return 1947;
    }

    void onResult(int requestCode, int resultCode, @Nullable Intent data, @NonNull Context context);
}
