/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

final class HostSide {
    private final BackendServer server;

    HostSide(BackendServer server) {
        this.server = server;
    }
}
