package backend;

/** The endpoints of the backend replacement that the Manual part of the app calls. */
class ManualApi {

    static void register(Backend b) {
    }
}
