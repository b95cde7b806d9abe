/*
 * Records suppressed throwables in a weakly keyed side table rather than on the throwable itself.
 * Self-suppression is rejected with an IllegalArgumentException whose cause is the argument.
 */
package app.util;

public final class WeakSuppressor {
    public final WeakKeyMap suppressedLists = new WeakKeyMap(0);

    public final void addSuppressed(Throwable throwable, Throwable suppressed) {
        if (suppressed != throwable) {
            this.suppressedLists.getSuppressedList(throwable).add(suppressed);
            return;
        }
        throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
    }
}
