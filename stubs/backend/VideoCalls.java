// Stands in for the server's video-call matching and signalling (part of the backend stand-in).
package backend;

class VideoCalls {
    static final int FREE_MINUTES = 3;
    private final Backend backend;

    VideoCalls(Backend backend) {
        this.backend = backend;
    }
}
