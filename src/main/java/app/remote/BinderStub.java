package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
  public BinderStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    boolean returns;
    // Codes above LAST_CALL_TRANSACTION go to Binder's own handling. Lower codes must carry this
    // descriptor, or enforceInterface throws before onCustomTransact runs.
    if (code > LAST_CALL_TRANSACTION) {
      returns = super.onTransact(code, data, reply, flags);
    } else {
      data.enforceInterface(getInterfaceDescriptor());
      returns = false;
    }

    if (returns) {
      return true;
    } else {
      return onCustomTransact(code, data, reply);
    }
  }

  /**
   * Returning false marks the code as unhandled.
   */
  public boolean onCustomTransact(int code, Parcel data, Parcel reply) {
    return false;
  }
}
