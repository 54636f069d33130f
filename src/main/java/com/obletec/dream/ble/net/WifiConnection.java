/*
 * Builds fixed nine-value command frames and sends them to a device, either by UDP to every
 * address in ips or by TCP to the first one, and can pass TCP replies to a Handler. Each setter
 * fills an int array and hands it to writeData, which sends datagrams through sendBroadcast or
 * writes to the socket's output stream. Raw byte payloads go through writeByte, sendData(byte[])
 * or sendDeviceCmd, and all of these use the TCP stream. Over TCP, connect or
 * tcpConnectWithReceive must open the socket before any write; startTcpReceive and startHeartBeat
 * then share that socket and its streams with the writers. isUDP, fixed at construction, picks the
 * path in every send.
 */
package com.obletec.dream.ble.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obletec.dream.ble.task.BaseTask;
import com.obletec.dream.ble.utils.LogUtil;
import com.obletec.dream.ble.utils.NumberHelper;
import com.obletec.dream.ble.utils.Tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConnection extends BaseConnection {

    public static final String DEFAULT_HOST = "192.168.2.3";
    public static final int PORT = 5000;
    public static String tag = "WifiConnection";

    private Socket socket;
    private Context mContext;
    private boolean isUDP;

    private ArrayList<String> ips;

    private TimerTask task;
    private Timer timer;

    private boolean isHeartbeat = true;

    /**
     * Second lock taken inside the object monitor by write and writeByte.
     */
    private Object sendLock = new Object();
    /**
     * Heartbeat delay and period in milliseconds, used for both by startHeartBeat.
     */
    private long iHeartBeat = 5 * 1000;
    private boolean isTcpConnected = false;
    private InputStream inputStream;
    private OutputStream outStream;
    public static final int RECEIVE_DATA_MSG = 1000;
    private Handler handler;
    private BaseTask baseTask;
    private boolean isMusic = false;
    private boolean bReceive = false;
    public static final String ACTION_WIFI_DISCONNECT = "com.feicanled.dreamcolor";

    /**
     * Stores nothing, so ips stays null and isUDP false; connect then returns false.
     */
    public WifiConnection(Context context) {
    }

    public WifiConnection(Context context, boolean isUDP, ArrayList<String> ips) {
        this.isUDP = isUDP;
        this.ips = ips;
        this.mContext = context;
    }

    /**
     * Only this constructor sets handler, which the reader thread in startTcpReceive posts to.
     */
    public WifiConnection(Context context, boolean isUDP, ArrayList<String> ips, Handler handler) {
        this.isUDP = isUDP;
        this.ips = ips;
        this.mContext = context;
        this.handler = handler;
    }


    /**
     * Only works over TCP. A repeat call cancels the old task and schedules a new one, so one
     * heartbeat runs at a time, first after 5000 ms and then every 5000 ms.
     */
    public void startHeartBeat() {
        if(!isUDP) {
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        int[] unm = {0x00};
                        try {
                            // Send failures are only printed, so the timer keeps running after the
                            // socket drops.
                            writeData(unm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            } else {
                task.cancel();

                task = new TimerTask() {
                    @Override
                    public void run() {
                        int[] unm = {0x00};
                        try {
                            writeData(unm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
            // stopHeartBeat nulls the timer, because a cancelled Timer cannot take new tasks; a
            // new one is made here.
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(task, iHeartBeat, iHeartBeat);
        }
    }


    public void stopHeartBeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    @Override
    public void open() throws Exception {
        // open and close send the same frame apart from the fourth value, 0x01 here and 0x00 in
        // close.
        int[] unm = {0x7E, 0x04, 0x04, 0x01, 0xff, 0xff, 0xff, 0x00, 0xef};
        writeData(unm);
    }

    @Override
    public void close() throws Exception {
        int[] unm = {0x7E, 0x04, 0x04, 0x00, 0xff, 0xff, 0xff, 0x00, 0xef};
        writeData(unm);
    }

    @Override
    public void setRgb(int r, int g, int b) throws Exception {
        int[] unm = {0x7e, 0x07, 0x05, 0x03, r, g, b, 0x00, 0xef};
        writeData(unm);
    }

    @Override
    public void setRgbMode(int model) throws Exception {
        // setRgbMode, setColorWarmModel and setDimModel share this frame and differ only in the
        // fifth value: 0x03, 0x02 and 0x01.
        int[] unm = {0x7e, 0x05, 0x03, model, 0x03, 0xff, 0xff, 0x00, 0xef};
        writeData(unm);
    }

    @Override
    public void setSpeed(int speed) throws Exception {
        int[] unm = {0x7e, 0x04, 0x02, speed, 0xff, 0xff, 0xff, 0x00, 0xef};
        writeData(unm);
    }

    @Override
    public void setBrightness(int brightness) throws Exception {
        int[] unm = {0x7e, 0x04, 0x01, brightness, 0xff, 0xff, 0xff, 0x00, 0xef};
        writeData(unm);
    }

    @Override
    public void setColorWarmModel(int model) throws Exception {
        int[] unm = {0x7e, 0x05, 0x03, model, 0x02, 0xff, 0xff, 0x00, 0xef};
        writeData(unm);
    }


    @Override
    public void setDimModel(int model) throws Exception {
        int[] unm = {0x7e, 0x05, 0x03, model, 0x01, 0xff, 0xff, 0x00, 0xef};
        writeData(unm);
    }

    @Override
    public void setDim(int dim) throws Exception {
        // setDim and setColorWarm share the third value 0x05 and the eighth value 0x08, and differ
        // in the fourth: 0x01 and 0x02.
        int[] unm = {0x7e, 0x05, 0x05, 0x01, dim, 0xff, 0xff, 0x08, 0xef};
        writeData(unm);
    }

    @Override
    public void setMusic(int brightness, int r, int g, int b) throws Exception {
        // Only brightness goes into the frame; the colour slots are sent as zero.
        int[] unm = {0x7e, 0x07, 0x06, brightness, 0x00, 0x00, 0x00, 0x00, 0xef};
        writeData(unm);
    }

    @Override
    public void setColorWarm(int warm, int cool) throws Exception {
        int[] unm = {0x7e, 0x06, 0x05, 0x02, warm, cool, 0xff, 0x08, 0xef};
        writeData(unm);
    }

    @Override
    public void setSPIBrightness(int level) throws Exception {
        // The SPI commands use frames that start 0x7B and end 0xBF, not 0x7E and 0xEF.
        int[] unm = {0x7b, 0x04, 0x01, level, 0xff, 0xff, 0xff, 0x00, 0xbf};
        LogUtil.i(tag, "setSPIBrightness");
        writeData(unm);
    }

    @Override
    public void setSPISpeed(int speed) throws Exception {
        int[] unm = {0x7b, 0x04, 0x02, speed, 0xff, 0xff, 0xff, 0x00, 0xbf};
        LogUtil.i(tag, "setSPISpeed");
        writeData(unm);
    }

    public void setSPIModel(int model) throws Exception {
        int[] unm = {0x7b, 0x05, 0x03, model, 0x03, 0xff, 0xff, 0x00, 0xbf};
        LogUtil.i(tag, "setSPIModel");
        writeData(unm);
    }

    @Override
    public void turnOnSPI(int type) throws Exception {
        int[] unm = {0x7b, 0x04, 0x04, type, 0xff, 0xff, 0xff, 0x00, 0xbf};
        LogUtil.i(tag, "turnOnSPI");
        writeData(unm);
    }

    @Override
    public void configSPI(int ICNum, byte lengthH, byte lengthL, int ICOrder) throws Exception {
        int[] unm = {0x7b, 0x04, 0x05, ICNum, lengthH, lengthL, ICOrder, 0x00, 0xbf};
        LogUtil.i(tag, "configSPI");
        writeData(unm);
    }

    @Override
    public void pauseSPI(int pause) throws Exception {
        int[] unm = {0x7b, 0x04, 0x06, pause, 0xff, 0xff, 0xff, 0x00, 0xbf};
        LogUtil.i(tag, "pauseSPI");
        writeData(unm);

    }

    @Override
    public void sendSearchOnlineDevices() throws Exception {

    }

    public void sendOffline() throws Exception {
        // The same frame is sent three times, 200 ms apart, so the caller blocks for at least 400
        // ms.
        int[] unm = {0x7e, 0x07, 0x0b, 0xff, 0xff, 0xff, 0xff, 0xff, 0xef};
        LogUtil.i(this.tag, "ssid");
        writeData(unm);
        Thread.sleep(200);
        writeData(unm);
        Thread.sleep(200);
        writeData(unm);
    }

    @Override
    public void sendRouteSSID() throws Exception {
        LogUtil.i(this.tag, "ssid");
        int[] unm = {0x7e, 0x07, 0x07, 0xff, 0xff, 0xff, 0xff, 0xff, 0xef};
        writeData(unm);
    }

    @Override
    public void sendRoutePassword() throws Exception {
        LogUtil.i(this.tag, "password");
        int[] unm = {0x7e, 0x07, 0x08, 0xff, 0xff, 0xff, 0xff, 0xff, 0xef};
        writeData(unm);
    }

    @Override
    public void sendSSID(String ssid) throws Exception {
        // A newline is appended before UTF-8 encoding. The bytes go through writeByte, so a TCP
        // stream must be open.
        byte[] s = (ssid + "\n").getBytes("utf-8");
        writeByte(s);
    }

    @Override
    public void sendPassword(String password) throws Exception {
        byte[] s = (password + "\n").getBytes("utf-8");
        writeByte(s);
    }

    @Override
    public void sendRouteCommand(String ssid, String password, boolean shortCommand) throws Exception {
        // The short form makes four separate writes with 500 ms pauses, so the caller blocks for
        // about 1.5 s.
        if (shortCommand) {
            sendRouteSSID();
            Thread.sleep(500);
            sendSSID(ssid);
            Thread.sleep(500);
            sendRoutePassword();
            Thread.sleep(500);
            sendPassword(password);
        } else {
            // getBytes() here uses the platform default charset, while the short form asks for
            // UTF-8 explicitly.
            byte[] ssidBytes = ssid.getBytes();
            byte[] passwordBytes = password.getBytes();
            // Layout is two fixed bytes, the two lengths, the SSID, then the password. For "home"
            // and "12345678" that gives 4+8+4 = 16 bytes: data[2]=4, data[3]=8, the SSID in 4..7
            // and the password in 8..15.
            int length = ssidBytes.length + passwordBytes.length + 4;
            byte[] data = new byte[length];
            data[0] = (byte) 0xAF;
            data[1] = (byte) 0x11;
            // Only the low eight bits of each length are kept, so a 300-byte SSID would be
            // recorded as 44.
            data[2] = (byte) (ssidBytes.length & 0xff);
            data[3] = (byte) (passwordBytes.length & 0xff);
            System.arraycopy(ssidBytes, 0, data, 4, ssidBytes.length);
            System.arraycopy(passwordBytes, 0, data, 4 + ssidBytes.length, passwordBytes.length);
            sendData(data);
        }
    }

    /**
     * Returns the seconds from now until the next time the clock reads hour:minute.
     * Today's date is joined to that hour and minute, and a negative result means the time has
     * already passed, so one day is added. For example, at 22:30 with a target of 06:15 the result
     * is -58500 + 86400 = 27900.
     */
    private static int computeTime(int hour, int minute) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date = Calendar.getInstance().getTime();
        // Only today's date is kept, so the parsed target has zero seconds. At 06:15:30 a target
        // of 06:15 gives -30, which becomes 86370.
        String str = simpleDateFormat1.format(date);
        str = str + " " + NumberHelper.leftPadTwoZero(hour) + ":" + NumberHelper.leftPadTwoZero(minute);
        Date date1 = simpleDateFormat.parse(str);
        int seconds = (int) ((date1.getTime() - date.getTime()) / 1000);
        if (seconds < 0)
            seconds = seconds + 24 * 3600;

        return seconds;
    }

    /**
     * 开启或关闭定时开
     *
     * @param onOrOff
     */
    public void turnOnOffTimerOn(int onOrOff) {
        // onOrOff goes in the second slot; the 0x01 in the sixth slot matches timerOn, while the
        // timer-off frames carry 0x00 there. Exceptions are swallowed, so callers never see a
        // failed send.
        try {
            int[] unm = new int[]{0x7e, onOrOff, 0x0d, 0xff, 0xff, 0x01, 0xff, 0xff, 0xef};
            writeData(unm);
        } catch (Exception e) {

        }

    }

    /**
     * 定时开
     *
     * @param hour
     * @param min
     * @param state 模式
     */
    public void timerOn(int hour, int min, int state) {
        try {
            // computeTime returns less than 86400, so minutes is at most 1439 and fits in the two
            // minute slots.
            int time = computeTime(hour, min);
            // For 27900, minutes = 465 and seconds = 0. minutes is split into a high byte and a
            // low byte below (0x01, 0xD1), so the frame carries values up to 65535.
            int minutes = time / 60;
            // The remainder comes from the current clock seconds: at 22:30:20 with a target of
            // 23:00, time is 1780, giving 29 minutes and 40 seconds.
            int seconds = time % 60;
            int[] unm = new int[]{0x7e, 0x01, 0x0d, (byte) (minutes >> 8), (byte) minutes, 0x01, state, seconds, 0xef};
            writeData(unm);
        } catch (Exception e) {
        }
    }

    /**
     * 定时关
     *
     * @param hour
     * @param min
     */
    public void timerOff(int hour, int min) {
        try {
            int time = computeTime(hour, min);
            int minutes = time / 60;
            int seconds = time % 60;
            // Same layout as timerOn, but with 0x00 in the sixth slot and 0xff where timerOn puts
            // state.
            int[] unm = new int[]{0x7e, 0x01, 0x0d, (byte) (minutes >> 8), (byte) minutes, 0x00, 0xff, seconds, 0xef};
            writeData(unm);
        } catch (Exception e) {
        }
    }

    /**
     * 开启或关闭定时关
     *
     * @param onOrOff
     */
    public void turnOnOrOffTimerOff(int onOrOff) {
        try {
            int[] unm = new int[]{0x7e, onOrOff, 0x0d, 0xff, 0xff, 0x00, 0xff, 0xff, 0xef};
            writeData(unm);
        } catch (Exception e) {

        }

    }

    /**
     * Over UDP there is no connection, so this always reports true.
     */
    @Override
    public boolean isOnLine() {
        if (isUDP) {
            return true;
        } else {
            // Socket.isClosed reflects only a local close, so a peer that dropped still counts as
            // online until closeSocket runs.
            return (socket != null && !socket.isClosed());
        }
    }

    /**
     * The music flag makes UDP sends run on the calling thread instead of a new thread; see
     * writeData.
     */
    public void isMusic(boolean isMusic) {
        this.isMusic = isMusic;
    }

    public boolean isPlayMusic() {
        return isMusic;
    }

    /**
     * Locks on this object, as write() and writeByte() do, so their frames do not interleave. Over
     * TCP, connect() or tcpConnectWithReceive() must have run first, or outStream is null.
     */
    public synchronized void writeData(int[] unm) throws Exception {
        if (isUDP) {
            if (ips != null && !ips.isEmpty()) {
                // In music mode the datagrams go out before this method returns, so frames keep
                // their order. Otherwise each call starts its own thread, and frames from
                // back-to-back calls may reach the device in any order.
                if (isMusic) {
                    for (String ip : ips) {
                        sendBroadcast(unm, ip);
                    }
                } else {
                    // The thread reads the ips field when it runs, not when it is started.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            for (String ip : ips) {
                                sendBroadcast(unm, ip);
                            }
                        }
                    }).start();
                }
            }
        } else {
            // Each value is converted by Tool.int2bytearray and the results are joined into one
            // buffer, so a frame goes out in a single write.
            ByteArrayOutputStream byo = new ByteArrayOutputStream();
            for (int i = 0; i < unm.length; i++) {
                byo.write(Tool.int2bytearray(unm[i]));
            }
            outStream.write(byo.toByteArray());
            outStream.flush();
        }
    }


    @Override
    public synchronized void write(final int[] unm) throws Exception {
        // Same logic as writeData, but it also takes sendLock, the lock writeByte uses.
        synchronized (sendLock) {
            if (isUDP) {
                if (ips != null && !ips.isEmpty()) {
                    if (isMusic) {
                        for (String ip : ips) {
                            sendBroadcast(unm, ip);
                        }
                    } else {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                for (String ip : ips) {
                                    sendBroadcast(unm, ip);
                                }
                            }
                        }).start();
                    }
                }
            } else {
                ByteArrayOutputStream byo = new ByteArrayOutputStream();
                for (int i = 0; i < unm.length; i++) {
                    byo.write(Tool.int2bytearray(unm[i]));
                }
                outStream.write(byo.toByteArray());
                outStream.flush();
            }
        }

    }

    @Override
    public synchronized void writeByte(byte[] unm) throws Exception {
        synchronized (sendLock) {
            // There is no UDP branch: the bytes always go to the TCP stream.
            outStream.write(unm);
            outStream.flush();
        }
    }

    @Override
    public void closeSocket() {
        if (!isUDP) {
            try {
                if (socket != null) {
                    socket.close();
                    // Clearing the socket makes isOnLine false. The stream fields keep their old
                    // objects, so a later write through them fails until the next connect.
                    isTcpConnected = false;
                    socket = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean connect() {
        // Over UDP nothing is opened and the call always succeeds.
        if (isUDP) {
            return true;
        }
        // Any previous socket is closed first, so one connection is open at a time.
        closeSocket();
        boolean isConnected = true;
        try {
            if (ips != null && !ips.isEmpty()) {
                // Only the first address is used over TCP. The lookup and connect block the
                // caller, and any failure is caught and reported as false.
                String host = ips.get(0);
                InetAddress inetAddress = InetAddress.getByName(host);
                socket = new Socket(inetAddress, PORT);
                inputStream = socket.getInputStream();
                outStream = socket.getOutputStream();
            } else {
                isConnected = false;
            }
        } catch (Exception e) {
            isConnected = false;
            e.printStackTrace();
        }
        return isConnected;
    }

    public void sendDeviceCmd(byte[] data) {
        // Returns quietly when there is no connection or no data; write errors are only printed.
        // Unlike writeByte it takes no lock.
        if (socket == null || outStream == null || data == null) {
            return;
        }
        try {
            outStream.write(data);
            outStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like connect, but it also cancels a running baseTask and sets isTcpConnected, which
     * getTcpConnected and the reader thread use. It has no UDP check.
     */
    public boolean tcpConnectWithReceive() {
        closeSocket();
        boolean result = true;
        try {
            if (ips != null && !ips.isEmpty()) {
                if (baseTask != null && !baseTask.isCancelled()) {
                    baseTask.cancel(true);
                }
                String host = ips.get(0);
                InetAddress inetAddress = InetAddress.getByName(host);
                socket = new Socket(inetAddress, PORT);
                inputStream = socket.getInputStream();
                outStream = socket.getOutputStream();
                isTcpConnected = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            isTcpConnected = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True after tcpConnectWithReceive succeeds; closeSocket or the reader thread hitting end of
     * stream or an error clears it.
     */
    public boolean getTcpConnected() {
        return isTcpConnected;
    }

    public void startTcpReceive() {
        // bReceive keeps a second reader thread from starting. cancelReceiveTask clears it, and
        // the loop stops after its next read returns; a closed stream (-1) also ends it.
        if (!bReceive) {
            bReceive = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A reply longer than 128 bytes arrives as several messages, one for each
                        // read.
                        byte[] b = new byte[128];
                        while (bReceive) {
                            // This needs inputStream from a prior connect and a non-null handler
                            // from the four-argument constructor; a null here throws and ends the
                            // loop through the catch below.
                            int length = inputStream.read(b);
                            if (length > 0) {
                                // The message object is a copy of the bytes this read gave.
                                Message m = handler.obtainMessage(RECEIVE_DATA_MSG, Arrays.copyOf(b, length));
                                m.sendToTarget();
                            } else if (length < 0) {
                                // The light closed the connection.
                                bReceive = false;
                                isTcpConnected = false;
                            }
                        }
                    } catch (Exception e) {
                        // Any read error, such as the socket being closed by closeSocket, ends the
                        // loop and lets startTcpReceive start a new reader.
                        bReceive = false;
                        isTcpConnected = false;
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Only clears the flag. A read already blocked keeps waiting until data arrives or the socket
     * closes.
     */
    public void cancelReceiveTask() {
        bReceive = false;
    }


    /**
     * Opens a new datagram socket for every packet and always closes it in finally. Errors are
     * printed, not thrown, so callers of writeData over UDP never see a failed send.
     */
    public void sendBroadcast(int[] unm, String host) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            InetAddress ipAddress = InetAddress.getByName(host);
            ByteArrayOutputStream byo = new ByteArrayOutputStream();
            for (int i = 0; i < unm.length; i++) {
                byo.write(Tool.int2bytearray(unm[i]));
            }
            byte[] by = byo.toByteArray();
            // The packet goes to the same fixed PORT that TCP uses.
            DatagramPacket pack = new DatagramPacket(by, by.length, ipAddress, PORT);
            socket.send(pack);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    @Override
    public void startUserMode(int id) throws Exception {
        // startUserMode and endUserMode differ only in the third value: 0x0e and 0x0f.
        int[] unm = {0x7e, 0x05, 0x0e, id, 0x03, 0xff, 0xff, 0x00, 0xef};
        LogUtil.i(this.tag, "start user mode");
        writeData(unm);
    }

    @Override
    public void endUserMode(int id) throws Exception {
        int[] unm = {0x7e, 0x05, 0x0f, id, 0x03, 0xff, 0xff, 0x00, 0xef};
        LogUtil.i(this.tag, "end user mode");
        writeData(unm);
    }

    @Override
    public void setUserRgb(int r, int g, int b) throws Exception {
        // Same layout as setRgb, except for 0x10 in the third slot instead of 0x05.
        int[] unm = {0x7e, 0x07, 0x10, 0x03, r, g, b, 0x00, 0xef};
        writeData(unm);
    }

    public void sendData(int[] unm) throws Exception {
        // null and empty arrays are dropped without sending.
        if (unm != null && unm.length > 0) {
            writeData(unm);
        }
    }

    public void sendData(byte[] data) throws Exception {
        if (data != null && data.length > 0) {
            // Byte payloads go through writeByte and so always use the TCP stream.
            writeByte(data);
        }
    }

    @Override
    public void setMusicRgb(int r, int g, int b) throws Exception {
        // Same as setRgb except for 0x04 instead of 0x03 in the fourth slot.
        int[] unm = {0x7e, 0x07, 0x05, 0x04, r, g, b, 0x00, 0xef};
        writeData(unm);
    }
}
