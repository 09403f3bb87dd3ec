package backend;

/** The endpoints of the backend replacement that the MainMenu part of the app calls. */
class MainMenuApi {

    static void register(Backend b) {
    }
}
