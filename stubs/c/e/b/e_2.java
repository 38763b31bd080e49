// Stands in for Picasso's Callback (c.e.b.e_2): a() = onError, b() = onSuccess.
package c.e.b;

public interface e_2 {

    void a();

    void b();
}
