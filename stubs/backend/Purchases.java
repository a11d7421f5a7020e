/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

final class Purchases {
    private final BackendServer server;

    Purchases(BackendServer server) {
        this.server = server;
    }
}
