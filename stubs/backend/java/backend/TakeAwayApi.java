package backend;

/** The endpoints of the backend replacement that the TakeAway part of the app calls. */
class TakeAwayApi {

    static void register(Backend b) {
    }
}
