/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

final class OwnProfile {
    private final BackendServer server;

    OwnProfile(BackendServer server) {
        this.server = server;
    }
}
