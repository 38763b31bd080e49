// Stands in for Glide's Target, used only as a type (the Glide stand-in passes none).
package com.bumptech.glide.request.target;

public interface Target<R> {
}
