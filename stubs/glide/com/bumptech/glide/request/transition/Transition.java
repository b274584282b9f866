/* Stand-in for Glide's Transition (stubs/, see README): the stand-in never animates, so it is always null. */
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
