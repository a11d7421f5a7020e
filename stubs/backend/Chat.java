/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

final class Chat {
    private final BackendServer server;

    Chat(BackendServer server) {
        this.server = server;
    }
}
