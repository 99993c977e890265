// Stand-in for an SKLight lamp (a device, not part of the app), built on Robolectric's Bluetooth
// shadows: it advertises to the platform scanner and plays the lamp's side of the GATT protocol
// that LeService speaks.
package com.gallador.rgb.lamp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class FakeLamp {
    public String password;            // current password (changed by an accepted frame on fff8)
    public String name;                // last name accepted on fff9
    public boolean acceptName = true;  // false: name writes are refused
    public byte[] timer = new byte[9]; // stored timer (fff7)
    public byte[] clock;               // last clock written on fff6: weekday (Monday 0), h, m, s
    public boolean typeBlock = true;   // false: the advert lacks the 12-byte manufacturer block
    public byte[] state = {1, (byte) 255, 0, 0}; // as notified on fff2
    public final List<byte[]> frames = new ArrayList<byte[]>(); // frames written on fff1

    private final String address;
    private final int type;
    private final BluetoothDevice device;
    private final Random random = new Random();
    // The app of the test that made this lamp: the app's heartbeat threads outlive a test, and a
    // lamp of an ended test must not report into the next one.
    private final Object home = RuntimeEnvironment.getApplication();

    // the connection in progress or held (null when none)
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;
    private byte[] rand;
    private boolean authed, subscribed, reported;
    private int pswStatus, nameStatus;

    public FakeLamp(String address, int type, String password) {
        this.address = address;
        this.type = type;
        this.password = password;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private static UUID uuid(int n) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", n));
    }

    private static int id(UUID u) {
        return (int) (u.getMostSignificantBits() >>> 32) & 0xffff;
    }

    /** One advert to every scan callback of the platform scanner; none while connected. */
    public void advertise() {
        if (gatt != null) {
            return; // the lamp takes one connection and stops advertising while it holds it
        }
        byte[] block = new byte[12];
        byte[] salt = new byte[4];
        random.nextBytes(salt);
        byte[] psw = password.getBytes();
        for (int i = 0; i < 4; i++) {
            block[2 + i] = salt[i];
            block[8 + i] = (byte) (psw[i] ^ salt[i]);
        }
        block[6] = (byte) type;
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        ad(adv, 0x01, new byte[] {0x06});
        ad(adv, 0x03, new byte[] {(byte) 0xf4, (byte) 0xff});
        ad(adv, 0x09, "SKLight".getBytes());
        if (typeBlock) {
            ad(adv, 0xff, concat(new byte[] {0x11, 0x31}, block));
        }
        ad(adv, 0xff, concat(new byte[] {0x60, 0x43}, "Light".getBytes()));
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()),
                -50, SystemClock.elapsedRealtimeNanos());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (ScanCallback cb : new ArrayList<ScanCallback>(
                shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static void ad(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public boolean isConnected() {
        return gatt != null && authed; // a connection the lamp holds (none over a closed gatt)
    }

    /** The lamp drops the connection; the app's callback learns of it as a disconnect. */
    public void drop() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** The connection fails with this status, as the stack reports it (133: its usual error). */
    public void fail(int status) {
        if (gatt != null) {
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, status,
                    BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    public String lastFrame() {
        if (frames.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : frames.get(frames.size() - 1)) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    // The app called connectGatt on this lamp: offer the services and accept the connection
    // once connectGatt has returned.
    private void accept(final BluetoothGatt g) {
        reset();
        gatt = g;
        app = shadowOf(g).getGattCallback();
        rand = new byte[4];
        random.nextBytes(rand);
        BluetoothGattService main = new BluetoothGattService(uuid(0xfff0),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService beat = new BluetoothGattService(uuid(0xfff4),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int w = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int rw = w | BluetoothGattCharacteristic.PROPERTY_READ;
        main.addCharacteristic(ch(0xfff1, w));
        notifyChar = ch(0xfff2, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        main.addCharacteristic(notifyChar);
        main.addCharacteristic(ch(0xfff3, rw));
        beat.addCharacteristic(ch(0xfff5, w));
        beat.addCharacteristic(ch(0xfff6, w));
        beat.addCharacteristic(ch(0xfff7, rw));
        beat.addCharacteristic(ch(0xfff8, rw));
        beat.addCharacteristic(ch(0xfff9, rw));
        shadowOf(g).addDiscoverableService(main);
        shadowOf(g).addDiscoverableService(beat);
        shadowOf(g).allowCharacteristicNotification(notifyChar);
        shadowOf(g).setGattCallback(new Wrapper(app));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (gatt == g) {
                    shadowOf(g).notifyConnection(address);
                }
            }
        });
    }

    private BluetoothGattCharacteristic ch(int n, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(n), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(answer(n)); // Robolectric answers no read of a null value
        return c;
    }

    private void reset() {
        gatt = null;
        app = null;
        authed = subscribed = reported = false;
        pswStatus = nameStatus = 0;
    }

    // what a read of characteristic n returns
    private byte[] answer(int n) {
        switch (n) {
            case 0xfff3: return rand.clone();
            case 0xfff7: return timer.clone();
            case 0xfff8: return new byte[] {(byte) pswStatus};
            case 0xfff9: return new byte[] {(byte) nameStatus};
            default: return new byte[0];
        }
    }

    private boolean authOk(byte[] v) {
        String[] p = address.split(":");
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(p[i], 16);
        }
        if (v == null || v.length != 14
                || v[0] != (byte) (mac[0] ^ mac[1] ^ mac[2] ^ rand[0] ^ rand[1])
                || v[1] != (byte) (mac[3] ^ mac[4] ^ mac[5] ^ rand[2] ^ rand[3])) {
            return false;
        }
        for (int i = 2; i < 14; i++) {
            if (v[i] != (byte) 0xff) {
                return false;
            }
        }
        return true;
    }

    // takes a frame written on fff1; returns whether the state changed
    private boolean frame(byte[] v) {
        frames.add(v.clone());
        if (v.length < 3 || v[0] != (byte) 0xfa) {
            return false;
        }
        if (v[1] == 1 && v.length >= 5) {
            state = new byte[] {1, v[2], v[3], v[4]};
        } else if (v[1] >= 2 && v[1] <= 4) {
            state = new byte[] {v[1], v[2]};
        } else {
            return false;
        }
        return true;
    }

    private void notifyState() {
        if (gatt == null || !subscribed || home != RuntimeEnvironment.getApplication()) {
            return;
        }
        byte[] v = state.clone();
        notifyChar.setValue(v);
        app.onCharacteristicChanged(gatt, notifyChar, v);
    }

    /** Sits between the gatt and the app's callback: the lamp sees what the app writes. */
    private class Wrapper extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Wrapper(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                reset();
            }
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (id(d.getUuid()) == 0x2902) {
                subscribed = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
            v = answer(id(c.getUuid()));
            c.setValue(v);
            to.onCharacteristicRead(g, c, v, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue();
            boolean changed = false, drop = false;
            switch (id(c.getUuid())) {
                case 0xfff1:
                    changed = frame(v);
                    break;
                case 0xfff3:
                    if (authOk(v)) {
                        authed = true;
                    } else {
                        drop = !authed;
                    }
                    break;
                case 0xfff6:
                    clock = v.clone();
                    break;
                case 0xfff7:
                    timer = v.clone();
                    break;
                case 0xfff8:
                    String old = new String(v, 0, Math.min(4, v.length));
                    boolean ok = v.length == 12 && old.equals(password)
                            && Arrays.equals(Arrays.copyOfRange(v, 4, 8), Arrays.copyOfRange(v, 8, 12));
                    if (ok) {
                        password = new String(v, 4, 4);
                    }
                    pswStatus = ok ? 1 : 0;
                    break;
                case 0xfff9:
                    if (acceptName) {
                        name = new String(v);
                    }
                    nameStatus = acceptName ? 1 : 0;
                    break;
                default: // fff5 heartbeat: nothing to keep
            }
            to.onCharacteristicWrite(g, c, status);
            if (g != gatt) {
                return;
            }
            if (drop) {
                drop(); // a wrong answer to the random code
            } else if (changed || (authed && !reported && id(c.getUuid()) == 0xfff6)) {
                reported = true;
                notifyState();
            } else if (authed && id(c.getUuid()) == 0xfff5) {
                notifyState(); // the lamp answers each heartbeat with its state
            }
        }
    }
}
