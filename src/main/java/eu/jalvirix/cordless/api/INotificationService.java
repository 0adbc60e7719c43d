/*
 * Declares a Binder interface with one call, uploadCallLogTags, and a Stub that a service extends
 * to receive it. The Stub registers itself under its descriptor and answers interface queries with
 * that descriptor. For transaction code 1 it checks the caller's interface token, reads a typed
 * list of VoxCallLogTag, passes it to the implementation and writes a no-exception reply.
 */
package eu.jalvirix.cordless.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import eu.jalvirix.cordless.vox.VoxCallLogTag;

import java.util.List;

public interface INotificationService extends IInterface {
	abstract class Stub extends Binder implements INotificationService {
		private static final String DESCRIPTOR = "eu.jalvirix.cordless.api.INotificationService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case 1:
				data.enforceInterface(DESCRIPTOR);
				List<VoxCallLogTag> list;
				list = data.createTypedArrayList(VoxCallLogTag.CREATOR);
				uploadCallLogTags(list);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}

	void uploadCallLogTags(List<VoxCallLogTag> tags);
}
