/*
 * Forwards light-control commands from callers to one WifiConnection held by each instance.
 * Failures from those commands become calls on an optional NetExceptionInterface. An instance
 * comes from getInstance, which builds one shared object, or from either public constructor. The
 * connection fields are set only in the constructors; only exceptionCallBack can change afterward,
 * through its setter. The calls connect, isOnLine and closeSocket pass straight through without a
 * try/catch, so their exceptions reach the caller, while open and close are wrapped like the other
 * commands.
 */
package com.obletec.dream.ble.net;

import android.content.Context;
import android.text.TextUtils;

import com.obletec.dream.ble.callback.NetExceptionInterface;
import com.obletec.dream.ble.utils.SharePersistent;

import java.util.ArrayList;

/**
 * Facade over WifiConnection. Every command call catches any Exception and passes it to
 * exceptionCallBack; when no callback is set the exception is dropped and the caller gets no sign
 * of failure.
 */
public class NetConnect {

    /**
     * Created once in the constructor and never replaced, so every command on this instance goes
     * through the same connection object.
     */
    private WifiConnection wifiConnection;
    /**
     * Shared instance, filled lazily by getInstance and kept for the life of the class.
     */
    private static NetConnect netConnect;
    /**
     * Address list handed to WifiConnection; it stays null when the two-argument constructor is
     * used.
     */
    private ArrayList<String> ips;
    /**
     * Target for caught exceptions. It is null for instances from getInstance or the one-argument
     * constructor, so their failures are dropped until setExceptionCallBack is called.
     */
    private NetExceptionInterface exceptionCallBack;


    /**
     * Only the Context from the first call is used. Later calls return the same object even with a
     * different Context. This path never sets a callback, so one must be set on the result through
     * setExceptionCallBack.
     */
    public static NetConnect getInstance(Context context) {
        if (netConnect == null) {
            netConnect = new NetConnect(context);
        }
        return netConnect;
    }



    /**
     * Public, so callers can also build instances outside the singleton. The target address list
     * holds one IP, the "wifi_host" setting or else WifiConnection.DEFAULT_HOST, and the boolean
     * passed to WifiConnection is always false here.
     */
    public NetConnect(Context context) {
        ips = new ArrayList<String>();
        String host = SharePersistent.getPreference(context, "wifi_host");
        // TextUtils.isEmpty is true for both null and "", so a missing or empty preference falls
        // back to the default host and the list always holds exactly one entry.
        ips.add(TextUtils.isEmpty(host) ? WifiConnection.DEFAULT_HOST : host);
        wifiConnection = new WifiConnection(context, false, ips);
    }

    /**
     * Uses the one-argument WifiConnection constructor, so ips stays null and no address list is
     * passed on.
     */
    public NetConnect(Context context,NetExceptionInterface netExceptionInterface) {
        exceptionCallBack = netExceptionInterface;
        wifiConnection = new WifiConnection(context);
    }

    public NetExceptionInterface getExceptionCallBack() {
        return exceptionCallBack;
    }

    /**
     * Takes effect for the next failing call; passing null turns reporting off again.
     */
    public void setExceptionCallBack(NetExceptionInterface exceptionCallBack) {
        this.exceptionCallBack = exceptionCallBack;
    }

    /**
     * Each wrapped command follows this pattern: run the WifiConnection call, and on any Exception
     * hand it to the callback if one is set, then return normally, so the caller cannot tell
     * success from failure by the return.
     */
    public void sendSSID() {
        try {
            wifiConnection.sendRouteSSID();
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void sendPassword() {
        try {
            wifiConnection.sendRoutePassword();
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void open() {
        try {
            wifiConnection.open();
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void close() {
        try {
            wifiConnection.close();
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void setRgb(int r, int g, int b) {
        try {
            wifiConnection.setRgb(r, g, b);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void setRgbMode(int model) {
        try {
            wifiConnection.setRgbMode(model);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void setSpeed(int speed) {
        try {
            wifiConnection.setSpeed(speed);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void setBrightness(int brightness) {
        try {
            wifiConnection.setBrightness(brightness);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void setColorWarmModel(int model) {
        try {
            wifiConnection.setColorWarmModel(model);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void setDimModel(int model) {
        try {
            wifiConnection.setDimModel(model);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void setDim(int dim) {
        try {
            wifiConnection.setDim(dim);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void setMusic(int brightness, int r, int g, int b) {
        try {
            wifiConnection.setMusic(brightness,r,g,b);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void setColorWarm(int warm, int cool) {
        try {
            wifiConnection.setColorWarm(warm, cool);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }




    public void setSPIBrightness(int brightness) {
        try {
            wifiConnection.setSPIBrightness(brightness);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }


    public void setSPISpeed(int speed) {
        try {
            wifiConnection.setSPISpeed(speed);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void setSPIModel(int model) {
        try {
            wifiConnection.setSPIModel(model);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void turnOnSPI(int off_on) {
        try {
            wifiConnection.turnOnSPI(off_on);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    /**
     * All four arguments go unchanged to WifiConnection.configSPI; no checks on their values are
     * made here.
     */
    public void configSPI(int bannerType, byte lengthH, byte lengthL, int bannerSort) {
        try {
            wifiConnection.configSPI(bannerType,lengthH,lengthL,bannerSort);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void pauseSPI(int pauseBit) {
        try {
            wifiConnection.pauseSPI(pauseBit);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }


    /**
     * Not wrapped: any exception thrown by WifiConnection.isOnLine reaches the caller.
     */
    public boolean isOnLine() {
        return wifiConnection.isOnLine();
    }

    /**
     * Passes the int array through as given, as writeByte below does for a byte array. Neither
     * checks for null or empty input here, so such input goes to WifiConnection, and any exception
     * it raises goes to the callback.
     */
    public void write(int[] data) {
        try {
            wifiConnection.write(data);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    public void writeByte(byte[] data) {
        try {
            wifiConnection.writeByte(data);
        } catch (Exception e) {
            if(exceptionCallBack!=null){
                exceptionCallBack.onException(e);
            }
        }
    }

    /**
     * Unlike close, this is not wrapped, so a failure here propagates to the caller.
     */
    public void closeSocket(){
        wifiConnection.closeSocket();
    }

    /**
     * Returns WifiConnection's result as is; unlike open, exceptions are not caught here.
     */
    public boolean connect(){
       return wifiConnection.connect();
    }

}
