package backend;

/** The endpoints of the backend replacement that the Preorders part of the app calls. */
class PreordersApi {

    static void register(Backend b) {
    }
}
