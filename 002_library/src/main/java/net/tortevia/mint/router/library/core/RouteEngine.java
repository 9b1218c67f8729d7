/*
 * Declares one callback through which an engine carries out a route inside a given Context.
 */
package net.tortevia.mint.router.library.core;

import android.content.Context;
import android.support.annotation.NonNull;

import net.tortevia.mint.router.library.protocols.RouteProtocol;

public interface RouteEngine {
    void onRoute(@NonNull Context context, final @NonNull RouteProtocol route);
}
