/*
 * Defines the IObjectWrapper binder interface. asInterface turns an IBinder into an ObjectWrapper:
 * it returns an implementation in the same process directly, and otherwise wraps the binder in a
 * proxy built on RemoteProxy.
 */
package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import proxy.RemoteProxy;
import app.remote.BinderStub;

public interface ObjectWrapper extends IInterface {
	class ObjectWrapperStub extends BinderStub implements ObjectWrapper {
		public ObjectWrapperStub() {
			super("com.google.android.gms.dynamic.IObjectWrapper");
		}

		// Returns the local implementation if the binder has one, otherwise a proxy to it.
		public static ObjectWrapper asInterface(IBinder binder) {
			// A null binder gives null rather than a proxy, so callers must check the result.
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
			if (localInterface instanceof ObjectWrapper) {
				return (ObjectWrapper) localInterface;
			}
			return new ObjectWrapperProxy(binder);
		}
		public static final class ObjectWrapperProxy extends RemoteProxy implements ObjectWrapper {
			public ObjectWrapperProxy(final IBinder objectWrapper) {
				super(objectWrapper, "com.google.android.gms.dynamic.IObjectWrapper", 1);
			}
		}
	}
}
