package backend;

/** The endpoints of the backend replacement that the Marketing part of the app calls. */
class MarketingApi {

    static void register(Backend b) {
    }
}
