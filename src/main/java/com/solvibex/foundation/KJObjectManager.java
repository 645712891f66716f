/*
 * Maps string ids to native-owned Java objects in one process-wide ConcurrentHashMap that add,
 * lookup and remove share, so any thread may call them without extra locking.
 */
package com.solvibex.foundation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of native objects by string id, read from any thread.
 */
public class KJObjectManager {
    private static final Map<String, KJObjectNative> _objects = new ConcurrentHashMap<>();

    public static void addNativeObject (String nativeId, KJObjectNative object)
    {
        // A second add under the same id replaces the earlier object, and a null id or object
        // throws NullPointerException, since ConcurrentHashMap accepts no nulls.
        _objects.put(nativeId, object);
    }

    public static KJObjectNative nativeObject (String nativeId)
    {
        return _objects.get(nativeId);
    }

    public static void removeNativeObject (String nativeId)
    {
        _objects.remove(nativeId);
    }
}
