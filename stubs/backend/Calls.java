/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

final class Calls {
    private final BackendServer server;

    Calls(BackendServer server) {
        this.server = server;
    }
}
