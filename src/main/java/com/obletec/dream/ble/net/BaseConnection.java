/*
 * Declares the commands a light link must offer: power, colour and modes, dimming and colour
 * temperature, SPI banner control, user modes, and network setup. Each command method declares
 * Exception, so every caller has to catch. isOnLine, closeSocket and connect declare none and
 * report through their return value or not at all.
 */
package com.obletec.dream.ble.net;

/**
 * The commands a light connection offers. WifiConnection builds them as nine-value frames.
 */
public abstract class BaseConnection {

    public abstract void open() throws Exception;

    public abstract void close() throws Exception;

    public abstract void setRgb(int r, int g, int b) throws Exception;

    public abstract void setRgbMode(int model) throws Exception;

    public abstract void setSpeed(int speed) throws Exception;

    public abstract void setBrightness(int brightness) throws Exception;

    public abstract void setColorWarmModel(int model) throws Exception;

    public abstract void setDimModel(int model) throws Exception;

    public abstract void setDim(int dim) throws Exception;

    public abstract void setMusic(int brightness, int r, int g, int b) throws Exception;

    public abstract void setColorWarm(int warm, int cool) throws Exception;

    public abstract void setSPIBrightness(int level) throws Exception;

    public abstract void setSPISpeed(int speed) throws Exception;

    public abstract void turnOnSPI(int type) throws Exception;

    /**
     * Takes the length already split into a high and a low byte, unlike the int arguments of the
     * other commands.
     */
    public abstract void configSPI(int ICNum, byte lengthH, byte lengthL, int ICOrder) throws Exception;

    public abstract void pauseSPI(int pause) throws Exception;

    public abstract void sendSearchOnlineDevices() throws Exception;

    public abstract void sendRouteSSID() throws Exception;

    public abstract void sendRoutePassword() throws Exception;

    public abstract void sendSSID(String ssid) throws Exception;

    public abstract void sendPassword(String password) throws Exception;

    public abstract void sendRouteCommand(String ssid, String password, boolean shortCommand) throws Exception;

    /**
     * Reports state by return value rather than by throwing, as does connect.
     */
    public abstract boolean isOnLine();

    /**
     * write takes int values and writeByte takes raw bytes; both can fail the same way the
     * commands do.
     */
    public abstract void write(int[] unm) throws Exception;

    public abstract void writeByte(byte[] unm) throws Exception;

    public abstract void closeSocket();

    public abstract boolean connect();

    public abstract void startUserMode(int id) throws Exception;

    public abstract void endUserMode(int id) throws Exception;

    public abstract void setUserRgb(int r, int g, int b) throws Exception;

    public abstract void setMusicRgb(int r, int g, int b) throws Exception;
}
