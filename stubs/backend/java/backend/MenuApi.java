package backend;

/** The endpoints of the backend replacement that the Menu part of the app calls. */
class MenuApi {

    static void register(Backend b) {
    }
}
