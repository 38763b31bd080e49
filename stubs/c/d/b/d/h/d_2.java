// Stand-in for c.d.b.d.h.d_2 (Play services' tasks OnCompleteListener, obfuscated name): a(task) is
// onComplete.
package c.d.b.d.h;

public interface d_2<T> {
    void a(i_2<T> task);
}
