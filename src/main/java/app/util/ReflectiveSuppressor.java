/*
 * Calls Throwable.addSuppressed through reflection, and does nothing when the method can't be
 * found or invoked.
 */
package app.util;

public final class ReflectiveSuppressor {
    public final void addSuppressed(Throwable throwable, Throwable suppressed) {
        try {
            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(throwable, suppressed);
        } catch (Exception unused) {
        }
    }
}
