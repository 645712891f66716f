package com.solvibex.foundation;

/**
 * A Java object owned by native code, released when native code lets it go.
 */
public interface KJObjectNative {
    void releaseNative();
}
