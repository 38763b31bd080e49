// Stands in for Volley's Response (c.a.b.p): a parsed result or an error, and the two listener
// types under their obfuscated names (Response.Listener and Response.ErrorListener extend them).
package c.a.b;

public class p<T> {

    final T result;
    final u error;

    private p(T result, u error) {
        this.result = result;
        this.error = error;
    }

    // The cache entry is ignored: nothing is cached.
    public static <T> p<T> c(T result, Object cacheEntry) {
        return new p<>(result, null);
    }

    public static <T> p<T> a(u error) {
        return new p<>(null, error);
    }

    public interface b_2<T> {
        void a(T response);
    }

    public interface a_2 {
        void b(u error);
    }
}
