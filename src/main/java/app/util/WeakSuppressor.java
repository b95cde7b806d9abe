package app.util;

public final class WeakSuppressor {
    public final WeakKeyMap suppressedLists = new WeakKeyMap(0);

    public final void g(Throwable th, Throwable th2) {
        // Suppressed throwables are kept in the weak map rather than on the throwable.
        if (th2 != th) {
            this.suppressedLists.getSuppressedList(th).add(th2);
            return;
        }
        // A throwable suppressing itself is rejected, with it passed as the cause.
        throw new IllegalArgumentException("Self suppression is not allowed.", th2);
    }
}
