/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

final class People {
    private final BackendServer server;

    People(BackendServer server) {
        this.server = server;
    }
}
