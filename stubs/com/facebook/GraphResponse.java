// Stand-in for com.facebook.GraphResponse (Facebook SDK): the reply type of a Graph request, which
// the stand-in never sends.
package com.facebook;

public class GraphResponse {
}
