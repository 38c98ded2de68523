// Stand-in for the hidden platform interface com.android.internal.util.Predicate, which android-all 35
// no longer has. Same shape: one test method on an item.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
