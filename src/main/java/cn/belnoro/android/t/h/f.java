package cn.belnoro.android.t.h;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import cn.belnoro.android.t.c;
import cn.belnoro.android.t.d;

/**
 * The GAID from the Google Play services advertising-id service, asked over its binder
 * interface.
 */
public class f implements d {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;
    private final Context context;

    public f(Context context) {
        this.context = context.getApplicationContext();
    }

    private static Intent intent() {
        return new Intent(ACTION).setPackage(PACKAGE);
    }

    @Override
    public boolean a() {
        return context.getPackageManager().resolveService(intent(), 0) != null;
    }

    @Override
    public void a(final c result) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    service.transact(TRANSACTION_GET_ID, data, reply, 0);
                    reply.readException();
                    result.a(reply.readString());
                } catch (Exception e) {
                    result.a(e);
                } finally {
                    data.recycle();
                    reply.recycle();
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!a() || !context.bindService(intent(), connection, Context.BIND_AUTO_CREATE)) {
            result.a(new IllegalStateException("advertising id service not found"));
        }
    }
}
