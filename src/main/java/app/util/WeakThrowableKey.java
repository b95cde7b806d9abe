/*
 * Weak reference used as a map key that compares throwables by identity. The hash is the identity
 * hash taken at construction, so it stays the same after the referent is collected.
 */
package app.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class WeakThrowableKey extends WeakReference<Throwable> {
    public final int identityHash;

    public WeakThrowableKey(Throwable th, ReferenceQueue<Throwable> referenceQueue) {
        super(th, referenceQueue);
        if (th != null) {
            this.identityHash = System.identityHashCode(th);
            return;
        }
        throw new NullPointerException("The referent cannot be null");
    }

    /**
     * Keys are equal when they are the same object, or when they have the same identity hash and
     * refer to the same throwable. The exact class check excludes subclasses.
     */
    public final boolean equals(Object obj) {
        if (obj != null && obj.getClass() == WeakThrowableKey.class) {
            if (this == obj) {
                return true;
            }
            WeakThrowableKey weakThrowableKey = (WeakThrowableKey) obj;
            if (this.identityHash == weakThrowableKey.identityHash && get() == weakThrowableKey.get()) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return this.identityHash;
    }
}
