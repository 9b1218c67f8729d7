/*
 * Declares one hook that receives a route together with its Context, so implementations can act on
 * that request.
 */
package net.tortevia.mint.router.library.interceptors;

import android.content.Context;
import android.support.annotation.NonNull;

import net.tortevia.mint.router.library.protocols.RouteProtocol;

public interface RouteRequestInterceptor {
    void onIntercept(@NonNull Context context, final @NonNull RouteProtocol route);
}
