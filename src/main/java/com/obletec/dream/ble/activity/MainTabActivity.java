/*
 * Drives the control screen for one BLE light or a group of lights, set up from the launching
 * intent's extras: name, type string, address array, group flag and power state. The type string
 * becomes a numeric type. That type picks which sub-tabs go into the slide menu and how several
 * setters send commands. The spi path writes bytes of info.status and sends them with sendControl.
 * The hv path writes bytes of info.hvstatus and sends the whole array with setHvData. Other types
 * call one NetConnectBle method per command. Every command goes through
 * NetConnectBle.getInstanceByGroup(address), so initView must fill address before anything is
 * sent.
 */
package com.obletec.dream.ble.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.DeviceInfo;
import com.obletec.dream.ble.callback.NetExceptionInterface;
import com.obletec.dream.ble.net.NetConnectBle;
import com.obletec.dream.ble.popwindow.AddPopWindow;
import com.obletec.dream.ble.record.Parameter;
import com.obletec.dream.ble.service.BluetoothLeServiceSingle;
import com.obletec.dream.ble.service.MyServiceConnection;
import com.obletec.dream.ble.slidemenu.SingleTabIndicatorView;
import com.obletec.dream.ble.slidemenu.SlideMenuTab;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.tab.SubTabCT;
import com.obletec.dream.ble.tab.SubTabCamera;
import com.obletec.dream.ble.tab.SubTabCustom;
import com.obletec.dream.ble.tab.SubTabDim;
import com.obletec.dream.ble.tab.SubTabDisco;
import com.obletec.dream.ble.tab.SubTabHv4Rgb;
import com.obletec.dream.ble.tab.SubTabHv5Rgb;
import com.obletec.dream.ble.tab.SubTabHvMode;
import com.obletec.dream.ble.tab.SubTabMode;
import com.obletec.dream.ble.tab.SubTabMusic;
import com.obletec.dream.ble.tab.SubTabNightMode;
import com.obletec.dream.ble.tab.SubTabRgb;
import com.obletec.dream.ble.tab.SubTabSPIMode;
import com.obletec.dream.ble.utils.LogUtil;
import com.obletec.dream.ble.utils.Protocol;
import com.obletec.dream.ble.utils.SharePersistent;

/**
 * The sub-tab views receive this activity in their constructors, and the public setters below are
 * the commands they can send.
 */
public class MainTabActivity extends BaseProgressActivity implements NetExceptionInterface{
	
	/**
	 * Power state behind the power button. It starts from the "onoff" extra and flips on every
	 * press, without any reply from the device.
	 */
	private boolean isOnOff=false;
	public ImageButton ivOnOff;
	private ImageButton ivMenu;
	private ImageButton ivTimer;
    private AddPopWindow.OnMenuItemClickListener itemClick;
    private SlideMenuTab mTab;
    public String strDevName;
    public int type;//设备类型
    private String typeStr;
    public DeviceInfo info;
    private String strGroupName;
    private boolean isGroup=false;
    private String[] address;
    /**
     * Every setter that begins by checking this sends nothing while it is false. close, open,
     * spiOpenClose, spiStartStop and sendSpiMode skip the check.
     */
    public boolean isLightOpen=true;
    /**
     * Holds the last brightness passed to setBrightNess, setHvBrightness or saveBrightNess(int).
     * onCreate replaces the initial 1 with the saved value, and onDestroy writes it back.
     */
    public int brightness=1;
    public String getGroupName(){
    	return strGroupName;
    }
    /**
     * Preference key that getSavedBrightness, getBrightNess and both saveBrightNess methods share,
     * so the two getters always return the same stored value.
     */
    private String brightnessKey="brightnesskey";
    
    public boolean isGroupControl(){
    	return isGroup;
    }
    
    
    
    /**
     * Returns the array itself, so a caller that changes an element redirects every later command
     * sent from this screen.
     */
    public String[] getAddress(){
    	return address;
    }
    /**
     * Reads the saved values before initView because the hv cases in initView copy saved
     * brightness and speed into info.hvstatus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Loaded from what was saved, so closing the screen unchanged saves the same values again.
    	brightness=getSavedBrightness();
    	speed=getSavedSpeed();
    	// Must run before the read below, because it fills address from the extras. Only
    	// address[0] is read, even when this screen controls a group.
    	initView();
        // Unregistered in onDestroy. Its ACTION_CHAR_READED branch stores the read value it
        // receives.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        NetConnectBle.getInstanceByGroup(new String[]{address[0]}).readCharacteristic();
    }

	@Override
	public void initView() {
		super.initView();
		// The layout has to be set before any findViewById below, or they would return null.
		setContentView(R.layout.activity_main_tab);
		Intent i=getIntent();
		
		TextView tv = (TextView) findViewById(R.id.textView_title);
		// The intent must carry extras, since each of these lines calls getExtras() and uses the
		// result directly.
		strGroupName=i.getExtras().getString("groupname");
		isOnOff=i.getExtras().getBoolean("onoff");
		isGroup=i.getExtras().getBoolean("group");
		strDevName=i.getExtras().getString("devname");
		typeStr=i.getExtras().getString("type");
		tv.setText(Protocol.getName(this, strDevName));
		// The result selects the case in the tab switch below and in setRgb and setBrightNess. Any
		// value other than 1 to 5 takes the default branch.
		type = Protocol.getTypeByName(this, typeStr);
		address = i.getExtras().getStringArray("address");
		info = new DeviceInfo();
		// Used only by the popup that the back button opens for the spi device. Item 1 opens
		// SPIEditActivity for the same addresses, item 3 closes this screen, and items 2 and 4 do
		// nothing.
		itemClick = new AddPopWindow.OnMenuItemClickListener() {
			
			@Override
			public void item4Click() {
					
			}
			
			@Override
			public void item3Click() {
					MainTabActivity.this.finish();
			}
			
			@Override
			public void item2Click() {
				
			}
			
			@Override
			public void item1Click() {
				Intent intent=new Intent(MainTabActivity.this,SPIEditActivity.class);
				intent.putExtra("address", address);
				startActivity(intent);
			}
		};
		ivMenu=(ImageButton) findViewById(R.id.imageButton_back);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
					// Compares the device name rather than the type, so only a device named
					// exactly like text_spi gets the menu; every other device just closes the
					// screen.
					if(strDevName.equals(getResources().getString(R.string.text_spi))){
					AddPopWindow addPopWindow = new AddPopWindow(MainTabActivity.this);
					addPopWindow.setItemClickListener(itemClick);
					addPopWindow.showPopupWindow(ivMenu);
					}else{
						finish();
					}
			}
		});
		ivOnOff=(ImageButton) findViewById(R.id.imageButton_power);
		// The starting icon mirrors the "onoff" extra so the first press sends the opposite
		// command.
		if(isOnOff){
			ivOnOff.setBackground(getResources().getDrawable(R.drawable.power_switch_on));
		}else{
			ivOnOff.setBackground(getResources().getDrawable(R.drawable.power_switch_off));
		}
		ivOnOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.e("类型str", typeStr);
				// The three hv type strings send power as byte 0 of hvstatus through
				// setHvOpenClose, 0 for off and 1 for on. Other types call turnOff or turnOn. The
				// icon and isOnOff change even when setHvOpenClose sent nothing because
				// isLightOpen was false.
				if(isOnOff){
					if(typeStr.equals(getResources().getString(R.string.text_hv_5))){
						setHvOpenClose(0);
					}else if(typeStr.equals(getResources().getString(R.string.text_hv_4))){
						setHvOpenClose(0);
					}else if(typeStr.equals(getResources().getString(R.string.text_hv_3))){
						setHvOpenClose(0);
					}else{
						NetConnectBle.getInstanceByGroup(address).turnOff();
					}
					ivOnOff.setBackground(getResources().getDrawable(R.drawable.power_switch_off));
					isOnOff=false;
				}else{
					if(typeStr.equals(getResources().getString(R.string.text_hv_5))){
						setHvOpenClose(1);
					}else if(typeStr.equals(getResources().getString(R.string.text_hv_4))){
						setHvOpenClose(1);
					}else if(typeStr.equals(getResources().getString(R.string.text_hv_3))){
						setHvOpenClose(1);
					}else{
						NetConnectBle.getInstanceByGroup(address).turnOn();
					}
					ivOnOff.setBackground(getResources().getDrawable(R.drawable.power_switch_on));
					isOnOff=true;
				}
			}
			
		});
		
		ivTimer=(ImageButton) findViewById(R.id.imageButton_alarm);
		ivTimer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The timer screen gets the group flag and addresses, plus the group name for a
				// group or the device name otherwise.
				Intent i=new Intent();
				i.putExtra("group", isGroup);
				i.putExtra("address", address);
				if(isGroup){
					i.putExtra("name", strGroupName);
				}else{
					i.putExtra("name", strDevName);
				}
				i.setClass(MainTabActivity.this, TimerActivity.class);
				startActivity(i);
			}
			
		});
		// Tabs appear in the order they are added. check(0) below selects the first one added in
		// the chosen case.
		mTab = new SlideMenuTab(this);

		// Case 1 adds five tabs led by the SPI mode tab. Cases 2 to 4 add five tabs led by an RGB
		// tab: SubTabRgb, SubTabHv4Rgb and SubTabHv5Rgb in turn. Case 5 and default add the same
		// nine tabs.
		switch (type) {

		case 1: //spi
			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.mode_nor,
					R.drawable.mode_press, R.string.tab_mode, new SubTabSPIMode(
							this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.rgb_nor,
					R.drawable.rgb_press, R.string.tab_rgb, new SubTabRgb(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.music_nor,
					R.drawable.music_press, R.string.tab_music, new SubTabMusic(
							this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this,
					R.drawable.microphone_nor, R.drawable.microphone_press,
					R.string.tab_disco, new SubTabDisco(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.camera_nor,
					R.drawable.camera_press, R.string.tab_camera, new SubTabCamera(
							this)), TAB_NUM);

			break;
		case 2: //HV
			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.rgb_nor, R.drawable.rgb_press,
					R.string.tab_rgb, new SubTabRgb(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.mode_nor, R.drawable.mode_press,
					R.string.tab_mode, new SubTabHvMode(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.music_nor, R.drawable.music_press,
					R.string.tab_music, new SubTabMusic(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.microphone_nor,
					R.drawable.microphone_press, R.string.tab_disco,
					new SubTabDisco(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.camera_nor,
					R.drawable.camera_press, R.string.tab_camera,
					new SubTabCamera(this)), TAB_NUM);

			break;
		case 3: //hv 4色
			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.rgb_nor, R.drawable.rgb_press,
					R.string.tab_rgb, new SubTabHv4Rgb(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.mode_nor, R.drawable.mode_press,
					R.string.tab_mode, new SubTabHvMode(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.music_nor, R.drawable.music_press,
					R.string.tab_music, new SubTabMusic(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.microphone_nor,
					R.drawable.microphone_press, R.string.tab_disco,
					new SubTabDisco(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.camera_nor,
					R.drawable.camera_press, R.string.tab_camera,
					new SubTabCamera(this)), TAB_NUM);
			
			// Types 3 and 4 hide the timer button.
			ivTimer.setVisibility(View.GONE);
			// Index 1 is the brightness byte and index 2 the speed byte that setHvBrightness and
			// setHvSpeed also write, so the first setHvData frame carries the saved values. The
			// 0xff mask keeps the low 8 bits; for example 300 becomes 44.
			info.hvstatus[1]=(byte) (getBrightNess()&0xff);
			info.hvstatus[2]=(byte) (getSavedSpeed()&0xff);
			break;
		case 4: //hv 4色+冷白
			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.rgb_nor, R.drawable.rgb_press,
					R.string.tab_rgb, new SubTabHv5Rgb(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.mode_nor, R.drawable.mode_press,
					R.string.tab_mode, new SubTabHvMode(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.music_nor, R.drawable.music_press,
					R.string.tab_music, new SubTabMusic(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.microphone_nor,
					R.drawable.microphone_press, R.string.tab_disco,
					new SubTabDisco(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.camera_nor,
					R.drawable.camera_press, R.string.tab_camera,
					new SubTabCamera(this)), TAB_NUM);
			ivTimer.setVisibility(View.GONE);
			
			info.hvstatus[1]=(byte) (getBrightNess()&0xff);
			info.hvstatus[2]=(byte) (getSavedSpeed()&0xff);
			break;
		case 5: // rgb ct
			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.ct_nor, R.drawable.ct_press,
					R.string.buttom_text_scene, new SubTabNightMode(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.rgb_nor, R.drawable.rgb_press,
					R.string.tab_rgb, new SubTabRgb(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.dim_nor, R.drawable.dim_press,
					R.string.tab_dim, new SubTabDim(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.ct_nor, R.drawable.ct_press,
					R.string.tab_ct, new SubTabCT(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.mode_nor, R.drawable.mode_press,
					R.string.tab_mode, new SubTabMode(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.music_nor, R.drawable.music_press,
					R.string.tab_music, new SubTabMusic(this)), TAB_NUM);
			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.custom_nor, R.drawable.custom_press,
					R.string.tab_customs, new SubTabCustom(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this,R.drawable.microphone_nor, R.drawable.microphone_press,
					R.string.tab_disco, new SubTabDisco(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.camera_nor,
					R.drawable.camera_press, R.string.tab_camera,
					new SubTabCamera(this)), TAB_NUM);

			break;
		default: // rgb ct
			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.ct_nor, R.drawable.ct_press,
					R.string.buttom_text_scene, new SubTabNightMode(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.rgb_nor, R.drawable.rgb_press,
					R.string.tab_rgb, new SubTabRgb(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.dim_nor, R.drawable.dim_press,
					R.string.tab_dim, new SubTabDim(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.ct_nor, R.drawable.ct_press,
					R.string.tab_ct, new SubTabCT(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.mode_nor, R.drawable.mode_press,
					R.string.tab_mode, new SubTabMode(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.music_nor, R.drawable.music_press,
					R.string.tab_music, new SubTabMusic(this)), TAB_NUM);
			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.custom_nor, R.drawable.custom_press,
					R.string.tab_customs, new SubTabCustom(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.microphone_nor,
					R.drawable.microphone_press, R.string.tab_disco,
					new SubTabDisco(this)), TAB_NUM);

			mTab.addTab(new SingleTabIndicatorView(this, R.drawable.camera_nor,
					R.drawable.camera_press, R.string.tab_camera,
					new SubTabCamera(this)), TAB_NUM);

			break;
		}
		
		// Each tab click calls onShow on the sub-tab behind the indicator clicked.
		mTab.setOnTabClickListener(new com.obletec.dream.ble.slidemenu.SlideMenuTab.OnTabClickListener() {
			public void onClick(SingleTabIndicatorView indicator) {
				indicator.getSubTab().onShow();
			}
		});
		// Binding to the BLE service here is paired with unbindService in onDestroy.
		mTab.check(0);
		connectBleService();
	}
	
	/**
	 * The receiver posts this code to connectHandler when a GATT disconnect broadcast arrives.
	 */
	private final int MSG_DEVICE_DISCONNECTED=10002;
	
	/**
	 * Sends the whole hvstatus array, so whatever brightness, speed, mode and colour bytes are
	 * already stored go out with the new power byte. Byte layout as written in this class: 0
	 * power, 1 brightness, 2 speed, 3 mode, 4 to 6 red, green and blue, 7 cool, 8 warm.
	 */
	public void setHvOpenClose(int openOrClose){
		if(isLightOpen){
			info.hvstatus[0]=(byte) (openOrClose&0xff);
			NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
		}
	}
	
	/**
	 * The switch uses the numeric type. Type 1 writes status bytes 5 to 7, types 2 to 4 go through
	 * setHvRgb, and everything else calls setRgb directly.
	 */
	public void setRgb(int r,int g,int b){
		if(isLightOpen){
			switch(type){
			case 1: //spi
				// Every spi setting writes 2 into status[0] before sending. close and open write 1
				// and 0 there instead. Layout as used here: 1 start/stop, 2 brightness, 3 speed, 4
				// mode, 5 to 7 colour.
				info.status[0]=2;
				info.status[5]=(byte) (r&0xff);
				info.status[6]=(byte) (g&0xff);
				info.status[7]=(byte) (b&0xff);
				NetConnectBle.getInstanceByGroup(address).sendControl(info);
				break;
			case 2: //HV
				setHvRgb(r,g,b);
				break;
			case 3: //hv 4色
				setHvRgb(r,g,b);
				break;
			case 4: //hv 4色+冷白
				setHvRgb(r,g,b);
				break;
			case 5: // rgb ct
				NetConnectBle.getInstanceByGroup(address).setRgb(r, g, b);
				break;
			default: // rgb ct
				NetConnectBle.getInstanceByGroup(address).setRgb(r, g, b);
				break;
			}
		}
	}
	
	/**
	 * Forces the power byte to 1 and sets the mode byte to 0 before writing the colour. For
	 * example (255, 128, 0) stores the bytes -1, -128 and 0, whose unsigned values are 255, 128
	 * and 0.
	 */
	public void setHvRgb(int r,int g,int b){
		if(isLightOpen){
			info.hvstatus[0]=1;
			info.hvstatus[3]=0;
			info.hvstatus[4]=(byte) (r&0xff);
			info.hvstatus[5]=(byte) (g&0xff);
			info.hvstatus[6]=(byte) (b&0xff);
			NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
		}
	}
	
	/**
	 * The field is updated only when isLightOpen is true, so onDestroy persists the last
	 * brightness that was actually sent.
	 */
	public void setBrightNess(int brightness){
		if(isLightOpen){
			this.brightness=brightness;
			switch(type){
			case 1: //spi
				info.status[0]=2;
				info.status[2]=(byte) (brightness&0xff);
				NetConnectBle.getInstanceByGroup(address).sendControl(info);
				break;
			case 2: //HV
				setHvBrightness(brightness);
				break;
			case 3: //hv 4色
				setHvBrightness(brightness);
				break;
			case 4: //hv 4色+冷白
				setHvBrightness(brightness);
				break;
			case 5: // rgb ct
				NetConnectBle.getInstanceByGroup(address).setBrightness(brightness);
				break;
			default: // rgb ct
				NetConnectBle.getInstanceByGroup(address).setBrightness(brightness);
				break;
			}
		}
	}
	/**
	 * Also sets the power byte to 1, so changing brightness sends an "on" frame.
	 */
	public void setHvBrightness(int brightness){
		if(isLightOpen){
			this.brightness=brightness;
			info.hvstatus[1]=(byte) (brightness&0xff);
			info.hvstatus[0]=1;
			NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
		}
	}
	
	/**
	 * Called from onDestroy to persist the field.
	 */
	public void saveBrightNess(){
		SharePersistent.savePreference(MainTabActivity.this, brightnessKey, brightness);
	}
	
	public int getSavedBrightness(){
		int b = SharePersistent.getInt(MainTabActivity.this, brightnessKey);
		return b;
	}
	
	/**
	 * Reads the same key that saveSpeed writes.
	 */
	public int getSavedSpeed(){
		int b = SharePersistent.getInt(MainTabActivity.this, speedKey);
		return b;
	}
	
	/**
	 * Starts at 1 but is replaced in onCreate by the saved value. setSpeed and setHvSpeed update
	 * it, and saveSpeed persists it.
	 */
	public int speed=1;
	/**
	 * Chooses the spi path by device name, not by type. For spi it writes the mode into status[4].
	 */
	public void setRgbMode(int model){
		if(isLightOpen){
			if(strDevName.equals(getResources().getString(R.string.text_spi))){
				info.status[0]=2;
				info.status[4]=(byte) (model&0xff);
				NetConnectBle.getInstanceByGroup(address).sendControl(info);
			}else{
				NetConnectBle.getInstanceByGroup(address).setRgbMode(model);
			}
		}
	}
	
	/**
	 * Changes only the mode byte. The power byte and the other bytes go out as they were last set.
	 */
	public void setHvRgbMode(int model){
		if(isLightOpen){
			info.hvstatus[3]=(byte) (model&0xff);
			NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
		}
	}
	
	/**
	 * Like setBrightNess, it stores the speed only when isLightOpen is true. For the spi name it
	 * writes status[3].
	 */
	public void setSpeed(int speed){
		if(isLightOpen){
		this.speed=speed;
		if(strDevName.equals(getResources().getString(R.string.text_spi))){
			info.status[0]=2;
			info.status[3]=(byte) (speed&0xff);
			NetConnectBle.getInstanceByGroup(address).sendControl(info);
		}else{
			NetConnectBle.getInstanceByGroup(address).setSpeed(speed);
		}
		
	}
	}
	/**
	 * Instance field initializers all run before onCreate, so this key is set even though
	 * getSavedSpeed appears above it.
	 */
	private String speedKey="speedkey";
	
	/**
	 * Writes the speed byte at index 2 and resends the whole hvstatus array, leaving the power
	 * byte unchanged.
	 */
	public void setHvSpeed(int speed){
		if(isLightOpen){
			this.speed=speed;
			info.hvstatus[2]=(byte) (speed&0xff);
			NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
		}
	}
	
	/**
	 * For the spi name this writes the same status[4] mode byte as setRgbMode. endUserMode writes
	 * the same bytes too.
	 */
	public void startUserMode(int mode){
		if(isLightOpen){
			if(strDevName.equals(getResources().getString(R.string.text_spi))){
				info.status[0]=2;
				info.status[4]=(byte) (mode&0xff);
				NetConnectBle.getInstanceByGroup(address).sendControl(info);
			}else{
				NetConnectBle.getInstanceByGroup(address).startUserMode(mode);
			}
		}
	}
	
	public void endUserMode(int mode){
		if(isLightOpen){
			if(strDevName.equals(getResources().getString(R.string.text_spi))){
				info.status[0]=2;
				info.status[4]=(byte) (mode&0xff);
				NetConnectBle.getInstanceByGroup(address).sendControl(info);
			}else{
				NetConnectBle.getInstanceByGroup(address).endUserMode(mode);
			}
		}
	}
	
	/**
	 * For the spi name it fills the same status bytes 5 to 7 that setRgb uses for type 1.
	 */
	public void setUserRgb(int r,int g,int b){
		if(isLightOpen){
			if(strDevName.equals(getResources().getString(R.string.text_spi))){
				info.status[0]=2;
				info.status[5]=(byte) (r&0xff);
				info.status[6]=(byte) (g&0xff);
				info.status[7]=(byte) (b&0xff);
				NetConnectBle.getInstanceByGroup(address).sendControl(info);
			}else{
				NetConnectBle.getInstanceByGroup(address).setUserRgb(r, g, b);
			}
		}
	}
	
	/**
	 * Writes 1 into status[0] without checking isLightOpen and always returns false. open does the
	 * same with 0.
	 */
	public boolean close(){
		info.status[0]=1;
		NetConnectBle.getInstanceByGroup(address).sendControl(info);
		return false;
	}
	
	public boolean open(){
		info.status[0]=0;
		NetConnectBle.getInstanceByGroup(address).sendControl(info);
		return false;
	}
	
	/**
	 * true sends the same status[0] value as close (1), and false the same as open (0).
	 */
	public void spiOpenClose(boolean check){
		if(check){
			info.status[0]=1;
        }else{
        	info.status[0]=0;	   
        }
		NetConnectBle.getInstanceByGroup(address).sendControl(info);
	}
	
	/**
	 * Uses command 2 with status[1] set to 1 for checked and 0 otherwise. The other status bytes
	 * are sent as last stored.
	 */
	public void spiStartStop(boolean isChecked){
		if(isChecked){
			info.status[0]=2;
			info.status[1]=1;
        }else{
        	info.status[0]=2;
        	info.status[1]=0;
        }
		NetConnectBle.getInstanceByGroup(address).sendControl(info);
	}
	
	/**
	 * Same bytes as the spi branch of setRgbMode, but sent even when isLightOpen is false.
	 */
	public void sendSpiMode(int model){
		info.status[0]=2;
		info.status[4]=(byte) (model&0xff);
		NetConnectBle.getInstanceByGroup(address).sendControl(info);
	}
	
	public void setDim(int dim){
		if(isLightOpen){
			NetConnectBle.getInstanceByGroup(address).setDim(dim);
		}
	}
	public void setDimModel(int dimModel){
		if(isLightOpen){
		NetConnectBle.getInstanceByGroup(address).setDimModel(dimModel);
		}
	}
	/**
	 * Unlike setBrightNess, this stores and persists the value straight away, with no isLightOpen
	 * check and no command sent.
	 */
	public void saveBrightNess(int brightness){
		this.brightness=brightness;
		SharePersistent.savePreference(MainTabActivity.this, brightnessKey, brightness);
	}
	public int getBrightNess(){
		int b = SharePersistent.getInt(MainTabActivity.this, brightnessKey);
		return b;
	}
	
	public void setCT(int warm,int cool){
		if(isLightOpen){
			NetConnectBle.getInstanceByGroup(address).setColorWarm(warm, cool);
		}
	}
	
	/**
	 * Warm goes into byte 8 and cool (setHvCool) into byte 7. Both also force the power byte to 1.
	 */
	public void setHvWarm(int warm){
		if(isLightOpen){
			info.hvstatus[0]=1;
			info.hvstatus[8]=(byte) (warm&0xff);
			NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
		}
	}
	public void setHvCool(int cool){
		if(isLightOpen){
			info.hvstatus[0]=1;
			info.hvstatus[7]=(byte) (cool&0xff);
			NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
		}
	}
	
	/**
	 * Writes one value into both bytes. For example 128 sets bytes 7 and 8 to (byte)128, which is
	 * -128.
	 */
	public void setHvCT(int warmCool){
		if(isLightOpen){
			info.hvstatus[0]=1;
			info.hvstatus[7]=(byte) (warmCool&0xff);
			info.hvstatus[8]=(byte) (warmCool&0xff);
			NetConnectBle.getInstanceByGroup(address).setHvData(info.hvstatus);
		}
	}
	
	public void setCTModel(int model){
		if(isLightOpen){
			NetConnectBle.getInstanceByGroup(address).setColorWarmModel(model);
		}
	}
	
	/**
	 * Passed as the last argument to every addTab call above.
	 */
	private final int TAB_NUM =4;  
    /**
     * Every activity result goes to mTab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            
            mTab.onActivityResult(requestCode, resultCode, data);
    }
    
    public void saveSpeed(){
    	SharePersistent.savePreference(this, speedKey, speed);
    }
    
    
    /**
     * Null until the service binding calls back. The connect thread reads it through the
     * synchronized getter and skips the connect while it is null.
     */
    private BluetoothLeServiceSingle mBluetoothLeService;
    /**
     * Replaced each time connectBleService runs. onDestroy unbinds whichever instance was stored
     * last.
     */
    private MyServiceConnection myServiceConnection;
	/**
	 * Exceptions reported through NetExceptionInterface are ignored here.
	 */
	@Override
	public void onException(Exception e) {
	}
	
	/**
	 * Tears down the tabs, the receiver and the service binding, then persists brightness and
	 * speed from the fields, which still hold their last values.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Parameter.isblow=false;
		mTab.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);
		unbindService(myServiceConnection);
		saveBrightNess();
		saveSpeed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mTab.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mTab.onResume();
	}
	
	/**
	 * Other keys, and back on any other tab, get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the disco tab opens the options dialog. Returning true stops the
			// activity from closing.
			if (mTab.getCheckedPager() == SubTabView.TAB_DISCO) {
				showOptionDialog();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Reuses dialog_option with two items hidden. One button finishes this screen, one brings the
	 * home screen forward while this screen keeps running, and one only dismisses the dialog.
	 */
	private void showOptionDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_option, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView tv = (TextView) view.findViewById(R.id.textView_photo_net);
		Button btnBackToList = (Button) view.findViewById(R.id.btnLocalImage);
		Button btnBackground = (Button) view.findViewById(R.id.btnCameraImage);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		tv.setVisibility(View.VISIBLE);
		btnBackToList.setText(getString(R.string.text_back_list));
		btnBackground.setText(getString(R.string.text_background));
		view.findViewById(R.id.textView_LocalImage).setVisibility(View.GONE);
		view.findViewById(R.id.btnMore).setVisibility(View.GONE);
		btnBackToList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                dialog.cancel();
                finish();
			}
		});
		btnBackground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resolves whichever activity currently answers the home intent and starts that
				// component directly.
				PackageManager pm = getPackageManager();
				ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_HOME), 0);
				ActivityInfo ai = homeInfo.activityInfo;
				Intent startIntent = new Intent(Intent.ACTION_MAIN);
				startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
				startActivitySafely(startIntent);
				dialog.cancel();
			}

		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		final Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height and width to MATCH_PARENT makes the dialog span the
		// screen width at the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void startActivitySafely(Intent intent) {
		// NEW_TASK is added before starting. A missing activity or a refused launch shows a short
		// toast instead of throwing.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Created as a field of the activity, so handleMessage runs on the main thread.
	 */
	private Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DEVICE_DISCONNECTED:
				// This local array is the one the receiver put in the bundle, i.e. the screen's
				// whole address list. So every address is reconnected, not just the one that
				// dropped.
				String[] address = msg.getData().getStringArray("address");
				for (String add : address) {
					didDeviceDisconnected(add);
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	protected void didDeviceDisconnected(String address) {
		connectDevice(address);
	}
	
	/**
	 * Runs each connect on its own new thread, off the main thread. Nothing happens if the service
	 * is not bound yet.
	 */
	private void connectDevice(final String address) {
		new Thread(new Runnable() {

			@Override
			public void run() {
					if (getBluetoothService() != null) {
						getBluetoothService().connect(address);
					}
			}
		}).start();
	}
	
	private synchronized BluetoothLeServiceSingle getBluetoothService(){
		return mBluetoothLeService;
	}
	
	// 广播接收器
		private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
			// The filter lists six actions, but only disconnect and characteristic-read are acted
			// on. Every action is logged.
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				LogUtil.e("广播的action", "" + action);
				if (BluetoothLeServiceSingle.ACTION_GATT_DISCONNECTED.equals(action)) {
					Message msg = new Message();
					msg.what = MSG_DEVICE_DISCONNECTED;
					// Puts the whole address array in the message, since the broadcast is not
					// examined for which device dropped.
					msg.getData().putStringArray("address", address);
					connectHandler.sendMessage(msg);
				}

				if (BluetoothLeServiceSingle.ACTION_CHAR_READED.equals(action)) {
					// Each read overwrites the single device_data preference, whichever device it
					// came from.
					String data = intent.getStringExtra("HexValue");
					LogUtil.e("要保存的数据", data);
					SharePersistent.savePreference(context, "device_data", data);
				}

			}
		};
		
		/**
		 * Static because it uses only the service's action constants.
		 */
		private static IntentFilter makeGattUpdateIntentFilter() {
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothLeServiceSingle.ACTION_GATT_CONNECTED);
			intentFilter.addAction(BluetoothLeServiceSingle.ACTION_GATT_DISCONNECTED);
			intentFilter.addAction(BluetoothLeServiceSingle.ACTION_GATT_SERVICES_DISCOVERED);
			intentFilter.addAction(BluetoothLeServiceSingle.ACTION_DATA_AVAILABLE);
			intentFilter.addAction(BluetoothLeServiceSingle.ACTION_SCAN_DEVICE);
			intentFilter.addAction(BluetoothLeServiceSingle.ACTION_CHAR_READED);
			return intentFilter;
		}
		
		/**
		 * 连接蓝牙服务
		 */
		private void connectBleService() {
			// onDisConnect binds again through a fresh connection object. onConnect stores the
			// service and calls initialize, logging the result. didConnect only stores the
			// service.
			myServiceConnection = new MyServiceConnection();
			myServiceConnection.setServiceConnectListener(new MyServiceConnection.ServiceConnectListener() {
				
				@Override
				public void onDisConnect(ComponentName name) {
					LogUtil.e("蓝牙服务未连接", "ble service dis connect");
					connectBleService();
				}
				
				@Override
				public void onConnect(ComponentName name, IBinder service, BluetoothLeServiceSingle bLeService) {
					mBluetoothLeService = bLeService;
					if (!mBluetoothLeService.initialize()) {
						LogUtil.e("ble", "Unable to initialize Bluetooth");
					} else {
						LogUtil.e("ble", "Initialize Bluetooth");
					}
				}

				@Override
				public void didConnect(ComponentName name,
						BluetoothLeServiceSingle bLeService) {
					mBluetoothLeService=bLeService;
				}
			});
			Intent gattServiceIntent = new Intent(this, BluetoothLeServiceSingle.class);
			// BIND_AUTO_CREATE creates the service if it is not already running, so the callbacks
			// above fire once it connects.
			bindService(gattServiceIntent, myServiceConnection, Context.BIND_AUTO_CREATE);
		}
}
