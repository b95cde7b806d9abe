package app.util;

public final class ReflectiveSuppressor extends androidx.fragment.app.j_2 {
    @Override // androidx.fragment.app.j_2
    public final void g(Throwable th, Throwable th2) {
        try {
            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(th, th2);
        } catch (Exception unused) {
        }
    }
}
