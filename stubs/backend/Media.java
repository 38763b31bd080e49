// Stands in for the server's gallery methods (part of the backend stand-in).
package backend;

class Media {
    private final Backend backend;

    Media(Backend backend) {
        this.backend = backend;
    }
}
