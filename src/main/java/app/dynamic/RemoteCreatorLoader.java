/*
 * Lazily loads a sign-in button creator from the code of the com.google.android.gms package.
 * getRemoteCreator builds a context for that package and loads and instantiates the named class
 * through the context's class loader. It passes the resulting IBinder to the subclass's
 * createCreator and caches the result in creator. Failures are reported as RemoteContextException.
 */
package app.dynamic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;

import checks.Checks;
import flags.GlobalFlags;
import signin.ButtonCreator;

public abstract class RemoteCreatorLoader<T> {
    public final String creatorClassName;
    public ButtonCreator creator;

    public abstract ButtonCreator createCreator(IBinder binder);

    public RemoteCreatorLoader() {
        this.creatorClassName = "com.google.android.gms.common.ui.SignInButtonCreatorImpl";
    }

    public final T getRemoteCreator(Context context) throws RemoteContextException {
        // Loading happens only while creator is null, so if createCreator returns null the next
        // call tries again.
        if (this.creator == null) {
            Checks.validate(context);
            boolean enabled = GlobalFlags.enabled;
            Context remoteContext = null;
            try {
                // 3 = CONTEXT_INCLUDE_CODE | CONTEXT_IGNORE_SECURITY
                remoteContext = context.createPackageContext("com.google.android.gms", 3);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // When the package is missing, remoteContext stays null and the call ends in the
            // no-argument exception below.
            if (remoteContext != null) {
                ClassLoader classLoader = remoteContext.getClassLoader();
                try {
                    // The class needs an accessible no-argument constructor, and its instance must
                    // be an IBinder or the cast throws ClassCastException, which is not wrapped.
                    this.creator = createCreator((IBinder) classLoader.loadClass(this.creatorClassName).newInstance());
                } catch (ClassNotFoundException e) {
                    throw new RemoteContextException("Could not load creator class.", e);
                } catch (InstantiationException e) {
                    throw new RemoteContextException("Could not instantiate creator.", e);
                } catch (IllegalAccessException e) {
                    throw new RemoteContextException("Could not access creator.", e);
                }
            } else {
                throw new RemoteContextException();
            }
        }
        return (T) this.creator;
    }

    /**
     * Checked exception for the failures that getRemoteCreator reports; the two-argument form
     * keeps the reflective cause.
     */
    public static final class RemoteContextException extends Exception {
        public RemoteContextException() {
            super("Could not get remote context.");
        }

        public RemoteContextException(String str, Exception exc) {
            super(str, exc);
        }
    }
}
