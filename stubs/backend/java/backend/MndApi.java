package backend;

/** The endpoints of the backend replacement that the Mnd part of the app calls. */
class MndApi {

    static void register(Backend b) {
    }
}
