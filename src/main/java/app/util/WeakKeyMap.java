package app.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a throwable to its suppressed list without keeping the throwable alive.
 */
public final class WeakKeyMap {
    public final ConcurrentHashMap map;
    public final ReferenceQueue queue;
    public final int mode;

    public WeakKeyMap(int i) {
        this.mode = i;
        // Both branches build the same map and queue. Only getSuppressedList() depends on mode.
        if (i != 1) {
            // 16 initial slots, load factor 0.75, 10 expected concurrent writers.
            this.map = new ConcurrentHashMap<>(16, 0.75f, 10);
            this.queue = new ReferenceQueue();
            return;
        }
        this.map = new ConcurrentHashMap<>(16, 0.75f, 10);
        this.queue = new ReferenceQueue();
    }

    public final List getSuppressedList(Throwable th) {
        ConcurrentHashMap concurrentHashMap = this.map;
        ReferenceQueue referenceQueue = this.queue;
        switch (this.mode) {
            case 0:
                // Drains keys whose throwables were collected, so their entries and lists become
                // unreachable.
                for (Reference poll = referenceQueue.poll(); poll != null; poll = referenceQueue.poll()) {
                    concurrentHashMap.remove(poll);
                }
                // Lookup key has no queue, so it is never enqueued after use.
                List list = (List) concurrentHashMap.get(new WeakThrowableKey(th, null));
                if (list == null) {
                    // Vector is synchronized, so several threads can add to the same list.
                    list = new Vector(2);
                    // If another thread stored a list first, its list is returned and this one
                    // discarded. All callers then share one list.
                    List list2 = (List) concurrentHashMap.putIfAbsent(new WeakThrowableKey(th, this.queue), list);
                    return list2 != null ? list2 : list;
                }
                return list;
            // Any mode other than 0 keys entries the same way.
            default:
                for (Reference poll2 = referenceQueue.poll(); poll2 != null; poll2 = referenceQueue.poll()) {
                    concurrentHashMap.remove(poll2);
                }
                List list3 = (List) concurrentHashMap.get(new WeakThrowableKey(th, null));
                if (list3 == null) {
                    list3 = new Vector(2);
                    List list4 = (List) concurrentHashMap.putIfAbsent(new WeakThrowableKey(th, this.queue), list3);
                    return list4 != null ? list4 : list3;
                }
                return list3;
        }
    }
}
