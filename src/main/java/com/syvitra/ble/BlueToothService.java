/*
 * Keeps a BLE link between the phone and a watch and speaks the watch's framed command protocol
 * over it. A connection is found by scanning or by reconnecting to a saved address. Discovery
 * starts a chain of GATT reads (battery, device version, hardware version, then the data
 * characteristic). Descriptor writes then trigger a bond or login command. Outgoing commands are
 * framed by CmdManager, split into 20-byte packets (one per write callback) and re-sent by a
 * polling thread until a matching ACK arrives. Incoming notifications are reassembled by the
 * header's length, CRC-checked, acknowledged, decoded, stored through SmaDao and broadcast. The
 * GATT callback thread, two polling threads, a main-thread Handler and receivers share all of this
 * through plain fields.
 */
package com.syvitra.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.alravia.watch.R;
import com.syvitra.LouisApplication;
import com.syvitra.adapter.TimeField;
import com.syvitra.db.Sma;
import com.syvitra.db.SmaDao;
import com.syvitra.db.entity.AimEntity;
import com.syvitra.db.entity.LongSitEntity;
import com.syvitra.db.entity.SleepEntity;
import com.syvitra.db.entity.SportEntity;
import com.syvitra.db.entity.UserEntity;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Android does not bind to this service (onBind returns null); it is started, and other components
 * reach it through the "AskAction" broadcasts handled by ActionListener.
 */
public class BlueToothService extends Service implements SwatchManager {

    /**
     * Action of the system phone-state broadcast; registerListener subscribes
     * PhoneBroadcastReceiver to it so incoming calls can be signalled to the watch.
     */
    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";
    private static final String TAG = "TAG";
    /**
     * Scan results weaker than -88 dBm are ignored, so only a watch close to the phone is picked
     * up.
     */
    private static final int MIN_RSSI = -88;
    private static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
    /**
     * The command still waiting for an ACK, shared across all threads. ResendThread re-sends it
     * while it is non-null and send_success is false. It is cleared by a matching ACK, by writing
     * an outgoing ACK frame and by an empty notification. closeBluetoothGatt resets it to
     * login_cmds.
     */
    private static byte[] cmd_bytes;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Characteristic most recently targeted by readspcial or getCharacteristics; notifications are
     * enabled on it before it is read.
     */
    private BluetoothGattCharacteristic RXCharacteristic;
    private BluetoothGattService mBlueToothService, RxService;
    private BluetoothDevice toothDevice;
    private BluetoothGattCharacteristic WXCharacteristic;
    private ReconnectThread reconnectThread;
    private ResendThread resendThread;
    /**
     * The last framed login command. closeBluetoothGatt copies it back into cmd_bytes, so the
     * resend logic offers it again after a disconnect.
     */
    private byte[] login_cmds;

    private LouisApplication application;
    /**
     * Reset to false by every writeRXCharacteristic call. It becomes true when a notification
     * matches sendAck_Bytes, or when ResendThread gives up after three retries.
     */
    private boolean send_success = false;
    /**
     * Set when the watch accepts OTA mode; onDestroy then keeps toothDevice instead of clearing
     * it.
     */
    private boolean isOta = false;
    private boolean isBonded = false;
    private boolean hasLogin = false;
    /**
     * 1 between the watch's sync_start and sync_end notifications; decoded sleep records are
     * written to the database only while it is 1.
     */
    private int syncOpenOrClose=0;

    /**
     * Hex of the ACK expected for the last written command, from CmdManager.getSendACK. The two
     * fields below it hold the expected ACKs of the time and sport pushes, so reciveData can tell
     * which step was just acknowledged.
     */
    private String sendAck_Bytes;
    private String sytem_time_Ack;
    private String sync_Ack;
    private String sport_Ack;
    private IntentFilter filter;
    private SmaDao dao;
    private Handler mHandler = new Handler();
    private String swatch_type;
    /**
     * Payload for bond and login, built in onStartCommand from the user id; ActionListener empties
     * it before unbinding.
     */
    byte[] id_bytes;
    /**
     * Address captured when bonding starts; it is saved as the bonded address only when the watch
     * reports a successful bond.
     */
    private String addres;
    private IntentFilter blueFilter;

    String userAccount = "";
    String fAccount = "";
    /**
     * For each scan result that is strong enough and has a non-blank name matching the expected
     * one, stops the scan, clears bondNoResult, waits 500 ms on the scan callback thread and
     * connects.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            if (rssi >= MIN_RSSI) {
                String deviceName;
                if (device.getName() == null) {
                    deviceName = "";
                } else {
                    deviceName = device.getName().trim();
                }
                if (!TextUtils.isEmpty(deviceName)) {
                    Log.i(TAG, device.getName() + "," + device.getAddress() + "," + rssi);

                    // swatch_type is assigned in onStartCommand from the application's stored
                    // watch type.
                    if (swatch_type.equals("HEAD") || swatch_type.equals("HEAD")) {
                        if ((deviceName.equals("HEAD") || deviceName.equals("HEAD")) && device != null) {
                            mBluetoothAdapter.stopLeScan(this);
                            CmdKeyValue.BLE.bondNoResult = false;
                            SystemClock.sleep(500);
                            connectBLE(device);
                        }
                    } else if (swatch_type.equals("HEAD") || swatch_type.equals("HEAD")) {
                        if ((deviceName.equals("HEAD") || deviceName.equals("HEAD")) && device != null) {
                            mBluetoothAdapter.stopLeScan(this);
                            CmdKeyValue.BLE.bondNoResult = false;
                            SystemClock.sleep(500);
                            connectBLE(device);
                        }
                    }
                }
            }
        }
    };

    /**
     * Frame buffer handed to praserData; reciveData allocates a new one of size len for every
     * notification.
     */
    byte[] rt;
    /**
     * Drives the connection chain: connect, discover services, read battery, then device version,
     * then hardware version, then the data characteristic, then descriptor writes, then bond or
     * login.
     */
    private BluetoothGattCallback callback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, status + "," + newState);

            // Discovery starts only when the connect succeeded with GATT_SUCCESS; the global
            // MacAddress is updated at the same time.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    Log.i(TAG, "STATE_CONNECTED");
                    BluetoothDevice device = gatt.getDevice();
                    String address = device.getAddress().trim();
                    gatt.discoverServices();
                    CmdKeyValue.BLE.MacAddress = address;
                }
            }

            // A disconnect is handled whatever the status: the link is marked down, listeners are
            // told and the GATT is closed. ReconnectThread then sees isConnected false on its next
            // 20-second pass and reconnects.
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                Log.i(TAG, "STATE_DISCONNECTED");
                application.isConnected = false;
                Intent locIntent = new Intent("action_update_ble_state");
                sendBroadcast(locIntent);
                closeBluetoothGatt();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "onServicesDiscovered");
            // One GATT request at a time: each read's callback starts the next, the last one the watch link
            readBatteryLevel(status, CmdKeyValue.Uuid.BATTERY_SERVICE, CmdKeyValue.Uuid.BATTERY_LEVEL_CHARACTERISTIC);
        }

        // The three read* wrappers behave identically: each passes mBluetoothGatt (not the
        // callback's gatt) to readspcial. Their names only mark which step of the read chain is
        // running.
        public void readDeviceVersion(int status, UUID serivce, UUID characteristic) {
            readspcial(mBluetoothGatt, status, serivce, characteristic);
        }

        public void readBatteryLevel(int status, UUID serivce, UUID characteristic) {
            readspcial(mBluetoothGatt, status, serivce, characteristic);
        }

        public void readWatchData(int status, UUID serivce, UUID characteristic) {
            readspcial(mBluetoothGatt, status, serivce, characteristic);
        }

        // With both UUIDs given, enables notifications on the characteristic, requests a read and
        // writes its descriptors. With only a service, it searches that service for the data
        // characteristic. If the service is missing, getService returns null, the dereference
        // throws, and the catch falls back to displayGattServices. The status argument is not
        // used.
        private synchronized void readspcial(BluetoothGatt gatt, int status, UUID serviceUUID, UUID characteristicUUID) {
            if (serviceUUID != null) {
                try {
                    mBlueToothService = gatt.getService(serviceUUID);
                    if (characteristicUUID != null) {
                        RXCharacteristic = mBlueToothService.getCharacteristic(characteristicUUID);
                        gatt.setCharacteristicNotification(RXCharacteristic, true);
                        gatt.readCharacteristic(RXCharacteristic);
                        getDescriptor(RXCharacteristic);
                    } else {
                        getCharacteristics(gatt, mBlueToothService);
                    }
                } catch (Exception e) {
                    displayGattServices(gatt);
                }
            } else {
                displayGattServices(gatt);
            }
        }

        // Fallback search: walks every discovered service and hands only the RX service to
        // getCharacteristics.
        private void displayGattServices(BluetoothGatt gatt) {
            List<BluetoothGattService> gattServices = gatt.getServices();
            if (gattServices == null)
                return;
            for (BluetoothGattService gattService : gattServices) {
                if (gattService.getUuid().equals(CmdKeyValue.Uuid.RX_SERVICE_UUID)) {
                    getCharacteristics(gatt, gattService);
                }
            }
        }

        // Selects the RX data characteristic and prepares it exactly as readspcial does:
        // notification on, read, descriptors written.
        private void getCharacteristics(BluetoothGatt gatt, BluetoothGattService gattService) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            //Loops through available Characteristics.
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                if (gattCharacteristic.getUuid().equals(CmdKeyValue.Uuid.RX_CHAR_UUID)) {
                    RXCharacteristic = gattCharacteristic;
                    gatt.setCharacteristicNotification(RXCharacteristic, true);
                    gatt.readCharacteristic(RXCharacteristic);
                    getDescriptor(RXCharacteristic);
                } else if (gattCharacteristic.getUuid().equals(CmdKeyValue.Uuid.BATTERY_LEVEL_CHARACTERISTIC)) {
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            byte[] cmds = characteristic.getValue();
            // An 8-byte frame starting 0xAB 0x10 is an ACK, the shape rebackACK builds. Once it is
            // written, cmd_bytes is cleared so ResendThread does not re-send the ACK itself.
            if (cmds.length == 8 && ((cmds[1] & 0XFF) == 0x10) && ((cmds[0] & 0XFF) == 0xAB)) {
                cmd_bytes = null;
            }
            // Multi-packet send: each successful write on WX_CHAR_UUID sends the next packet. For
            // a 45-byte command, count is 3. The first packet goes out from writeRXCharacteristic;
            // callbacks 1 and 2 send packets 1 and 2; callback 3 reaches count and ends the
            // command. A failed status stops the chain and leaves isWriteCMD true.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().equals(CmdKeyValue.Uuid.WX_CHAR_UUID)) {
                    if (isWriteCMD) {
                        cmd_sendpacket++;
                        if (cmd_sendpacket >= cmd_count) {
                            isWriteCMD = false;
                            Log.i(TAG, "onCharacteristicWrite>>>>写完毕");
                        } else {
                            sendPacket(cmd_sendpacket);
                        }
                    }
                }
            }
        }

        // Each completed read starts the next one, so only one GATT read is outstanding at a time.
        // The battery byte is passed signed to editBatteryLevel but broadcast unsigned (v[0] &
        // 0xff).
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            //读取电池
            if (characteristic.getUuid().equals(CmdKeyValue.Uuid.BATTERY_LEVEL_CHARACTERISTIC)) {
                byte[] v = characteristic.getValue();
                application.editBatteryLevel(v[0]);
                Intent intent = new Intent("BatteryActionResult");
                intent.putExtra("BatteryReslut", v[0] & 0xff);
                sendBroadcast(intent);
                readDeviceVersion(status, CmdKeyValue.Uuid.DEVICE_SERVICE, CmdKeyValue.Uuid.DEVICE_VERSION);
            }//读取设备版本号
            else if (characteristic.getUuid().equals(CmdKeyValue.Uuid.DEVICE_VERSION)) {
                byte[] v = characteristic.getValue();
                Log.e(TAG, "DEVICE_VERSION =  " + new String(v));
                application.editBondedDeviceVersion(new String(v));
                readDeviceVersion(status, CmdKeyValue.Uuid.DEVICE_SERVICE, CmdKeyValue.Uuid.HARDWARE_VERSION);
            }
            //读取硬件版本号
            else if (characteristic.getUuid().equals(CmdKeyValue.Uuid.HARDWARE_VERSION)) {
                byte[] v = characteristic.getValue();
                Log.e(TAG, "HARDWARE_VERSION =  " + new String(v));
                application.editBondedHardWareVersion(new String(v));
                readWatchData(status, CmdKeyValue.Uuid.RX_SERVICE_UUID, CmdKeyValue.Uuid.RX_CHAR_UUID);
            }
        }

        // Only notifications from the RX data characteristic are processed; the other branches do
        // nothing.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.i(TAG, "onCharacteristicChanged>>>>>>");
            if (characteristic.getUuid().equals(CmdKeyValue.Uuid.RX_CHAR_UUID)) {
                reciveData(characteristic.getValue());
            } else if (characteristic.getUuid().equals(CmdKeyValue.Uuid.BATTERY_LEVEL_CHARACTERISTIC)) {
            } else if (characteristic.getUuid().equals(CmdKeyValue.Uuid.DEVICE_VERSION)) {
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        // Runs for every descriptor write that completes, including those from the battery and
        // version reads. Whenever the RX service exists it sends bond (first bonding, not yet
        // bonded) and/or login (already bonded). The address is captured here so it can be saved
        // if the bond succeeds.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            BluetoothGattService gattService = gatt.getService(CmdKeyValue.Uuid.RX_SERVICE_UUID);
            if (gattService != null) {
                if (CmdKeyValue.BLE.firstBonded && !application.getBonded()) {
                    bond(id_bytes);
                    addres = gatt.getDevice().getAddress();
                    Intent bond_Intent = new Intent("StartBondAction");
                    sendBroadcast(bond_Intent);
                }
                if (application.getBonded()) {
                    login(id_bytes);
                }
            }
        }
    };

    /**
     * True while packets of cmd_packet remain to be sent by onCharacteristicWrite.
     */
    private boolean isWriteCMD = false;
    /**
     * Bytes of the incoming frame collected so far; len is the full frame length taken from the
     * last header packet.
     */
    private ArrayList<Byte> dlist = new ArrayList<>();
    private int len = 0;
    private ActionListener listener = new ActionListener();
    /**
     * True from the first ringing event of a call until the phone goes idle. The watch's silence
     * button acts only while it is true, and the saved ringer mode is restored only when it was
     * set.
     */
    private boolean callRunning = false;
    /**
     * Ringer mode captured when a call starts ringing, restored when the call ends.
     */
    private int ringer_mode;
    PhoneBroadcastReceiver telReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * serviceStart and isRun are set before the two threads start, because both loop on them. The
     * threads can run before onStartCommand has loaded the bonded address and watch type.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, getClass().getSimpleName() + " >>>> onCreate");
        application = (LouisApplication) getApplication();
        dao = new SmaDao(getBaseContext());
        userAccount = application.getAccount();
        filter = new IntentFilter();
        filter.addAction("AskAction");
        hasLogin = application.getLoginStatus();
        setForegound();
        serviceStart = true;
        CmdKeyValue.BLE.isRun = true;
        application.isConnected = false;
        reconnectThread = new ReconnectThread();
        reconnectThread.start();
        resend = true;
        resendThread = new ResendThread();
        resendThread.start();
        registerListener();
    }

    /**
     * Stops both loops through their flags and interrupts. ReconnectThread sleeps with
     * SystemClock.sleep, which ignores interrupts, so it exits only when it next checks
     * serviceStart.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, getClass().getSimpleName() + " >>>> onDestroy");
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        serviceStart = false;
        CmdKeyValue.BLE.isRun = false;
        CmdKeyValue.BLE.bondNoResult = false;
        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
        resend = false;
        if (resendThread != null) {
            resendThread.interrupt();
            resendThread = null;
        }
        closeBluetoothGatt();

        // During OTA the device reference is kept, because the OTA broadcast has already carried
        // it.
        if (!isOta)
            toothDevice = null;
        CmdKeyValue.BLE.MacAddress = null;
        cmd_bytes = null;
        unregisterListener();

    }

    /**
     * Reloads the bonded address, user id and watch type on every start command; START_STICKY asks
     * the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CmdKeyValue.BLE.MacAddress = application.getBondedDeviceAddress();
        CmdKeyValue.BLE.user_id = (byte) application.getUserID();
        swatch_type = application.getWatchType();
        // The user id is cast to a byte, so only its low 8 bits reach the bond and login payloads.
        id_bytes = new byte[]{CmdKeyValue.BLE.user_id};
        return START_STICKY;
    }

    /**
     * A null device means "find one": it starts an LE scan, and the scan callback calls back in
     * with a match. Otherwise it opens a direct (non-autoConnect) GATT connection and records the
     * device and address. The return value is always true.
     */
    public synchronized boolean connectBLE(BluetoothDevice toothDevice) {
        if (toothDevice == null) {
            Log.i(TAG, "connectBLE null");
            initializeBluetooth();
        } else {
            mBluetoothGatt = toothDevice.connectGatt(this, false, callback);
            Log.i(TAG, "connectBLE !null address = " + toothDevice.getAddress());
            this.toothDevice = toothDevice;
            CmdKeyValue.BLE.MacAddress = toothDevice.getAddress();
        }
        return true;
    }

    /**
     * Fetches the Bluetooth manager and adapter, and starts the scan only when the LE feature is
     * present; a toast reports missing LE support or a missing manager or adapter.
     */
    public void initializeBluetooth() {
        Log.i(TAG, "initializeBluetooth");
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                return;
            }
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
        if (mBluetoothManager == null || mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Writes ENABLE_NOTIFICATION_VALUE to every descriptor of the characteristic and then requests
     * a read of each. Each completed write reaches onDescriptorWrite.
     */
    private void getDescriptor(BluetoothGattCharacteristic characteristic) {
        List<BluetoothGattDescriptor> gattDescriptors = characteristic.getDescriptors();

        for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
            gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(gattDescriptor);//开始写descriptor数据
            mBluetoothGatt.readDescriptor(gattDescriptor);
        }
    }

    /**
     * Synchronized, because the resend thread, receivers, the GATT callback and the login
     * follow-up thread all call it. The command is recorded as pending, send_success is reset and
     * the expected ACK is computed. Then only the first 20-byte packet is sent;
     * onCharacteristicWrite sends the rest. The 200 ms sleep spaces consecutive commands.
     */
    public synchronized void writeRXCharacteristic(byte[] value) {

        if (value != null) {
            cmd_bytes = value;
            send_success = false;
            sendAck_Bytes = ToolKit.bytesToHexString(CmdManager.getSendACK(value));

            if ((value != null || value.length >= 0) && mBluetoothGatt != null) {
                int len = value.length;
                int count = 0;

                // 每包最多 20 字节
                if (len % 20 == 0) {
                    count = len / 20;
                } else {
                    count = len / 20 + 1;
                }

                // Packet count rounds up: 45 bytes gives 45 % 20 = 5, so count = 45 / 20 + 1 = 3;
                // 40 bytes gives exactly 2.
                cmd_len = len;
                cmd_count = count;
                cmd_packet = value;
                cmd_sendpacket = 0;
                isWriteCMD = true;
                sendPacket(cmd_sendpacket);
                SystemClock.sleep(200);
            }
        }
    }

    private int cmd_sendpacket;
    private byte[] cmd_packet;
    private int cmd_count;
    private int cmd_len;

    /**
     * Copies bytes index*20 up to the command end, at most 20 of them: with cmd_len 45, index 2
     * yields bytes 40 to 44. The RX service and write characteristic are looked up on every call;
     * if either is missing nothing is written and the chain stops.
     */
    private void sendPacket(int index) {
        Log.i(TAG, "sendPacket>>>>" + index);
        int j = index;
        ArrayList<Byte> sublist = new ArrayList<>();
        for (int n = 0; n < 20; n++) {
            if ((j * 20 + n) < cmd_len) {
                sublist.add(cmd_packet[j * 20 + n]);
            }
        }
        // This local array shadows the static cmd_bytes, so building a packet does not touch the
        // pending command.
        byte[] cmd_bytes = new byte[sublist.size()];
        for (int k = 0; k < cmd_bytes.length; k++) {
            cmd_bytes[k] = sublist.get(k);
        }

        if (mBluetoothGatt != null) {
            RxService = mBluetoothGatt.getService(CmdKeyValue.Uuid.RX_SERVICE_UUID);
            if ((RxService != null)) {
                WXCharacteristic = RxService.getCharacteristic(CmdKeyValue.Uuid.WX_CHAR_UUID);
                if (WXCharacteristic != null) {
                    WXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    WXCharacteristic.setValue(cmd_bytes);
                    if (mBluetoothGatt != null) {
                        boolean status = mBluetoothGatt.writeCharacteristic(WXCharacteristic);
                        Log.e(TAG, "writeRXCharacteristic STATUS = " + status);
                    }
                }
            }
        }
    }

    /**
     * 获取今天之前第 index_day 天的日期
     */
    private String getCurDate(int index_day) {

        int gyear;
        int gmonth;
        int gday;

        Calendar calendar = Calendar.getInstance();
        gyear = calendar.get(Calendar.YEAR);
        gmonth = calendar.get(Calendar.MONTH);
        gday = calendar.get(Calendar.DAY_OF_MONTH);

        // Subtracting from DATE lets the lenient Calendar roll back across month and year ends; on
        // the 1st, index_day 1 gives the last day of the previous month.
        int day = calendar.get(Calendar.DATE);
        calendar.set(Calendar.DATE, day - index_day);

        Date dt = calendar.getTime();
        // The yyyy-MM-dd form is the same date key the sport records are stored under
        // (setCountDate), so getCurDaySportData can find today's entry.
        DateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        return ft.format(dt);
    }

    /**
     * The link is marked down even when there is no GATT; the "localAction" ble=0 broadcast goes
     * out only if one was open. Resetting cmd_bytes to login_cmds keeps the login frame pending;
     * while mBluetoothGatt is null, resending it writes nothing.
     */
    public void closeBluetoothGatt() {
        application.isConnected = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            Intent locIntent = new Intent("localAction");
            locIntent.putExtra("ble", 0);
            sendBroadcast(locIntent);
        }
        cmd_bytes = login_cmds;
    }

    /**
     * Sorts each notification three ways. A header packet starts a new frame. An ACK packet is
     * compared with the expected ACK. Then every non-empty packet, ACKs included, goes through the
     * length-based reassembly below. When dlist reaches exactly len bytes the frame goes to
     * praserData.
     */
    private void reciveData(byte[] data) {
        byte prv_No = (byte) (CmdManager.serialNum - 1);
        String seral_s = ToolKit.bytesToHexString(new byte[]{prv_No});
        if (data == null || data.length < 1) {
            cmd_bytes = null;
        } else {
            // A header is an 8-byte packet starting 0xAB whose second byte is neither the ACK
            // marker 0x10 nor 0x30. Its byte 3 is the payload length: data[3] = 12 gives len = 20,
            // so one 12-byte continuation completes the frame.
            if (data.length > 1 && (data[0] & 0XFF) == 0XAB && (data[1] & 0XFF) != 0x10 && (data[1] & 0XFF) != 0x30) {
                if ((data[0] & 0XFF) == 0XAB && data.length == 8) {
                    dlist.clear();
                    // 8 字节包头 + 数据长度
                    len = 8 + (data[3] & 0XFF);
                }
            } else if (data.length > 1 && (data[1] & 0XFF) == 0x10) {
                // A matching ACK clears the pending command. If it acknowledges the time sync,
                // today's sport totals are pushed next. If it acknowledges that push, the step
                // goal follows. Both pushes need a stored entry.
                String dataString = ToolKit.bytesToHexString(data);
                if (dataString.equals(sendAck_Bytes)) {
                    if (dataString.equals(sytem_time_Ack)) {
                        String dayString = getCurDate(0);
                        SportEntity sport = dao.getCurDaySportData(dayString, userAccount);
                        if (sport != null) {
                            sync_sports2watch((int) sport.getCalorie(), sport.getDistance(), sport.getSteps());
                        }
                    } else if (dataString.equals(sport_Ack)) {
                        AimEntity aimEntity = dao.getAim(userAccount);
                        if (aimEntity != null) {
                            stepAim(aimEntity.getSteps());
                        }
                    }
                    send_success = true;
                    cmd_bytes = null;
                } else {
                    send_success = false;
                }
            }

            rt = new byte[len];
            int size = data.length;
            // Reassembly example with len 20: the 8-byte header makes dlist 8, a 12-byte packet
            // brings it to 20 and the frame is parsed. A packet longer than len, or arriving when
            // dlist is already full, discards the partial frame.
            if (size <= len) {
                if (dlist.size() < len) {
                    for (byte b : data) {
                        dlist.add(b);
                    }
                    if (dlist.size() == len) {
                        praserData(rt);
                    }
                } else {
                    dlist.clear();
                }
            } else {
                dlist.clear();
            }
        }
    }

    /**
     * Copies the frame into rt, empties dlist for the next frame, then checks the CRC.
     * CmdManager.cmdCRC gets a copy with bytes 4 and 5 zeroed, and its hex must equal the received
     * frame's hex. Only then is an ACK returned. Decoding continues whether or not the check
     * passed.
     */
    private synchronized void praserData(byte[] rt) {
        for (int i = 0; i < len; i++) {
            rt[i] = dlist.get(i);
        }
        byte[] crc = new byte[len];
        ArrayList<Byte> tlist = (ArrayList<Byte>) dlist.clone();
        dlist.clear();

        for (int j = 0; j < len; j++) {
            crc[j] = tlist.get(j);
        }
        crc[4] = 0x00;
        crc[5] = 0x00;
        byte[] crcBytes = CmdManager.cmdCRC(crc);

        String crcRt = ToolKit.bytesToHexString(crcBytes);
        String dataRt = ToolKit.bytesToHexString(rt);
        if (crcRt.equals(dataRt)) {
            rebackACK(rt);
        }

        // Byte 8 picks the command group and byte 10 the key within it. In the replies decoded
        // below, byte 12 is the payload length and the payload starts at byte 13.
        Log.e(TAG, "rt[8] = " + rt[8] + ", rt[10] = " + rt[10]);
        byte cmd_byte = rt[8];
        byte cmd_key = rt[10];

        Intent intent = new Intent();
        // When the watch accepts OTA (rt[13] == 0), the reconnect loop is halted through isRun and
        // the device travels in the broadcast. Then the link is dropped and the service stops
        // itself.
        if (cmd_byte == CmdKeyValue.SystemCMD.OTA_cmd) {
            Log.e(TAG, ">>>>系统升级  rt[13] = " + rt[13]);
            if (cmd_key == CmdKeyValue.SystemCMD.OTA_back) {
                intent.setAction("OTAActionResult");
                if (rt[13] == 0x00) {
                    intent.putExtra("OTAResult", true);
                    isOta = true;
                    CmdKeyValue.BLE.isRun = false;
                    intent.putExtra("blue_tooth", toothDevice);
                    application.isConnected = true;
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                    }
                    stopSelf();
                } else {
                    intent.putExtra("OTAResult", false);
                }
            }
        }
        //闹钟
        else if (cmd_byte == CmdKeyValue.SettingCMD.setting_cmd) {
            // Alarm list: each alarm is 5 bytes, so rt[12] = 10 means two alarms, at rt[13..17]
            // and rt[18..22]. A length that is not a multiple of 5 broadcasts the action without a
            // list.
            if (cmd_key == CmdKeyValue.SettingCMD.list_back_key) {
                intent.setAction("ClockListActionString");
                int a = (int) rt[12];
                boolean isokay = rt[12] % 5 == 0;
                if (isokay) {
                    int m = rt[12] / 5;
                    ArrayList<TimeField> cmlist = new ArrayList<TimeField>(m);

                    for (int index = 0; index < m; index++) {
                        byte[] clock = new byte[5];
                        for (int j = 1; j <= 5; j++) {
                            clock[j - 1] = rt[j + 12 + (index * 5)];
                        }
                        // Counted from the end of the bit string, these are the positions
                        // clockSetting packs: repeat bits 0-6, id 11-13, minute 14-19, hour 20-24,
                        // day 25-29, month 30-33 and year 34-39.
                        String binaryString = ToolKit.bytes2BinaryStr(clock);
                        int len = binaryString.length();
                        String repeatString = binaryString.substring(len - 7, len);
                        String IDString = binaryString.substring(len - 14, len - 11);
                        String minString = binaryString.substring(len - 20, len - 14);
                        String hourString = binaryString.substring(len - 25, len - 20);
                        String dayString = binaryString.substring(len - 30, len - 25);
                        String monthString = binaryString.substring(len - 34, len - 30);
                        String yearString = binaryString.substring(len - 40, len - 34);

                        int repeat = ToolKit.binaryStr2Integer(repeatString);
                        byte ID = (byte) ToolKit.binaryStr2Integer(IDString);
                        byte min = (byte) ToolKit.binaryStr2Integer(minString);
                        byte hour = (byte) ToolKit.binaryStr2Integer(hourString);
                        byte day = (byte) ToolKit.binaryStr2Integer(dayString);
                        byte month = (byte) ToolKit.binaryStr2Integer(monthString);
                        byte year = (byte) ToolKit.binaryStr2Integer(yearString);
                        TimeField field = new TimeField();
                        field.year = year;
                        field.month = month;
                        field.day = day;
                        field.hour = hour;
                        field.mintue = min;
                        field.id = ID;
                        field.repeat = repeat;
                        cmlist.add(field);
                    }
                    intent.putExtra("ClockListResult", cmlist);
                }
            }
            //电池电量
            else if (cmd_key == CmdKeyValue.SettingCMD.battery_Back_key) {
                intent.setAction("BatteryActionResult");
                int level = (rt[13] & 0xff);
                application.editBatteryLevel(level);
                intent.putExtra("BatteryReslut", level);
                Intent bat_intent = new Intent("BatteryActionResult");
                sendBroadcast(bat_intent);
            }
            //获得手环版本号
            else if (cmd_key == CmdKeyValue.FirmWare.firware_back) {
                Log.e(TAG, "firware_back");
                int a = rt[13] & 0xff;
                int b = rt[14] & 0xff;
                int c = rt[15] & 0xff;
                String version = a + "." + b + "." + c;
                application.editBondedDeviceVersion(version);
                Intent version_intent = new Intent("FrimWareVersionResult");
                sendBroadcast(version_intent);
            }
        }
        //手环关于绑定和登陆的命令
        else if (cmd_byte == CmdKeyValue.BondLoginCMD.bondLogin_cmd) {
            // After a successful bond, the captured address is saved, the device is marked bonded
            // and startSign is raised, and the GATT is closed. ReconnectThread then sees a bonded
            // but disconnected device and reconnects to the saved address. On that connection
            // onDescriptorWrite sends login.
            if (cmd_key == CmdKeyValue.BondLoginCMD.bond_back) {
                intent.setAction("BondingActionResult");
                CmdKeyValue.BLE.bondNoResult = false;
                if (rt[13] == 0x00) {
                    Log.i(TAG, "bond_back >>>> ok");
                    application.editBondedDeviceAddress(addres);
                    intent.putExtra("bondResult", true);
                    CmdKeyValue.BLE.firstBonded = false;
                    application.editBonded(true);
                    application.editStartSign(true);
                    closeBluetoothGatt();
                    Intent finshIntent = new Intent("FinishBond");
                    sendBroadcast(finshIntent);
                } else {
                    Log.i(TAG, "bond_back >>>> fail");
                    intent.putExtra("bondResult", false);
                }
            } else if (cmd_key == CmdKeyValue.BondLoginCMD.login_back) {
                intent.setAction("LoginActionResult");
                if (rt[13] == 0x00) {
                    try {
                        Log.i(TAG, "login_back >>>> ok");
                        byte[] cm = new byte[]{0x01};
                        sync(cm);
                        intent.putExtra("loginResult", true);
                        application.isConnected = true;
                        Intent update_state_intent = new Intent("action_update_ble_state");
                        sendBroadcast(update_state_intent);

                        if (application.getStartSign()) {
                            application.editStartSign(false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SystemClock.sleep(2000);
                                    sync(new byte[]{0x01});
                                    setSystemTime();
                                    String dayString = getCurDate(0);
                                    SportEntity sport = dao.getCurDaySportData(dayString, userAccount);
                                    if (sport != null) {
                                        Log.e(TAG, "sport.tostring = " + sport.toString());
                                        sync_sports2watch((int) sport.getCalorie(), sport.getDistance(), sport.getSteps());
                                    }
                                    AimEntity entiry = dao.getAim(userAccount);
                                    if (entiry != null) {
                                        stepAim(entiry.getSteps());
                                    } else {
                                        // With no stored goal, the watch gets a default of 7000
                                        // steps.
                                        stepAim(7000);
                                    }
                                }
                            }).start();
                        }
                        Intent locIntent = new Intent("localAction");
                        locIntent.putExtra("ble", 1);
                        sendBroadcast(locIntent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "login_back >>>> fail");
                }
            } else if (cmd_key == CmdKeyValue.BondLoginCMD.unBond_Key) {
                intent.setAction("UnBondingActionResult");
            }
        }
        //同步信息命令
        else if (cmd_byte == CmdKeyValue.SprotCMD.sport_cmd) {
            if (cmd_key == CmdKeyValue.SprotCMD.sport_back) {
                Log.e(TAG, "sport_back>>>>>");
                // Record date: year = bits 1-6 of rt[13] (plus 2000 below); month = bit 0 of
                // rt[13] as its high bit over the top three bits of rt[14]; day = the low 5 bits
                // of rt[14]. For rt[13] = 0x01 and rt[14] = 0x2A, month is 8 | 1 = 9 and day is
                // 10.
                int day = (rt[14] & 0x1f);
                int month = (((rt[13] << 3) & 0x08) | (((rt[14] >> 5) & 0x07)));
                int year = ((rt[13] >> 1)) & 0x3f;

                // The payload minus its 4-byte header gives the record bytes, 8 per record
                // starting at rt[17]. rt[12] = 20 gives dl 16 and two records; a remainder that is
                // not a multiple of 8 yields no records at all.
                byte dl = (byte) (rt[12] - 4);
                ArrayList<SportEntity> splist = new ArrayList<SportEntity>();
                int slen = 0;
                if (dl % 8 == 0) {
                    slen = dl / 8;
                }
                for (int n = 0; n < slen; n++) {
                    SportEntity obj = new SportEntity();
                    byte[] sport = new byte[8];
                    for (int m = 0; m < 8; m++) {
                        int cout = 17 + (8 * n) + m;
                        if (cout < (17 + dl)) {
                            sport[m] = rt[cout];
                        }
                    }
                    String sportString = ToolKit.bytes2BinaryStr(sport);
                    int len = sportString.length();
                    // From the end of the 64-bit string: distance in bits 0-15, calories 16-34,
                    // sport time 35-38, steps 39-50, mode 51-52 and slot offset 53-63.
                    String distenceSting = sportString.substring(len - 16, len);
                    String calorieString = sportString.substring(len - 35, len - 16);
                    String sportTimeString = sportString.substring(len - 39, len - 35);
                    String stepString = sportString.substring(len - 51, len - 39);
                    String sportModeString = sportString.substring(len - 53, len - 51);
                    String offsetString = sportString.substring(len - 64, len - 53);

                    int sport_dis = ToolKit.binaryStr2Integer(distenceSting);
                    int sport_calorie = ToolKit.binaryStr2Integer(calorieString);
                    int sport_time = ToolKit.binaryStr2Integer(sportTimeString);
                    int sport_mod = ToolKit.binaryStr2Integer(sportModeString);
                    int sport_offset = ToolKit.binaryStr2Integer(offsetString);
                    int steps = ToolKit.binaryStr2Integer(stepString);
                    //计算时间
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, 2000 + year);
                    calendar.set(Calendar.MONTH, month - 1);
                    // An offset above 96 carries whole days: offset 200 moves the date on by 200 /
                    // 96 = 2 days and keeps offset 8.
                    if (sport_offset > 96) {
                        int day_index = sport_offset / 96;
                        sport_offset = (sport_offset % 96);
                        obj.setOffSet(sport_offset);
                        calendar.set(Calendar.DATE, day + day_index);
                    } else {
                        obj.setOffSet(sport_offset);
                        calendar.set(Calendar.DATE, day);
                    }

                    Date dt = calendar.getTime();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String dateString = dateFormat.format(dt);
                    obj.setCountDate(dateString);

                    // The calendar keeps the current hour and minute, so the HHmm part of the id
                    // is the moment of decoding. A two-digit offset is appended: offset 5 becomes
                    // "05".
                    DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHHmm");
                    long id = 0;
                    String offset;
                    if (sport_offset < 10) {
                        offset = "0" + sport_offset;
                    } else {
                        offset = "" + sport_offset;
                    }
                    id = Long.parseLong(dateFormat2.format(dt) + offset);
                    obj.setSport_id(id);
                    obj.setCalorie(sport_calorie);
                    obj.setDistance(sport_dis);
                    obj.setSportTime(sport_time);
                    obj.setSteps(steps);
                    obj.setUserAccount(userAccount);

                    splist.add(obj);
                    dao.addSportData(obj, userAccount);
                }
                getContentResolver().notifyChange(Sma.Sport.CONTENT_URI, null);
            } else if (cmd_key == CmdKeyValue.SprotCMD.sleep_back) {
                // The record count is read from rt[15..16] and masked to 16 bits. Records are 4
                // bytes from rt[17]; bytes beyond the declared payload stay zero. The date bits
                // are the same as in sport_back.
                int sleepheader = (rt[15] << 8) | (rt[16] << 0);
                int year = ((rt[13] >> 1)) & 0x3f;

                int month = (((rt[14] >> 5) & 0x07) | (rt[13] & 0x01) << 3);
                int day = ((rt[14]) & 0x1f);

                int sleep_count = sleepheader & 0xffff;

                byte total_len = (byte) (rt[12] - 4);
                ArrayList<SleepEntity> sleeplist = new ArrayList<SleepEntity>();

                for (int n = 0; n < sleep_count; n++) {
                    SleepEntity obj = new SleepEntity();
                    byte[] sleep = new byte[4];
                    for (int m = 0; m < 4; m++) {
                        int cout = 17 + (4 * n) + m;
                        if (cout < (17 + total_len)) {
                            sleep[m] = rt[cout];
                        }
                    }
                    String sleepString = ToolKit.bytes2BinaryStr(sleep);
                    int len = sleepString.length();
                    // Sleep state is the low 4 bits and the minute count the top 16 bits. A count
                    // above 1440 (minutes in a day) moves to later days: 1500 becomes the next day
                    // at minute 60.
                    String statusSting = sleepString.substring(len - 4, len);
                    String actionTimeString = sleepString.substring(len - 32, len - 16);

                    int sleep_model = ToolKit.binaryStr2Integer(statusSting);
                    int action_time = ToolKit.binaryStr2Integer(actionTimeString);

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, 2000 + year);
                    calendar.set(Calendar.MONTH, month - 1);
                    if (action_time > 1440) {
                        int day_index = action_time / 1440;
                        action_time = action_time % 1440;
                        calendar.set(Calendar.DATE, day + day_index);
                        obj.setActionTime(String.valueOf(action_time));
                    } else {
                        calendar.set(Calendar.DATE, day);
                        obj.setActionTime(String.valueOf(action_time));
                    }
                    Date dt = calendar.getTime();
                    if (dt != null) {
                        DateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
                        String sleep_date = dft.format(dt);
                        obj.setSleep_date(sleep_date);
                    }
                    // The id is yyyyMMdd plus the minute count padded to four digits, so minute 75
                    // gives "0075".
                    String sle_action = "";
                    DateFormat df = new SimpleDateFormat("yyyyMMdd");
                    if (action_time < 10) {
                        sle_action = "000" + action_time;
                    } else if ((9 < action_time) && (action_time < 100)) {
                        sle_action = "00" + action_time;
                    } else if ((99 < action_time) && (action_time < 1000)) {
                        sle_action = "0" + action_time;
                    } else if (action_time > 999) {
                        sle_action = "" + action_time;
                    }
                    long id = Long.parseLong(df.format(dt) + sle_action);
                    obj.setSleep_id(id);
                    
                    // Only states 1 to 3 are kept; other records are skipped after their id is
                    // computed. Records are stored only inside a sync_start/sync_end window.
                    if(sleep_model<1||sleep_model>3){
                        continue;
                    }
                    obj.setSleep_model(sleep_model);
                    obj.setSleep_type(0);
                    sleeplist.add(obj);
                    
                    if(syncOpenOrClose==1){
                        dao.addSleepData(userAccount,obj);
                    }
                }
                getContentResolver().notifyChange(Sma.Sleep.CONTENT_URI, null);
                intent.setAction("SleepActionResult");
                intent.putExtra("SleepResult", sleeplist);
                
            } else if (cmd_key == CmdKeyValue.SprotCMD.sleep_setKey) {
                // Same decoding as sleep_back, but records are marked sleep type 1, every state is
                // kept and the result goes out under the SleepSet action.
                int sleepheader = (rt[15] << 8) | (rt[16] << 0);
                int year = ((rt[13] >> 1)) & 0x3f;

                int month = (((rt[14] >> 5) & 0x07) | (rt[13] & 0x01) << 3);
                int day = ((rt[14]) & 0x1f);

                int sleep_count = sleepheader & 0xffff;
                Log.e("ljh", "sleep_count : " + sleep_count);

                byte total_len = (byte) (rt[12] - 4);
                ArrayList<SleepEntity> sleeplist = new ArrayList<SleepEntity>();

                for (int n = 0; n < sleep_count; n++) {
                    SleepEntity obj = new SleepEntity();
                    byte[] sleep = new byte[4];
                    for (int m = 0; m < 4; m++) {
                        int cout = 17 + (4 * n) + m;
                        if (cout < (17 + total_len)) {
                            sleep[m] = rt[cout];
                        }
                    }
                    String sleepString = ToolKit.bytes2BinaryStr(sleep);
                    int len = sleepString.length();
                    String statusSting = sleepString.substring(len - 4, len);
                    String actionTimeString = sleepString.substring(len - 32,
                            len - 16);

                    int sleep_model = ToolKit.binaryStr2Integer(statusSting);
                    int action_time = ToolKit
                            .binaryStr2Integer(actionTimeString);

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, 2000 + year);
                    calendar.set(Calendar.MONTH, month - 1);
                    if (action_time > 1440) {
                        int day_index = action_time / 1440;
                        action_time = (action_time % 1440);
                        calendar.set(Calendar.DATE, day + day_index);
                        obj.setActionTime(String.valueOf(action_time));
                    } else {
                        calendar.set(Calendar.DATE, day);
                        obj.setActionTime(String.valueOf(action_time));
                    }
                    Date dt = calendar.getTime();
                    if (dt != null) {
                        DateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
                        String sleep_date = dft.format(dt);
                        obj.setSleep_date(sleep_date);
                    }
                    
                    obj.setSleep_type(1);
                    obj.setSleep_model(sleep_model);
                    String sle_action = "";
                    DateFormat df = new SimpleDateFormat("yyyyMMdd");
                    if (action_time < 10) {
                        sle_action = "000" + action_time;
                    } else if ((9 < action_time) && (action_time < 100)) {
                        sle_action = "00" + action_time;
                    } else if ((99 < action_time) && (action_time < 1000)) {
                        sle_action = "0" + action_time;
                    } else if (action_time > 999) {
                        sle_action = "" + action_time;
                    }
                    long id = Long.parseLong(df.format(dt) + sle_action);
                    obj.setSleep_id(id);
                    sleeplist.add(obj);

                    if(syncOpenOrClose==1){
                        dao.addSleepData(userAccount,obj);
                    }
                }
                getContentResolver().notifyChange(Sma.Sleep.CONTENT_URI, null);
                intent.setAction("SleepSetActionResult");
                intent.putExtra("SleepSetResult", sleeplist);

            } else if(cmd_key == CmdKeyValue.SprotCMD.sync_start){

                syncOpenOrClose = 1;

            } else if(cmd_key == CmdKeyValue.SprotCMD.sync_end) {

                syncOpenOrClose = 0;
            }
        }
        //监听键值操作
        else if (cmd_byte == CmdKeyValue.ContralCMD.contral_cmd && cmd_key == CmdKeyValue.ContralCMD.contral_key) {
            byte code_v = rt[13];
            intent.setAction("ContalActionResult");
            intent.putExtra("ContralResult", code_v);
            if ((callRunning)) {
                if (code_v == 0X01) {
                    silentRing();
                }
            }
            InteractAction(code_v);
        }
        // Every parsed frame ends in one broadcast; a frame matching no branch sends an Intent
        // with no action.
        sendBroadcast(intent);
    }

    /**
     * The reply is 8 bytes: 0xAB, the ACK marker 0x10, zeros, then bytes 6 and 7 of the received
     * frame. It goes through writeRXCharacteristic, and onCharacteristicWrite clears it from
     * cmd_bytes once written.
     */
    private void rebackACK(byte[] rt) {
        byte[] Ack = new byte[8];
        Ack[0] = (byte) 0xAB;
        Ack[1] = 0x10;
        Ack[6] = rt[6];
        Ack[7] = rt[7];
        writeRXCharacteristic(Ack);
    }

    @Override
    public void bond(byte[] cmd_bytes) {
        Log.i(TAG, "bond");
        if ((cmd_bytes != null && cmd_bytes.length >= 0 && cmd_bytes.length <= 32)) {
            int len = 32;
            byte[] bond_cmd = new byte[len];
            for (int i1 = 0; i1 < cmd_bytes.length; i1++) {
                bond_cmd[i1] = cmd_bytes[i1];
            }

            byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.BondLoginCMD.bondLogin_cmd, CmdKeyValue.BondLoginCMD.bond_Key, bond_cmd);
            writeRXCharacteristic(cmd);
        }
    }

    @Override
    public void login(byte[] cmd_bytes) {
        Log.i(TAG, "login");
        if ((cmd_bytes != null && cmd_bytes.length >= 0 && cmd_bytes.length <= 32)) {
            //登陆
            int len = 32;
            byte[] bond_cmd = new byte[len];
            for (int i1 = 0; i1 < cmd_bytes.length; i1++) {
                bond_cmd[i1] = cmd_bytes[i1];
            }
            byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.BondLoginCMD.bondLogin_cmd, CmdKeyValue.BondLoginCMD.login_Key, bond_cmd);
            this.login_cmds = cmd;
            writeRXCharacteristic(cmd);
        }
    }

    @Override
    public void OTAMode(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SystemCMD.OTA_cmd, CmdKeyValue.SystemCMD.OTA_key, new byte[]{});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void systemUpdate() {
    }

    @Override
    public void getFirmWareVersion(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.FirmWare.firware_cmd, CmdKeyValue.FirmWare.firware_key, new byte[]{});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void batteryLevel(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.battery_key, new byte[]{});
        writeRXCharacteristic(cmd);
    }

    /**
     * Packs the time into 32 bits, byte 0 most significant: seconds in bits 0-5, minute 6-11, hour
     * 12-16, day 17-21, month 22-25, year 26-31. Minute 45 (101101) puts 01 in the top of byte 3
     * and 1011 in the low nibble of byte 2. The expected ACK is stored afterwards for the
     * reciveData chain.
     */
    @Override
    public void systemTimer(byte year, byte month, byte day, byte hour,
                            byte mintue, byte second) {
        byte[] cmd_bytes = new byte[4];
        cmd_bytes[3] = (byte) ((mintue << 6) | second);
        cmd_bytes[2] = (byte) ((mintue >> 2) | (hour << 4));
        cmd_bytes[1] = (byte) ((hour >> 4) | (day << 1) | (month << 6));
        cmd_bytes[0] = (byte) ((month >> 2) | (year << 2));
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.systemTime_key, cmd_bytes);
        writeRXCharacteristic(cmd);
        sytem_time_Ack = ToolKit.bytesToHexString(CmdManager.getSendACK(cmd));
    }

    /**
     * Each alarm becomes 5 bytes in the layout the alarm-list reply is decoded with. Its id is its
     * position in the list (0, 1, 2, ...), packed into bits 3-5 of byte 3. All alarms go out in
     * one command.
     */
    @Override
    public void clockSetting(List<TimeField> tlist) {
        if (tlist != null && tlist.size() > 0) {
            byte count = 0;
            ArrayList<Byte> clist = new ArrayList<Byte>();
            for (TimeField time : tlist) {
                byte[] cmd_bytes = new byte[5];
                byte repeat, year, month, day, hour, min;
                repeat = (byte) (time.repeat);
                year = time.year;
                month = time.month;
                day = time.day;
                hour = time.hour;
                min = time.mintue;
                cmd_bytes[4] = repeat;
                cmd_bytes[3] = (byte) ((min << 6) | (count << 3));
                cmd_bytes[2] = (byte) ((min >> 2) | (hour << 4));
                cmd_bytes[1] = (byte) ((month << 6) | (day << 1) | (hour >> 4));
                cmd_bytes[0] = (byte) ((year << 2) | (month >> 2));

                for (byte c : cmd_bytes) {
                    clist.add(c);
                }
                count++;
            }
            if (clist != null && clist.size() > 0) {
                byte[] cmd_bytes = new byte[clist.size()];
                for (int j = 0; j < cmd_bytes.length; j++) {
                    cmd_bytes[j] = clist.get(j);
                }

                byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.clock_key, cmd_bytes);
                writeRXCharacteristic(cmd);
            }
        }
    }

    @Override
    public void clockList() {
        byte[] cmd_bytes = new byte[]{};
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.list_key, cmd_bytes);
        writeRXCharacteristic(cmd);
    }

    /**
     * The step goal is converted by CmdKeyValue.intToBytes2 and sent as a setting command.
     */
    @Override
    public void stepAim(int steps) {
        byte[] cmd_bytes = CmdKeyValue.intToBytes2(steps);
        byte[] step = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.step_key, cmd_bytes);
        writeRXCharacteristic(step);
    }

    /**
     * The payload order is steps, distance (truncated to int), then calories. Padding is added
     * after each byte inside the loop: a 2-byte array gives b0 0 0 b1 0 0, while a 4-byte array
     * gets none. The expected ACK is stored so reciveData can follow with the step goal.
     */
    @Override
    public void sync_sports2watch(int calorys, double total_dis, int steps) {
        byte[] calorys_bytes = CmdKeyValue.intToBytes2(calorys);
        byte[] total_dis_bytes = CmdKeyValue.intToBytes2((int) (total_dis));
        byte[] steps_bytes = CmdKeyValue.intToBytes2(steps);
        byte offset = 0;
        int len = 0;

        ArrayList<Byte> s2w = new ArrayList<Byte>();
        if (steps_bytes != null) {
            len += steps_bytes.length;
            for (byte sps : steps_bytes) {
                s2w.add(sps);
                int index = 4 - steps_bytes.length;
                if (index > 0) {
                    for (int s = 0; s < index; s++) {
                        s2w.add(offset);
                    }
                }
            }
        }
        if (total_dis_bytes != null) {
            len += total_dis_bytes.length;
            for (byte dis_byte : total_dis_bytes) {
                s2w.add(dis_byte);
                int index = 4 - total_dis_bytes.length;
                if (index > 0) {
                    for (int t = 0; t < index; t++) {
                        s2w.add(offset);
                    }
                }
            }
        }
        if (calorys_bytes != null) {
            len += calorys_bytes.length;
            for (byte calory : calorys_bytes) {
                s2w.add(calory);
                int index = 4 - calorys_bytes.length;
                if (index > 0) {
                    for (int c = 0; c < index; c++) {
                        s2w.add(offset);
                    }
                }
            }
        }
        if (s2w != null && s2w.size() > 0) {
            byte[] cmd_bytes = new byte[s2w.size()];

            for (int j = 0; j < cmd_bytes.length; j++) {
                cmd_bytes[j] = s2w.get(j);
            }

            byte[] step = CmdManager.GetCmdBytes(CmdKeyValue.SprotCMD.sport_cmd, CmdKeyValue.SprotCMD.sport2watch, cmd_bytes);
            writeRXCharacteristic(step);
            sport_Ack = ToolKit.bytesToHexString(CmdManager.getSendACK(step));
        }
    }

    /**
     * Weight and height are doubled to half units: 60.5 kg becomes 121. Byte 0 holds sex in bit 7
     * and age below it; height and weight fill the lower bytes, split across byte boundaries by
     * the shifts.
     */
    @Override
    public void userInfo(int sex, int age, float high, float weigth) {
        byte[] cmd_bytes = new byte[4];
        cmd_bytes[3] = (byte) ((int) (weigth * 2) << 5);
        cmd_bytes[2] = (byte) (((int) (weigth * 2) >> 3) | (int) (high * 2)
                << 7);
        cmd_bytes[1] = (byte) ((int) (high * 2) >> 1);
        cmd_bytes[0] = (byte) (sex << 7 | age);
        byte[] user = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.user_key, cmd_bytes);
        writeRXCharacteristic(user);
    }

    @Override
    public void lostSetting(boolean isOpen) {
        byte[] cmd_bytes;
        if (isOpen) {
            cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.lost_key, new byte[]{0x02});
        } else {
            cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.lost_key, new byte[]{0x00});
        }
        writeRXCharacteristic(cmd_bytes);
    }

    /**
     * Byte 7 is the weekday mask from ToolKit.dataToByte, and the step threshold goes big-endian
     * into bytes 2 and 3 (300 gives 0x01, 0x2C).
     */
    @Override
    public void longsit(int[] days, byte end, byte start, byte sit, int steps, byte open, byte repeate) {
        byte[] cmd_bytes = new byte[8];
        byte day_byte = ToolKit.dataToByte(days);
        cmd_bytes[7] = day_byte;
        cmd_bytes[6] = end;
        cmd_bytes[5] = start;
        cmd_bytes[4] = sit;
        cmd_bytes[3] = (byte) ((steps >> 0));
        cmd_bytes[2] = (byte) ((steps >> 8));
        cmd_bytes[1] = open;
        cmd_bytes[0] = repeate;
        byte[] sit_cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.long_key, cmd_bytes);
        writeRXCharacteristic(sit_cmd);
    }

    /**
     * The notice commands here carry an empty payload; their byte[] arguments are ignored.
     */
    @Override
    public void callcoming(byte[] cmd_bytes) {
        byte[] ring_cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.call_in_key, new byte[]{});
        writeRXCharacteristic(ring_cmd_bytes);
    }

    @Override
    public void getCall(byte[] cmd_bytes) {
        byte[] ring_cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.pick_up_ley, new byte[]{});
        writeRXCharacteristic(ring_cmd_bytes);
    }

    @Override
    public void endCall(byte[] cmd_bytes) {
        byte[] endcall_cmd = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.call_end_key, new byte[]{});
        writeRXCharacteristic(endcall_cmd);
    }

    /**
     * 提醒消息
     */
    @Override
    public void msgNotic(byte[] cmd_bytes) {
        byte[] msg_cmds = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.msg_key, new byte[]{});
        writeRXCharacteristic(msg_cmds);
    }

    @Override
    public void sport(byte[] cmd_bytes) {
        writeRXCharacteristic(CmdManager.GetCmdBytes(CmdKeyValue.SprotCMD.sport_cmd, CmdKeyValue.SprotCMD.ask_key, new byte[]{}));
    }

    @Override
    public void sleep(byte[] cmd_bytes) {
        writeRXCharacteristic(CmdManager.GetCmdBytes(CmdKeyValue.SprotCMD.sport_cmd, CmdKeyValue.SprotCMD.sleep_setKey, new byte[]{}));
    }

    /**
     * The caller's bytes become the sync payload; the login path sends {0x01}.
     */
    @Override
    public void sync(byte[] cmd_bytes) {
        byte[] sync_cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.SprotCMD.sport_cmd, CmdKeyValue.SprotCMD.sync_key, cmd_bytes);
        writeRXCharacteristic(sync_cmd_bytes);
    }

    /**
     * 手表端同时显示爱心
     */
    @Override
    public void showLove() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.show_key, new byte[]{});
        writeRXCharacteristic(cmd_bytes);
    }

    @Override
    public void loveCall() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.lovecall_key, new byte[]{});
        writeRXCharacteristic(cmd_bytes);
    }

    @Override
    public void loveCallBack() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.lovecall_key_back, new byte[]{});
        writeRXCharacteristic(cmd_bytes);
    }

    @Override
    public void showLoveBack() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.show_key_back, new byte[]{});
        writeRXCharacteristic(cmd_bytes);
    }

    /**
     * Blocking: after sending unbind it sleeps 4 s for the watch, then clears the saved bond and
     * address and drops the link. After a further 500 ms it stops the reconnect loop and the
     * service. ActionListener therefore runs it on its own thread.
     */
    @Override
    public void unBond(byte[] cmd_bytes) {
        byte[] unbond_cmd = CmdManager.GetCmdBytes(CmdKeyValue.BondLoginCMD.bondLogin_cmd, CmdKeyValue.BondLoginCMD.unBond_Key, cmd_bytes);
        writeRXCharacteristic(unbond_cmd);
        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        application.editBonded(false);
        application.editBondedDeviceAddress("");
        application.isConnected = false;
        CmdKeyValue.BLE.isRun = false;
        CmdKeyValue.BLE.firstBonded = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
        Intent intent = new Intent("UnBondingActionResult");
        sendBroadcast(intent);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
        stopSelf();
    }

    /**
     * The phone receiver gets the highest priority. On API 33+ the AskAction receiver is
     * registered not exported; earlier, senders must hold the app's ".permission.ASK". The SMS
     * observer is added last.
     */
    public void registerListener() {
        telReceiver = new PhoneBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(B_PHONE_STATE);
        intentFilter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(telReceiver, intentFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(listener, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(listener, filter, getPackageName() + ".permission.ASK", null);
        }
        addSMSObserver();
    }

    public void unregisterListener() {
        unregisterReceiver(telReceiver);
        unregisterReceiver(listener);
        getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * 挂断电话
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void endCall() {
        // Reaches the hidden ITelephony through reflection to end the call, or for the matching
        // watch type to turn the radio off and silence the ringer. If reflection fails, an ordered
        // media-button broadcast is sent instead; for that watch type the ringer is also set to
        // silent.
        TelephonyManager telMag = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;
        try {
            //ITelephone
            Method mthEndCall = c.getDeclaredMethod("getITelephony", (Class[]) null);
            mthEndCall.setAccessible(true);
            final ITelephony iTel = (ITelephony) mthEndCall.invoke(telMag, (Object[]) null);
            if (swatch_type == "HEAD") {
                iTel.setRadio(false);
                iTel.silenceRinger();
            } else {
                iTel.endCall();
            }
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            KeyEvent keyEvent;
            if (swatch_type == "HEAD") {
                keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                this.sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");

                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else {
                keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                this.sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
            }
        }
    }
    /**
     * 来电静音
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void silentRing() {
        // Silences the ringer through the reflected ITelephony, falling back to silent ringer
        // mode. PhoneBroadcastReceiver restores the saved mode when the call ends.
        TelephonyManager telMag = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;
        try {
            Method mthEndCall = c.getDeclaredMethod("getITelephony", (Class[]) null);
            mthEndCall.setAccessible(true);
            final ITelephony iTel = (ITelephony) mthEndCall.invoke(telMag, (Object[]) null);
            iTel.setRadio(false);
            iTel.silenceRinger();
        } catch (Exception e) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    int code_key = 0;
    private final int show_love = 32;
    private final int call = 33;

    /**
     * Maps the two long-press codes to code_key values 32 and 33; other codes leave code_key
     * unchanged.
     */
    public void InteractAction(int code_v) {
        if (code_v == CmdKeyValue.ContralCMD.long_press1 || code_v == CmdKeyValue.ContralCMD.long_press2) {
            if (code_v == CmdKeyValue.ContralCMD.long_press1) {
                code_key = show_love;
            } else if (code_v == CmdKeyValue.ContralCMD.long_press2) {
                code_key = call;
            }
            if (hasLogin) {
            }
        }
    }

    /**
     * Only refreshes fAccount from the application's stored friend account.
     */
    public void dispatcherMsg(int keycode) {
        fAccount = application.getFriendAccount();
    }

    /**
     * 手机系统时间同步到手环
     */
    private void setSystemTime() {
        // Year is stored relative to 2000 and masked to 6 bits; Calendar months are zero-based,
        // hence the +1.
        Calendar c = Calendar.getInstance();
        byte year = (byte) ((c.get(Calendar.YEAR) - 2000) & 0x3f);
        byte month, day, hour, mintue, second;
        month = (byte) (c.get(Calendar.MONTH) + 1);
        day = (byte) c.get(Calendar.DAY_OF_MONTH);
        hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        mintue = (byte) c.get(Calendar.MINUTE);
        second = (byte) c.get(Calendar.SECOND);
        systemTimer(year, month, day, hour, mintue, second);
    }

    SMSObserver mObserver;
    private boolean serviceStart = false;
    private int resend_time;
    private byte[] resend_bytes;
    private boolean resend = true;

    private void addSMSObserver() {
        ContentResolver resolver = getContentResolver();
        mObserver = new SMSObserver(new Handler());
        resolver.registerContentObserver(SMS_CONTENT_URI, true, mObserver);
    }

    private class SMSObserver extends ContentObserver {

        public SMSObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Reads the user's msg_notic preference on each SMS change.
            boolean msg_notice_flag = getSharedPreferences("sma", MODE_PRIVATE).getBoolean("msg_notic", false);
        }
    }
    
    private void setForegound(){
    }

    /**
     * Every 5 s, while the pending command has more than one byte and is unacknowledged, re-sends
     * it. The first pass only records it and resends; identical later passes count up, and on the
     * pass where the count reaches 3 the command is dropped and treated as done. The commands are
     * compared by content through Arrays.toString.
     */
    private class ResendThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (serviceStart) {
                if (resend) {
                    try {
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!send_success) {
                        if (cmd_bytes != null && cmd_bytes.length > 1) {
                            Log.i("wsh", "resend>>>>");
                            if (resend_bytes != null) {
                                if (Arrays.toString(resend_bytes).equals(Arrays.toString(cmd_bytes))) {
                                    resend_time++;
                                    if (resend_time >= 3) {
                                        resend_bytes = null;
                                        cmd_bytes = null;
                                        send_success = true;
                                        resend_time = 0;
                                        continue;
                                    }
                                } else {
                                    resend_bytes = cmd_bytes;
                                    resend_time = 0;
                                }
                            } else {
                                resend_bytes = cmd_bytes;
                            }
                            writeRXCharacteristic(resend_bytes);
                        }
                    }
                } else {
                    SystemClock.sleep(20000);
                }
            }
        }
    }

    //检测连接状态
    private class ReconnectThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (serviceStart) {
                Log.e(TAG, "service  running--------");
                if (CmdKeyValue.BLE.isRun) {
                    if (!application.isConnected) {
                        Intent locIntent = new Intent("localAction");
                        locIntent.putExtra("ble", 0);
                        sendBroadcast(locIntent);
                        if (application.getBonded()) {
                            Log.e(TAG, "断开重连--------");
                            if (mBluetoothManager == null) {
                                mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                                mBluetoothAdapter = mBluetoothManager.getAdapter();
                            }
                            if (application.getBondedDeviceAddress() != null && mBluetoothAdapter != null
                                    && !"".equals(application.getBondedDeviceAddress())) {
                                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(application.getBondedDeviceAddress());

                                if (device != null) {
                                    Log.i(TAG, "reconnect thread >>>> " + device.getAddress());
                                    toothDevice = null;
                                    // Clearing mBluetoothManager makes the next pass fetch the
                                    // manager and adapter again.
                                    mBluetoothManager = null;
                                    if (mBluetoothGatt != null) {
                                        mBluetoothGatt.close();
                                        mBluetoothGatt = null;
                                    }
                                    // mHandler was created during service construction, so
                                    // connectBLE runs on the main thread, not on this loop's
                                    // thread.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            connectBLE(device);
                                        }
                                    }, 2000);
                                }
                            }
                        } else {
                            if (CmdKeyValue.BLE.firstBonded) {
                                if (!application.getBonded()) {
                                    Log.e(TAG, "toothDevice = null 需要扫描");
                                    CmdKeyValue.BLE.bondNoResult = true;
                                    if (mBluetoothAdapter != null) {
                                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                                    }
                                    toothDevice = null;
                                    mBluetoothManager = null;
                                    if (mBluetoothGatt != null) {
                                        mBluetoothGatt.close();
                                        mBluetoothGatt = null;
                                    }
                                    connectBLE(null);
                                }
                            } else {
                                CmdKeyValue.BLE.isRun = false;
                                Log.e(TAG, ">>>>application.getBonded() && BLE.firstBonded");
                            }
                        }
                    } else {
                        Log.e(TAG, ">>>>!CmdKeyValue.BLE.connected");
                    }
                } else {
                    Log.e(TAG, ">>>>CmdKeyValue.BLE.isRun");
                }
                SystemClock.sleep(20000);
            }
        }
    }


    private class PhoneBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(B_PHONE_STATE)) {
                doReceivePhone(context, intent);
            }
        }

        public void doReceivePhone(Context context, Intent intent) {
            // The call state comes from TelephonyManager rather than from the intent extras; the
            // number is read but not used.
            String phoneNumber = intent.getStringExtra("incoming_number");
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int state = telephony.getCallState();
            switch (state) {
                //电话空闲，即没有电话
                case TelephonyManager.CALL_STATE_IDLE:
                    if (callRunning) {
                        mAudioManager.setRingerMode(ringer_mode);
                    }
                    callRunning = false;
                    break;
                //来电响铃的过程
                case TelephonyManager.CALL_STATE_RINGING:
                    ringer_mode = mAudioManager.getRingerMode();
                    boolean call_notic = application.getCallNotic();
                    if (call_notic) {
                        if (!callRunning) {
                            callcoming(new byte[0]);
                            callRunning = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class ActionListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Commands from other app components arrive as an int "action_key"; unknown keys are
            // ignored.
            int action_key = intent.getIntExtra("action_key", 0);
            switch (action_key) {
                case CmdKeyValue.AskAction.unbond_action:
                    // The id payload is emptied before unbinding, so the unbind command carries no
                    // payload and later bond or login commands send an all-zero 32-byte payload
                    // until onStartCommand rebuilds it.
                    id_bytes = new byte[]{};
                    // unBond waits for the watch, off the main thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            unBond(id_bytes);
                        }
                    }).start();
                    toothDevice = null;
                    break;
                case CmdKeyValue.AskAction.lost_notic_enable:
                    lostSetting(true);
                    break;
                case CmdKeyValue.AskAction.lost_notic_disable:
                    lostSetting(false);
                    break;
                case CmdKeyValue.AskAction.long_notic:
                    LongSitEntity entity = (LongSitEntity) intent.getSerializableExtra("long_sit");
                    if (entity != null) {
                        longsit(entity.getDays(), entity.getEnd(), entity.getStart(), entity.getSit(), entity.getSteps(), entity.getOpen(), entity.getReapte());
                    }
                    break;
                case CmdKeyValue.AskAction.user_info:
                    UserEntity user = (UserEntity) intent.getSerializableExtra("user");
                    if (user != null) {
                        // The height is cut to an int before userInfo doubles it, so only whole
                        // units reach the watch.
                        userInfo(user.getSex(), user.getAge(), user.getHight().intValue(), user.getWeight());
                    }
                    break;
                case CmdKeyValue.AskAction.clock_action:
                    // These bytes are written as they arrive, with no CmdManager framing, so the
                    // sender must supply a complete command; a missing extra gives null, which
                    // writeRXCharacteristic ignores.
                    byte[] clock_bytes = intent.getByteArrayExtra("clock_btyes");
                    writeRXCharacteristic(clock_bytes);
                    break;
                case CmdKeyValue.AskAction.step_aim:
                    int steps = intent.getIntExtra("steps", 0);
                    stepAim(steps);
                    break;
                case CmdKeyValue.AskAction.clock_list_action:
                    clockList();
                    break;
                case CmdKeyValue.AskAction.battery_level:
                    batteryLevel(new byte[]{});
                    break;
                case CmdKeyValue.AskAction.firmware:
                    getFirmWareVersion(new byte[]{});
                    break;
                case CmdKeyValue.AskAction.system_up:
                    systemUpdate();
                    break;
                // The enable and disable keys both send the same msgNotic command.
                case CmdKeyValue.AskAction.msg_notic_enable:
                    msgNotic(new byte[]{});
                    break;
                case CmdKeyValue.AskAction.msg_notic_disable:
                    msgNotic(new byte[]{});
                    break;
                case CmdKeyValue.AskAction.system_ota:
                    OTAMode(new byte[]{});
                    break;
                case CmdKeyValue.AskAction.loveshow:
                    showLove();
                    break;
                case CmdKeyValue.AskAction.lovecall:
                    loveCall();
                    break;
                default:
                    break;
            }
        }
    }
}
