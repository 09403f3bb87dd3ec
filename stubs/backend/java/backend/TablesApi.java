package backend;

/** The endpoints of the backend replacement that the Tables part of the app calls. */
class TablesApi {

    static void register(Backend b) {
    }
}
