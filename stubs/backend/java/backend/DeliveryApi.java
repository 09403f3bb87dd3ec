package backend;

/** The endpoints of the backend replacement that the Delivery part of the app calls. */
class DeliveryApi {

    static void register(Backend b) {
    }
}
