/*
 * Reads the advertising id by binding to the advertising-id service and making one raw binder
 * call. isAvailable checks whether the service intent resolves. requestGaid binds, and once
 * connected it writes the interface token, sends the transaction, reads the id string from the
 * reply and unbinds. Each request binds again and reports once through the callback, with the id
 * or an error.
 */
package cn.belnoro.android.t.h;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import cn.belnoro.android.t.GaidCallback;
import cn.belnoro.android.t.GaidProvider;

/**
 * The GAID from the Google Play services advertising-id service, asked over its binder
 * interface.
 */
public class GooglePlayGaidProvider implements GaidProvider {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Transaction code sent to the service; the reply is read as an exception header followed by a
     * string.
     */
    private static final int TRANSACTION_GET_ID = 1;
    private final Context context;

    public GooglePlayGaidProvider(Context context) {
        // The application context is kept so the provider holds no activity, and binding and
        // unbinding use the same context.
        this.context = context.getApplicationContext();
    }

    private static Intent intent() {
        return new Intent(ACTION).setPackage(PACKAGE);
    }

    @Override
    public boolean isAvailable() {
        return context.getPackageManager().resolveService(intent(), 0) != null;
    }

    @Override
    public void requestGaid(final GaidCallback result) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Parcels come from a pool and are returned in finally on every path.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The service checks this token against its interface descriptor before it
                    // handles the call.
                    data.writeInterfaceToken(DESCRIPTOR);
                    service.transact(TRANSACTION_GET_ID, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply, so a remote
                    // failure reaches onError instead of being read as the id.
                    reply.readException();
                    result.onSuccess(reply.readString());
                } catch (Exception e) {
                    result.onError(e);
                } finally {
                    data.recycle();
                    reply.recycle();
                    // Unbinding after the single call means the connection lasts only for this
                    // request.
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // When the service does not resolve, bindService is not tried. If binding is refused, the
        // error is reported at once; otherwise the result comes later through onServiceConnected
        // on the main thread.
        if (!isAvailable() || !context.bindService(intent(), connection, Context.BIND_AUTO_CREATE)) {
            result.onError(new IllegalStateException("advertising id service not found"));
        }
    }
}
