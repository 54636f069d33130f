/*
 * Turns lighting commands into writes on a shared DeviceInfo and passes them to the NetConnectBle
 * instance that getInstanceByGroup returns for the address array, looked up again on every call.
 * State travels in two byte buffers: info.status, sent whole through sendControl, and
 * info.hvstatus, sent whole through setHvData. Each setter patches a few slots and resends the
 * full buffer, so slots written by earlier calls go out again with later ones. The type field
 * picks the path for colour and brightness, while a match of strDevName against the text_spi
 * string picks it for mode, speed and user-mode calls.
 */
package com.obletec.dream.ble.net;

import android.content.Context;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.DeviceInfo;
import com.obletec.dream.ble.utils.LogUtil;
import com.obletec.dream.ble.utils.SharePersistent;

public class SendMsg {

    public String strGroupName;
    public String strDevName;
    public String[] address;
    /**
     * Must be assigned, with address, before any setter runs, because the setters dereference it;
     * the no-arg constructor leaves both null.
     */
    public DeviceInfo info;
    /**
     * Routes setRgb and setBrightNess: 1 writes status, 3 and 4 write hvstatus, and any other
     * value, 5 included, calls NetConnectBle directly.
     */
    public int type;
    public boolean isOnOff=false;
    /**
     * Holds the last brightness set here and starts at 1; saveBrightNess() persists this field,
     * not a device reading.
     */
    public int brightness=1;
    public int speed=1;
    public String brightnessKey="brightnesskey";
    public String speedKey="speedkey";
    public Context context;
    public final int MSG_DEVICE_DISCONNECTED = 10002;
    public boolean isGroup=false;
    /**
     * Most setters return without sending while this is false; setPower, close, open, the spi*
     * methods and the save and read helpers skip the check.
     */
    public boolean isLightOpen=true;

    public SendMsg(){

    }

    public SendMsg(String strGroupName, String strDevName , String[] address, DeviceInfo info, int type, Context context){
        this.strGroupName=strGroupName;
        this.strDevName=strDevName;
        this.address=address;
        this.info=info;
        this.type=type;
        this.context=context;
    }

    /**
     * Only the low 8 bits land in hvstatus[0], so 257 becomes 1; the other hv slots keep what
     * earlier setters wrote.
     */
    public void setHvOpenClose(int status){
        if (isLightOpen){
            info.hvstatus[0]=(byte)(status&0xff);
            NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
        }
    }

    /**
     * Any nonzero status is stored as 1 and zero as 0 before the whole status buffer is sent; it
     * returns false in every case.
     */
    public boolean setPower(int status){

        if(status==0){
            info.status[0]= 0;
        }else {
            info.status[0]= 1;
        }
        NetConnectBle.getInstanceByGroup(address).sendControl(info);
        return false;

    }

    public void setRgb(int r ,int g , int b){
        if (isLightOpen){
            // Type 1 sends the full status packet, types 3 and 4 use the HV packet
            switch (type){
                // Slots 5 to 7 take each channel masked to one byte, so 300 becomes 44; status[0]
                // is set to 2 first, as in the other status-path setters.
                case 1:
                    info.status[0]=2;
                    info.status[5]=(byte)(r&0xff);
                    info.status[6]=(byte)(g&0xff);
                    info.status[7]=(byte)(b&0xff);
                    NetConnectBle.getInstanceByGroup(address).sendControl(info);
                    break;
                case 3:
                    setHvRgb(r,g,b);
                    break;
                case 4:
                    setHvRgb(r,g,b);
                    break;
                // Case 5 and default make the same call, so every type other than 1, 3 or 4
                // reaches NetConnectBle.setRgb with the unmasked values.
                case 5:
                    NetConnectBle.getInstanceByGroup(address).setRgb(r,g,b);
                    break;
                default:
                    NetConnectBle.getInstanceByGroup(address).setRgb(r,g,b);
                    break;

            }
        }

    }

    /**
     * Also resets hvstatus[3] to 0, so a value left there by setHvRgbMode goes out as 0 with the
     * new colour.
     */
    public void setHvRgb(int r ,int g , int b){
        if (isLightOpen){
            info.hvstatus[0]=1;
            info.hvstatus[3]=0;
            info.hvstatus[4]=(byte)(r&0xff);
            info.hvstatus[5]=(byte)(g&0xff);
            info.hvstatus[6]=(byte)(b&0xff);
            NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
        }
    }

    public void setBrightNess(int value){
        if (isLightOpen){
            // The field is updated before the switch, so a later saveBrightNess() stores the value
            // whichever path sends it.
            brightness=value;
            LogUtil.e("亮度参数",type+" , 亮度值"+value);
            switch (type){
                case 1:
                    info.status[0]=2;
                    info.status[2]=(byte)(value&0xff);
                    NetConnectBle.getInstanceByGroup(address).sendControl(info);
                    break;
                case 3:
                    setHvBrightness(value);
                    break;
                case 4:
                    setHvBrightness(value);
                    break;
                case 5:
                    NetConnectBle.getInstanceByGroup(address).setBrightness(value);
                    break;
                default:
                    NetConnectBle.getInstanceByGroup(address).setBrightness(value);
                    break;
            }
        }

    }

    /**
     * Called on its own it also updates the brightness field, and it sets hvstatus[0] to 1 before
     * sending.
     */
    public void setHvBrightness(int value){
        if (isLightOpen){
            brightness=value;
            info.hvstatus[1]=(byte)(value&0xff);
            info.hvstatus[0]=1;
            NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
        }
    }

    public void saveBrightNess(){
        SharePersistent.savePreference(context,brightnessKey,brightness);
    }

    /**
     * Reads the same key as getBrightNess below, so both return the same stored value.
     */
    public int getSavedBrightness(){
        int bri= SharePersistent.getInt(context,brightnessKey);
        return bri;
    }

    public int getSavedSpeed(){
        int speed= SharePersistent.getInt(context,speedKey);
        return speed;
    }

    public void setRgbMode(int value){
        if (isLightOpen){
            // strDevName and context must be non-null here; any name other than the text_spi
            // string goes to NetConnectBle.setRgbMode.
            if (strDevName.equals(context.getResources().getString(R.string.text_spi))){
                info.status[0]=2;
                // status[4] is shared with sendSpiMode, startUserMode and endUserMode, so
                // whichever runs last decides the byte sent.
                info.status[4]=(byte)(value&0xff);
                NetConnectBle.getInstanceByGroup(address).sendControl(info);
            }else {
                NetConnectBle.getInstanceByGroup(address).setRgbMode(value);
            }

        }

    }

    /**
     * Unlike the other hv setters it leaves hvstatus[0] as it was, so the packet carries whatever
     * value an earlier call put there.
     */
    public void setHvRgbMode(int value){
        if (isLightOpen){
            info.hvstatus[3]=(byte)(value&0xff);
            NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
        }
    }

    public void setSpeed(int value){
        if (isLightOpen){
            speed=value;
            if (strDevName.equals(context.getResources().getString(R.string.text_spi))){
                info.status[0]=2;
                // Speed goes in status[3], masked to one byte like the other slots.
                info.status[3]=(byte)(value&0xff);
                NetConnectBle.getInstanceByGroup(address).sendControl(info);

            }else {
                NetConnectBle.getInstanceByGroup(address).setSpeed(value);
            }
        }

    }

    public void setHvSpeed(int value){
        if (isLightOpen){
            speed=value;
            // Speed goes in hvstatus[2].
            info.hvstatus[2]=(byte)(value&0xff);
            NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
        }
    }

    public void startUserMode(int model){
        if (isLightOpen){
            if (strDevName.equals(context.getResources().getString(R.string.text_spi))){
                info.status[0]=2;
                info.status[4]=(byte)(model&0xff);
                NetConnectBle.getInstanceByGroup(address).sendControl(info);
            }else {
                NetConnectBle.getInstanceByGroup(address).startUserMode(model);
            }
        }

    }

    /**
     * On the SPI path this writes exactly what startUserMode writes; only the non-SPI branch
     * differs.
     */
    public void endUserMode(int model){
        if (isLightOpen){
            if (strDevName.equals(context.getResources().getString(R.string.text_spi))){
                info.status[0]=2;
                info.status[4]=(byte)(model&0xff);
                NetConnectBle.getInstanceByGroup(address).sendControl(info);
            }else {
                NetConnectBle.getInstanceByGroup(address).endUserMode(model);
            }
        }

    }

    /**
     * Uses the same status slots 5 to 7 as setRgb for type 1.
     */
    public void setUserRgb(int r,int g,int b){
        if (isLightOpen){
            if (strDevName.equals(context.getResources().getString(R.string.text_spi))){
                info.status[0]=2;
                info.status[5]=(byte)(r&0xff);
                info.status[6]=(byte)(g&0xff);
                info.status[7]=(byte)(b&0xff);
                NetConnectBle.getInstanceByGroup(address).sendControl(info);
            }else {
                NetConnectBle.getInstanceByGroup(address).setUserRgb(r,g,b);
            }
        }

    }

    /**
     * turnOff is sent first, then status[0] is set to 1 locally without a send; the change goes
     * out only with the next sendControl. open() below does the same with turnOn and 0.
     */
    public boolean close(){
        NetConnectBle.getInstanceByGroup(address).turnOff();
        info.status[0]=1;
        return false;

    }

    public boolean open(){
        NetConnectBle.getInstanceByGroup(address).turnOn();
        info.status[0]=0;
        return false;
    }

    /**
     * Checked stores 1 and unchecked stores 0 in status[0], then the full status buffer is sent.
     */
    public void spiOpenClose(boolean isChecked){

        if(isChecked){
            info.status[0]=1;

        }else {
            info.status[0]=0;
        }
        NetConnectBle.getInstanceByGroup(address).sendControl(info);
    }

    /**
     * status[0] is 2 in both branches; only status[1] changes, 1 when checked and 0 when not.
     */
    public void spiStartStop(boolean isChecked){
        if(isChecked){
            info.status[0]=2;
            info.status[1]=1;

        }else {
            info.status[0]=2;
            info.status[1]=0;
        }
        NetConnectBle.getInstanceByGroup(address).sendControl(info);
    }

    /**
     * Makes the same write as the SPI branch of setRgbMode but runs whatever the value of
     * isLightOpen or strDevName.
     */
    public void sendSpiMode(int value){
        info.status[0]=2;
        info.status[4]=(byte)(value&0xff);
        NetConnectBle.getInstanceByGroup(address).sendControl(info);
    }

    public void setDim(int value){
        if (isLightOpen){
            NetConnectBle.getInstanceByGroup(address).setDim(value);
        }
    }

    public void setDimModel(int value){
        if (isLightOpen){
            NetConnectBle.getInstanceByGroup(address).setDimModel(value);
        }
    }

    /**
     * Updates the field and persists the value in one step, unlike the no-arg version, which
     * stores the current field.
     */
    public void saveBrightNess(int value){
        brightness=value;
        SharePersistent.savePreference(context,brightnessKey,value);
    }

    public int getBrightNess(){
        return SharePersistent.getInt(context,brightnessKey);
    }

    public void setCT(int w, int c){
        if (isLightOpen){
            NetConnectBle.getInstanceByGroup(address).setColorWarm(w,c);
        }
    }

    /**
     * Warm goes in hvstatus[8] and cool in hvstatus[7] (setHvCool); setHvCT writes one value to
     * both, so 128 puts 128 in slots 7 and 8.
     */
    public void setHvWarm(int value){
        if (isLightOpen){
            info.hvstatus[0]= 1;
            info.hvstatus[8]= (byte)(value&0xff);
            NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
        }
    }

    public void setHvCool(int value){
        if (isLightOpen){
            info.hvstatus[0]= 1;
            info.hvstatus[7]= (byte)(value&0xff);
            NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
        }
    }

    public void setHvCT(int value){
        if (isLightOpen){
            info.hvstatus[0]= 1;
            info.hvstatus[7]=(byte)(value&0xff);
            info.hvstatus[8]=(byte)(value&0xff);
            NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
        }
    }

    /**
     * Passes the value through to setColorWarmModel with no change to either buffer, as setDim,
     * setDimModel and setCT do.
     */
    public void setCTModel(int value){
        if (isLightOpen){
            NetConnectBle.getInstanceByGroup(address).setColorWarmModel(value);
        }
    }

}
