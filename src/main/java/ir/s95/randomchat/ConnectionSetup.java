/*
 * Has one static step and no state: it calls TrustAllManager.noOp() and returns.
 */
package ir.s95.randomchat;

/**
 * Network preparation before a send or an upload: the platform's default TLS setup is used, which
 * TrustAllManager.noOp() keeps.
 */
public class ConnectionSetup {

    public static void prepare() {
        TrustAllManager.noOp();
    }
}
