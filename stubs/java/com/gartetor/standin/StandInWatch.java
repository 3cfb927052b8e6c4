// Stand-in for the watch, the Bluetooth LE device this machine lacks (see README).
package com.gartetor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A stand-in for the watch, the BLE device this machine lacks. It plays the watch over
 * Robolectric's Bluetooth shadows: while in range it advertises its name and address to the
 * phone's LE scans, takes the app's GATT connection and serves service FFF0 (FFF1, FFF3, FFF5
 * written by the app; FFF2, FFF4, FFF6 notified, each with a CCCD). It keeps every packet the app
 * writes, in order, ACKs each one as the protocol in AnywayEventWatch does (01 AA AB, or 01 55 56
 * for a bad checksum), and answers the requests 19 01, 19 02, 19 03, 19 04 and 20 01 from its own
 * state in the layouts the app's parsers read. Its buttons send 02 xx. Everything it sends reaches
 * the app's GATT callback through the main looper, so a test lets it arrive by idling the looper.
 */
public class StandInWatch {
    public static final String NAME = "Watch M";
    public static final String ADDRESS = "00:11:22:AA:BB:01";

    /** Buttons for press(): the second byte of the 02 xx packet. */
    public static final int FIND_PHONE = 0x01;
    public static final int TIME_REQUEST = 0x02;
    public static final int SHUTTER = 0x03;
    public static final int SOS = 0x0C;
    public static final int REJECT_CALL = 0x0D;

    private static final UUID SERVICE = uuid(0xFFF0);
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int ADVERTISING_INTERVAL_MS = 500;
    private static final int RSSI = -60;
    private static final int LINK_UP_MS = 300;

    private final String name;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Map<Integer, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    private boolean inRange = false;
    private boolean connected = false;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Set<Integer> notifying = new HashSet<>();

    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private final List<Integer> receivedOn = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<Integer> subscriptions = Collections.synchronizedList(new ArrayList<Integer>());

    private byte[] today = todayPacket(0, 0, 0, 0, 0, 0);
    private final List<byte[]> days = new ArrayList<>();
    private byte[] sleep = sleepPacket(0, 0);
    private final List<byte[]> sleepDays = new ArrayList<>();
    private int batteryLevel = 4;

    public StandInWatch() {
        this(NAME, ADDRESS);
    }

    /** The phone's Bluetooth adapter must exist (Robolectric gives one); it may be off. */
    public StandInWatch(String name, String address) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
        for (int written : new int[]{0xFFF1, 0xFFF3, 0xFFF5}) {
            add(written, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        }
        for (int notified : new int[]{0xFFF2, 0xFFF4, 0xFFF6}) {
            add(notified, BluetoothGattCharacteristic.PROPERTY_NOTIFY).addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
    }

    private BluetoothGattCharacteristic add(int shortUuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(shortUuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        characteristics.put(shortUuid, characteristic);
        return characteristic;
    }

    // ---- in range, connection ----

    /** Comes in range: advertises every 500 ms while not connected and accepts connections. */
    public StandInWatch advertise() {
        inRange = true;
        main.removeCallbacks(advertiser);
        main.post(advertiser);
        return this;
    }

    /** Goes out of range: stops advertising and drops the link. */
    public StandInWatch leave() {
        inRange = false;
        main.removeCallbacks(advertiser);
        if (connected) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
        return this;
    }

    public BluetoothDevice device() {
        return device;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** A GATT link with the app is up. */
    public boolean isConnected() {
        return connected;
    }

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (!inRange || connected) {
                return;
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, RSSI, scanRecord());
            }
            main.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /** Advertising data: flags and the complete local name. */
    private byte[] scanRecord() {
        byte[] nameBytes = name.getBytes();
        byte[] record = new byte[5 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        return record;
    }

    /** The app called connectGatt on this device: serve it, and connect when in range. */
    private void onConnectGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        for (int notified : new int[]{0xFFF2, 0xFFF4, 0xFFF6}) {
            shadow.allowCharacteristicNotification(characteristics.get(notified));
        }
        gatt = newGatt;
        app = shadow.getGattCallback();
        connected = false;
        notifying.clear();
        shadow.setGattCallback(new Link(newGatt, app));
        if (inRange) {
            // As on a phone, the link comes up a moment after the app asks for it.
            main.postDelayed(() -> {
                if (gatt == newGatt && inRange && !shadow.isClosed()) {
                    shadow.notifyConnection(device.getAddress());
                }
            }, LINK_UP_MS);
        }
    }

    /**
     * Sits between the GATT client and the app's callback, so the watch sees each write and
     * subscription as it happens; every event goes on to the app.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt linkGatt;
        private final BluetoothGattCallback to;

        Link(BluetoothGatt linkGatt, BluetoothGattCallback to) {
            this.linkGatt = linkGatt;
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (linkGatt == gatt) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                if (!connected) {
                    notifying.clear();
                    if (inRange) {
                        advertise();
                    }
                }
            }
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(CCCD)) {
                int shortUuid = shortUuid(descriptor.getCharacteristic().getUuid());
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    notifying.remove(shortUuid);
                } else {
                    notifying.add(shortUuid);
                    subscriptions.add(shortUuid);
                }
            }
            to.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] packet = characteristic.getValue().clone();
            received.add(packet);
            receivedOn.add(shortUuid(characteristic.getUuid()));
            to.onCharacteristicWrite(g, characteristic, status);
            answer(packet);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            to.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            to.onDescriptorRead(g, descriptor, status, value);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            to.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            to.onMtuChanged(g, mtu, status);
        }
    }

    // ---- what the app wrote ----

    /** Every packet the app wrote, in order (copies). */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Every packet the app wrote, in order, as hex like "24 03 13 01 14 00 00 00 00 00". */
    public List<String> receivedHex() {
        List<String> hex = new ArrayList<>();
        for (byte[] packet : received()) {
            hex.add(hex(packet));
        }
        return hex;
    }

    /** The packets the app wrote to one characteristic, e.g. receivedHex(0xFFF3). */
    public List<String> receivedHex(int shortUuid) {
        List<String> hex = new ArrayList<>();
        synchronized (received) {
            for (int i = 0; i < received.size(); i++) {
                if (receivedOn.get(i) == shortUuid) {
                    hex.add(hex(received.get(i)));
                }
            }
        }
        return hex;
    }

    /** The characteristics whose notifications the app switched on, in order, e.g. [0xFFF2, 0xFFF6]. */
    public List<Integer> subscriptions() {
        synchronized (subscriptions) {
            return new ArrayList<>(subscriptions);
        }
    }

    /** Forgets the packets and subscriptions seen so far. */
    public void clearReceived() {
        synchronized (received) {
            received.clear();
            receivedOn.clear();
        }
        subscriptions.clear();
    }

    public static String hex(byte[] packet) {
        StringBuilder hex = new StringBuilder();
        for (byte b : packet) {
            hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    // ---- state the answers come from ----

    /**
     * Today's activity, sent as the 0x13 packet: km and kcal go out in tenths, miles are worked
     * out from km, goal is the one byte the watch keeps.
     */
    public StandInWatch setToday(long steps, double km, double kcal, int hours, int minutes, int goal) {
        today = todayPacket(steps, km, kcal, hours, minutes, goal);
        return this;
    }

    /** One stored day, sent as a 0x17 frame on 19 02. */
    public StandInWatch addDay(int year, int month, int day, long steps, double km, double kcal,
                               int hours, int minutes, int goal) {
        byte[] content = new byte[16];
        content[0] = (byte) (year % 100);
        content[1] = (byte) month;
        content[2] = (byte) day;
        putActivity(content, 3, steps, km, kcal, hours, minutes, goal);
        days.add(frame(0x17, content));
        return this;
    }

    /** Today's sleep, sent as the 0x15 packet on 19 03. */
    public StandInWatch setSleep(int level, int minutes) {
        sleep = sleepPacket(level, minutes);
        return this;
    }

    /** One stored night, sent as a 0x88 frame on 19 04. */
    public StandInWatch addSleepDay(int year, int month, int day, int level, int minutes) {
        sleepDays.add(frame(0x88, new byte[]{(byte) (year % 100), (byte) month, (byte) day, (byte) level,
                (byte) (minutes >> 8), (byte) minutes}));
        return this;
    }

    /** Battery level, 0-4 (a quarter of the bar each), sent as 1C xx on 20 01. */
    public StandInWatch setBattery(int level) {
        batteryLevel = level;
        return this;
    }

    // ---- what the watch sends ----

    /** Presses a button: sends 02 xx, e.g. press(SOS) sends 02 0C 0E. */
    public void press(int button) {
        send(short3(0x02, button));
    }

    /** Sends today's 0x13 packet unasked, as the watch does while counting steps. */
    public void sendToday() {
        send(today);
    }

    /**
     * Sends a packet as a notification: 3 bytes on FFF2, 10 on FFF4, others on FFF6. A
     * characteristic the app has not subscribed to drops it, as on a real link.
     */
    public void send(byte[] packet) {
        final int on = packet.length == 3 ? 0xFFF2 : packet.length == 10 ? 0xFFF4 : 0xFFF6;
        final byte[] value = packet.clone();
        main.post(() -> {
            if (!connected || !notifying.contains(on)) {
                return;
            }
            BluetoothGattCharacteristic characteristic = characteristics.get(on);
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic, value.clone());
        });
    }

    /** ACKs a packet from the app, or answers it when it is a request. */
    private void answer(byte[] packet) {
        if (!checksumOk(packet)) {
            send(short3(0x01, 0x55));
            return;
        }
        int command = packet[0] & 0xFF;
        int argument = packet[1] & 0xFF;
        if (packet.length == 3 && command == 0x01) {
            return;
        }
        if (packet.length == 3 && command == 0x19 && argument == 1) {
            send(today);
        } else if (packet.length == 3 && command == 0x19 && argument == 2) {
            sendAll(days);
        } else if (packet.length == 3 && command == 0x19 && argument == 3) {
            send(sleep);
        } else if (packet.length == 3 && command == 0x19 && argument == 4) {
            sendAll(sleepDays);
        } else if (packet.length == 3 && command == 0x20 && argument == 1) {
            send(short3(0x1C, batteryLevel));
        } else {
            send(short3(0x01, 0xAA));
        }
    }

    /** A stored batch between the begin (14 53) and over (14 45) markers. */
    private void sendAll(List<byte[]> packets) {
        send(short3(0x14, 0x53));
        for (byte[] packet : packets) {
            send(packet);
        }
        send(short3(0x14, 0x45));
    }

    /** 3-byte packets end in the sum of the first two; frames (24 len ...) in the sum of command and content. */
    private static boolean checksumOk(byte[] packet) {
        if (packet.length == 3) {
            return packet[2] == (byte) (packet[0] + packet[1]);
        }
        if (packet.length < 2 || packet[0] != 0x24) {
            return false;
        }
        int length = packet[1] & 0xFF;
        return length >= 1 && length + 1 < packet.length && packet[length + 1] == sum(packet, 2, length - 1);
    }

    // ---- packet layouts ----

    private static byte[] short3(int command, int argument) {
        return new byte[]{(byte) command, (byte) argument, (byte) (command + argument)};
    }

    /** 24, length (content + 2), command, content, checksum of command and content; 20 bytes. */
    private static byte[] frame(int command, byte[] content) {
        byte[] frame = new byte[20];
        frame[0] = 0x24;
        frame[1] = (byte) (content.length + 2);
        frame[2] = (byte) command;
        System.arraycopy(content, 0, frame, 3, content.length);
        frame[content.length + 3] = sum(frame, 2, content.length + 1);
        return frame;
    }

    /** 13, steps (3), km*10 (2), miles*10 (2), kcal*10 (3), hours, minutes, goal; last byte the sum of the rest. */
    private static byte[] todayPacket(long steps, double km, double kcal, int hours, int minutes, int goal) {
        byte[] packet = new byte[20];
        packet[0] = 0x13;
        putActivity(packet, 1, steps, km, kcal, hours, minutes, goal);
        packet[19] = sum(packet, 0, 19);
        return packet;
    }

    /** 15, sleep level, minutes (2); last byte the sum of the rest. */
    private static byte[] sleepPacket(int level, int minutes) {
        byte[] packet = new byte[20];
        packet[0] = 0x15;
        packet[1] = (byte) level;
        packet[2] = (byte) (minutes >> 8);
        packet[3] = (byte) minutes;
        packet[19] = sum(packet, 0, 19);
        return packet;
    }

    private static void putActivity(byte[] to, int at, long steps, double km, double kcal, int hours, int minutes, int goal) {
        long km10 = Math.round(km * 10);
        long miles10 = Math.round(km * 10 / 1.609344);
        long kcal10 = Math.round(kcal * 10);
        to[at] = (byte) (steps >> 16);
        to[at + 1] = (byte) (steps >> 8);
        to[at + 2] = (byte) steps;
        to[at + 3] = (byte) (km10 >> 8);
        to[at + 4] = (byte) km10;
        to[at + 5] = (byte) (miles10 >> 8);
        to[at + 6] = (byte) miles10;
        to[at + 7] = (byte) (kcal10 >> 16);
        to[at + 8] = (byte) (kcal10 >> 8);
        to[at + 9] = (byte) kcal10;
        to[at + 10] = (byte) hours;
        to[at + 11] = (byte) minutes;
        to[at + 12] = (byte) goal;
    }

    private static byte sum(byte[] bytes, int start, int count) {
        byte sum = 0;
        for (int i = start; i < start + count; i++) {
            sum += bytes[i];
        }
        return sum;
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", shortUuid));
    }

    private static int shortUuid(UUID uuid) {
        return (int) (uuid.getMostSignificantBits() >>> 32) & 0xFFFF;
    }
}
