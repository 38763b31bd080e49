// Stands in for OkHttp 2's Protocol (c.e.a.w); the stand-in always speaks HTTP/1.1.
package c.e.a;

public enum w {
    HTTP_1_1
}
