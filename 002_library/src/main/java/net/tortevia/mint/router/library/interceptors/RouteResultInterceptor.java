/*
 * Declares one hook that receives a result-aware route together with the outcome of its request.
 */
package net.tortevia.mint.router.library.interceptors;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.tortevia.mint.router.library.protocols.RouteResultProtocol;

public interface RouteResultInterceptor {
    /**
     * The data argument may be null, so implementations must check it before reading it.
     */
    void onIntercept(int requestCode, int resultCode, @Nullable Intent data, @NonNull Context context, @NonNull RouteResultProtocol route);
}
