package net.tortevia.mint.router.library.protocols;

/**
 * A route that the app's RouteEngine runs; the interceptors and RouteResultProtocol build on it.
 */
public interface RouteProtocol {
}
