// Stand-in for the host runtime's type, written from this project's calls: the host's stored
// objects, kept in memory in the order they were made.
package com.kabira.platform;

import java.util.ArrayList;
import java.util.List;

public class ManagedObject {
    private static final List<ManagedObject> LIVE = new ArrayList<>();

    protected ManagedObject() {
        synchronized (LIVE) {
            LIVE.add(this);
        }
    }

    /**
     * The live instances of a class, oldest first, as a snapshot.
     */
    public static <T> Iterable<T> extent(Class<T> type) {
        List<T> result = new ArrayList<>();
        synchronized (LIVE) {
            for (ManagedObject object : LIVE) {
                if (type.isInstance(object)) {
                    result.add(type.cast(object));
                }
            }
        }
        return result;
    }

    /**
     * Drops this object from the store.
     */
    public void delete() {
        synchronized (LIVE) {
            LIVE.remove(this);
        }
    }
}
