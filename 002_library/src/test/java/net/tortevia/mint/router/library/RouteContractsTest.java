/*
 * Checks the routing contracts through lambdas. A RouteResultProtocol that defines only onResult
 * reports the default request code 1947, and one that overrides getRequestCode reports its own. A
 * RouteResultInterceptor that forwards to a RouteEngine passes the route object through unchanged.
 */
package net.tortevia.mint.router.library;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;

import net.tortevia.mint.router.library.core.RouteEngine;
import net.tortevia.mint.router.library.interceptors.RouteResultInterceptor;
import net.tortevia.mint.router.library.protocols.RouteProtocol;
import net.tortevia.mint.router.library.protocols.RouteResultProtocol;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RouteContractsTest {

    @Test
    public void resultRoutesShareTheDefaultRequestCodeUnlessOverridden() {
        RouteResultProtocol plain = (requestCode, resultCode, data, context) -> { };
        RouteResultProtocol own = new RouteResultProtocol() {
            @Override public int getRequestCode() { return 7; }
            @Override public void onResult(int requestCode, int resultCode, android.content.Intent data, android.content.Context context) { }
        };
        assertEquals(1947, plain.getRequestCode());
        assertEquals(7, own.getRequestCode());

        List<RouteProtocol> routed = new ArrayList<>();
        RouteEngine engine = (context, route) -> routed.add(route);
        RouteResultInterceptor interceptor = (requestCode, resultCode, data, context, route) -> engine.onRoute(context, route);
        // The ContextWrapper has no base context, which is enough here because none of these
        // lambdas uses the context or the codes.
        interceptor.onIntercept(plain.getRequestCode(), 0, null, new ContextWrapper(null), own);
        assertEquals(own, routed.get(0));
    }
}
