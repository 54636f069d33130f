/*
 * Configures SPI light strips for a group of devices. The user picks an entry from an RGB list and
 * a light banner list and types a pixel count. Confirm saves these settings per banner and sends
 * four bytes to the addressed devices over BLE, then closes the screen. On resume, the selections
 * are prefilled from the stored device data. Choosing a banner reloads what was last saved for it.
 * Network exceptions open a retry dialog, which reconnects in a background task.
 */
package com.obletec.dream.ble.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.adapter.AnimationListenerAdapter;
import com.obletec.dream.ble.adapter.ModelAdapter;
import com.obletec.dream.ble.bean.AdapterBean;
import com.obletec.dream.ble.bean.DeviceInfo;
import com.obletec.dream.ble.bean.NetResult;
import com.obletec.dream.ble.bean.PixBean;
import com.obletec.dream.ble.callback.ConnectDeviceListener;
import com.obletec.dream.ble.callback.NetCallBack;
import com.obletec.dream.ble.callback.NetExceptionInterface;
import com.obletec.dream.ble.dialog.DialogCallBackListener;
import com.obletec.dream.ble.dialog.NetDialog;
import com.obletec.dream.ble.net.NetConnect;
import com.obletec.dream.ble.net.NetConnectBle;
import com.obletec.dream.ble.task.BaseTask;
import com.obletec.dream.ble.utils.Protocol;
import com.obletec.dream.ble.utils.SharePersistent;
import com.obletec.dream.ble.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;

public class SPIEditActivity extends BaseProgressActivity implements
		NetExceptionInterface {

	private TextView textViewNotify;
	private TextView textViewPixNumber;
	private ListView listViewRGB;
	private ListView listViewLightBanner;
	private EditText editPixNumb;
	private ModelAdapter modelAdapterRGB;
	private ModelAdapter modelAdapterBanner;
	/**
	 * Holds the banner value (not the list position) of the last confirmed configuration, or -1 if
	 * there is none. It is static, so it outlives this activity instance and is reused as the
	 * storage key when the screen is opened again.
	 */
	private static int selectBannerIndex = -1;
	private DeviceInfo info;
	private int pixNumber;
	private String[] address;
	private BaseTask baseTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.spi_activity_edit);
		info = new DeviceInfo();
		// If the extra is missing this stays null, and confirm then shows the retry dialog instead
		// of sending.
		address = getIntent().getExtras().getStringArray("address");
		textViewNotify = (TextView) findViewById(R.id.textViewNotify);
		textViewPixNumber = findTextViewById(R.id.textViewPixNumber);
		findButtonById(R.id.imageButtonBack).setOnClickListener(vClickListener);
		editPixNumb = (EditText) findViewById(R.id.editTextPixNumber);
		listViewRGB = findListViewById(R.id.listViewRGB);
		buildRGBAdapter();
		listViewLightBanner = findListViewById(R.id.listViewLightBanner);
		buildBannerAdapter();
		findViewById(R.id.buttonConfirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String inputNumber = editPixNumb.getText()
									.toString().trim();
							if (inputNumber != null && inputNumber != "") {
								// Empty or non-numeric text makes parseInt throw. The catch below
								// shows the same toast as an out-of-range number.
								int number = Integer.parseInt(inputNumber);
								// The range is inclusive, so 16 and 1024 are accepted. 1024 still
								// fits the two bytes sent later (high 4, low 0).
								if (number >= 16 && number <= 1024) {
									onPixNumberChange(number);
								} else {
									Tool.ToastShow(SPIEditActivity.this,
											R.string.input_pix_number);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Tool.ToastShow(SPIEditActivity.this,
									R.string.input_pix_number);
						}
					}
				});
		// Restores the RGB and pixel settings saved for the banner confirmed last time.
		if (-1 != selectBannerIndex) {
			loadLightBanner(String.valueOf(selectBannerIndex));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is re-registered on every resume so NetConnect failures reach onException while
		// this screen is in front.
		NetConnect.getInstance(this).setExceptionCallBack(this);
		initSetting();
	}

	private void initSetting() {
		// If nothing is stored under this key, or it is empty, the lists keep their current
		// selections.
		String data = SharePersistent.getPreference(this, "device_data");
		if (data != null && !data.equals("")) {
			ArrayList<String> result = Protocol.parseData(data, 2);
			// Fields 11 to 14 of the stored device data are hex strings; the banner and RGB values
			// count from 1, the list positions from 0. A zero value leaves the selection unchanged.
			if (Integer.parseInt(result.get(11), 16) != 0)
				modelAdapterBanner.setIndex(Integer.parseInt(result.get(11), 16) - 1);
			if (Integer.parseInt(result.get(12), 16) != 0)
				modelAdapterRGB.setIndex(Integer.parseInt(result.get(12), 16) - 1);
			// The high and low bytes combine as high*256+low; a stored 0 leaves the field as it is.
			int pix = Integer.parseInt(result.get(13), 16) * 256 + Integer.parseInt(result.get(14), 16);
			if (pix != 0)
				editPixNumb.setText(pix + "");
		}
	}

	View.OnClickListener vClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Stops retry dialogs from stacking. It is set after a dialog is shown and cleared when the
	 * dialog reports a result.
	 */
	boolean isShowDialog = false;

	@Override
	public void onException(Exception e) {
		showRetryDialog(this);
	}

	/**
	 * Both lists need a selection, otherwise a shaking notice is shown. The settings are saved
	 * before the address check, so they persist even when nothing can be sent.
	 */
	private void onPixNumberChange(int pixNumber) {
		if (-1 == modelAdapterRGB.getIndex()) {
			showMessage(R.string.select_rgb);
		} else if (-1 == modelAdapterBanner.getIndex()) {
			showMessage(R.string.select_light_banner);
		} else {
			AdapterBean rgbAdapterBean = modelAdapterRGB
					.getItem(modelAdapterRGB.getIndex());
			AdapterBean bannerAdapterBean = modelAdapterBanner
					.getItem(modelAdapterBanner.getIndex());
			saveLightBanner(rgbAdapterBean, bannerAdapterBean, pixNumber);
			selectBannerIndex = Integer.parseInt(bannerAdapterBean.getValue());
			// Splits the count into two bytes. For 300 (0x12C), high is 1 and low is 44.
			byte low = (byte) pixNumber;
			byte high = (byte) (pixNumber >> 8);
			if (address != null && address.length > 0) {
				// The parameter layout is banner value, RGB value, pixel high byte, pixel low
				// byte. The first two are the adapter values, not the list positions.
				info.parameters[0] = (byte) Integer.parseInt(bannerAdapterBean
						.getValue());
				info.parameters[1] = (byte) Integer.parseInt(rgbAdapterBean
						.getValue());
				info.parameters[2] = high;
				info.parameters[3] = low;
				NetConnectBle.getInstanceByGroup(address).configSPI(info);
				finish();
			} else
				showRetryDialog(this);
		}
	}

	private void buildRGBAdapter() {
		ArrayList<AdapterBean> list = new ArrayList<AdapterBean>();
		// Each array entry is split on commas into the two AdapterBean arguments. An entry without
		// a comma throws here. getValue must parse as an integer, since it goes through parseInt
		// later.
		String[] rgbmodels = getResources().getStringArray(R.array.rgb_model);
		for (int i = 0; i < rgbmodels.length; i++) {
			String[] arrStrings = rgbmodels[i].split(",");
			list.add(new AdapterBean(arrStrings[0], arrStrings[1]));
		}
		modelAdapterRGB = new ModelAdapter(this, list);
		listViewRGB.setAdapter(modelAdapterRGB);
		listViewRGB.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				modelAdapterRGB.setIndex(position);
				modelAdapterRGB.notifyDataSetChanged();
				onRGBSelect(modelAdapterRGB.getItem(position));
			}
		});
	}

	private void buildBannerAdapter() {
		ArrayList<AdapterBean> list = new ArrayList<AdapterBean>();
		// Built the same way as the RGB list, from the light banner array.
		String[] rgbmodels = getResources().getStringArray(R.array.light_banner);
		for (int i = 0; i < rgbmodels.length; i++) {
			String[] arrStrings = rgbmodels[i].split(",");
			list.add(new AdapterBean(arrStrings[0], arrStrings[1]));
		}
		modelAdapterBanner = new ModelAdapter(this, list);
		listViewLightBanner.setAdapter(modelAdapterBanner);
		listViewLightBanner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				modelAdapterBanner.setIndex(position);
				modelAdapterBanner.notifyDataSetChanged();
				// Picking a banner replaces the RGB choice and pixel count with what was saved for
				// that banner.
				onBannerSelect(modelAdapterBanner
						.getItem(position));
			}
		});
	}

	/**
	 * The saved bean holds 1-based values, so subtracting 1 gives the list position. This holds
	 * only while each item's value equals its position plus one. With nothing saved, the RGB
	 * selection and pixel field are cleared, but the banner selection stays.
	 */
	private void loadLightBanner(String bannerIntValue) {
		Object ob = SharePersistent.getObjectValue(this, bannerIntValue);
		if (ob != null) {
			PixBean pb = (PixBean) ob;
			modelAdapterBanner.setIndex(pb.getBannerType() - 1);
			modelAdapterBanner.notifyDataSetChanged();

			modelAdapterRGB.setIndex(pb.getRgbIndex() - 1);
			modelAdapterRGB.notifyDataSetChanged();
			editPixNumb.setText(String.valueOf(pb.getPixNumber()));
		} else {
			modelAdapterRGB.setIndex(-1);
			modelAdapterRGB.notifyDataSetChanged();
			editPixNumb.setText("");
		}
	}

	private void onRGBSelect(AdapterBean aBean) {
	}

	private void onBannerSelect(AdapterBean aBean) {
		loadLightBanner(aBean.getValue());
	}

	/**
	 * The notice is shown only while the shake animation runs: it becomes visible at the start and
	 * is hidden at the end.
	 */
	private void showMessage(int rid) {
		textViewNotify.setText(rid);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
		animation.setAnimationListener(new AnimationListenerAdapter() {

			@Override
			public void onAnimationEnd(Animation animation) {
				textViewNotify.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationStart(Animation animation) {
				textViewNotify.setVisibility(View.VISIBLE);
			}
		});
		textViewNotify.startAnimation(animation);
	}

	private void saveLightBanner(AdapterBean rgb, AdapterBean bannerType,
			int pixNumber) {
		PixBean pixBean = new PixBean();
		pixBean.setBannerType(Integer.parseInt(bannerType.getValue()));
		pixBean.setPixNumber(pixNumber);
		pixBean.setRgbIndex(Integer.parseInt(rgb.getValue()));
		// The key is the banner value, so each banner type keeps one configuration and a later
		// save overwrites the earlier one.
		SharePersistent.setObjectValue(this, bannerType.getValue(), pixBean);
	}

	private void showRetryDialog(final Activity activity) {
		if (!isShowDialog) {
			// An open socket is closed first, so a retry from the dialog starts a new connection.
			if (NetConnect.getInstance(this).isOnLine())
				NetConnect.getInstance(this).closeSocket();
			NetDialog.showNetDialog(activity, new DialogCallBackListener() {

				@Override
				public void onresult(int type) {
					isShowDialog = false;
					switch (type) {
					// Retry connects afresh, type_wifi opens the Wi-Fi settings, and a cancel only
					// dismisses the dialog.
					case DialogCallBackListener.type_retry:
						connectDevice(null);
						break;
					case DialogCallBackListener.type_wifi:
						// open the Wi-Fi settings
						Tool.startWifi(activity);
						break;
					default:
						break;
					}
				}
			});
			isShowDialog = true;
		}
	}

	/**
	 * Any task still running is cancelled before a new one starts, so only the latest attempt
	 * reports back. The background step returns a NetResult only when connect succeeds. An
	 * exception or a false result gives null, which counts as failure.
	 */
	public void connectDevice(final ConnectDeviceListener connectDeviceListener) {
		if (baseTask != null && !baseTask.isCancelled()) {
			baseTask.cancel(true);
		}
		baseTask = new BaseTask(new NetCallBack() {

			@Override
			public void onPreCall() {
				showProgressDialogWithTask(
						baseTask,
						getResources().getString(R.string.msg_sending_online));
			}

			@Override
			public void onFinish(NetResult result) {
				hideProgressDialogWithTask();
				if (connectDeviceListener != null)
					connectDeviceListener.onConnect(result != null);
				if (result != null) {
					// The connection is opened and success shown only after a successful connect.
					NetConnect.getInstance(SPIEditActivity.this).open();
					Tool.ToastShow(SPIEditActivity.this, R.string.connect_success);
				}
			}

			@Override
			public NetResult onDoInBack(HashMap<String, String> paramMap) {
				try {
					if (NetConnect.getInstance(SPIEditActivity.this).connect())
						return new NetResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		baseTask.execute(new HashMap<String, String>());
	}
}
