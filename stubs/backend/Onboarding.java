/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

final class Onboarding {
    private final BackendServer server;

    Onboarding(BackendServer server) {
        this.server = server;
    }
}
