// Stands in for the server's chat methods (part of the backend stand-in).
package backend;

class Chats {
    static final int FREE_MESSAGES = 50;
    private final Backend backend;

    Chats(Backend backend) {
        this.backend = backend;
    }
}
