/*
 * Thread-safe map from a weakly held throwable to its list of suppressed throwables. Stored keys
 * are registered with the reference queue, so after a throwable is collected its key is enqueued
 * and then removed at the start of the next lookup. The map's keys do not keep the throwable
 * alive.
 */
package app.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class WeakKeyMap {
    public final ConcurrentHashMap<WeakThrowableKey, List<Throwable>> map;
    public final ReferenceQueue<Throwable> queue;
    /**
     * The constructor and getSuppressedList treat 0 and every other value alike.
     */
    public final int mode;

    public WeakKeyMap(int mode) {
        this.mode = mode;
        if (mode != 1) {
            this.map = new ConcurrentHashMap<>(16, 0.75f, 10);
            this.queue = new ReferenceQueue<>();
            return;
        }
        this.map = new ConcurrentHashMap<>(16, 0.75f, 10);
        this.queue = new ReferenceQueue<>();
    }

    public final List<Throwable> getSuppressedList(Throwable th) {
        switch (this.mode) {
            case 0:
                // Collected keys are drained first. remove finds each one because
                // WeakThrowableKey.equals matches a key with itself even after its referent is
                // cleared.
                for (Reference<? extends Throwable> collected = this.queue.poll(); collected != null; collected = this.queue.poll()) {
                    this.map.remove(collected);
                }
                // The probe key has no queue, so it is never enqueued when it is dropped.
                List<Throwable> list = this.map.get(new WeakThrowableKey(th, null));
                if (list == null) {
                    list = new Vector<>(2);
                    // putIfAbsent settles races: if another thread stored a list first, that list
                    // is returned and this one is discarded, so all callers for one throwable
                    // share one synchronized Vector.
                    List<Throwable> existing = this.map.putIfAbsent(new WeakThrowableKey(th, this.queue), list);
                    return existing != null ? existing : list;
                }
                return list;
            // Any mode other than 0 keys entries the same way.
            default:
                for (Reference<? extends Throwable> collected = this.queue.poll(); collected != null; collected = this.queue.poll()) {
                    this.map.remove(collected);
                }
                List<Throwable> suppressedList = this.map.get(new WeakThrowableKey(th, null));
                if (suppressedList == null) {
                    suppressedList = new Vector<>(2);
                    List<Throwable> existing = this.map.putIfAbsent(new WeakThrowableKey(th, this.queue), suppressedList);
                    return existing != null ? existing : suppressedList;
                }
                return suppressedList;
        }
    }
}
