/*
 * Lets the user edit or delete their own lighting scenes, sending live previews of the edited
 * values to the target lights. initData reads the group, device, addresses and type from the
 * launching intent to build a SendMsg. initView binds a three-column grid over the user scenes,
 * and onResume fills both scene lists from intent extras. Tapping edit opens a white (colour
 * temperature plus brightness) dialog or a colour dialog, depending on mode. Confirming an edit,
 * or deleting a scene, changes the same scene in both lists and saves both to preferences; user
 * scene p sits at index defaultScene + p of the total list.
 */
package com.obletec.dream.ble.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.adapter.SceneManagementAdapter;
import com.obletec.dream.ble.bean.DeviceInfo;
import com.obletec.dream.ble.bean.SceneBean;
import com.obletec.dream.ble.net.SendMsg;
import com.obletec.dream.ble.task.GCD;
import com.obletec.dream.ble.utils.Protocol;
import com.obletec.dream.ble.utils.SharePersistent;
import com.obletec.dream.ble.utils.Tool;
import com.obletec.dream.ble.view.ColorTextView;
import com.obletec.dream.ble.view.MyColorPickerImageView;

import java.util.ArrayList;

public class SceneManageActivity extends AppCompatActivity {

	/**
	 * User-added scenes shown in the grid; the adapter holds this same list, so changes appear
	 * after notifyDataSetChanged.
	 */
	private ArrayList<SceneBean> mList = new ArrayList<>();
	/**
	 * Built-in scenes followed by the user scenes; user position p is stored at index defaultScene
	 * + p.
	 */
	private ArrayList<SceneBean> mTotalList = new ArrayList<>();

	private SceneManagementAdapter managementAdapter;

	private SeekBar seekBar, ctSeek;
	private TextView briTv, ctTv;
	/**
	 * In the white dialog, colorn holds the colour-temperature channel (0..255) rather than an RGB
	 * colour; newPro is the brightness being edited.
	 */
	int colorn = 0, newPro;
	public static final String USER_ADD_LIST = "user_add_list";
	public static final String SCENE_LIST = "scene_list";
	/**
	 * Chooses the edit dialog and the storage keys; "w" keys get a "w_" prefix so white and RGB
	 * scenes are saved separately.
	 */
	private String mode = "w";
	private Context context;
	/**
	 * defaultScene is the count of built-in entries before the user scenes in mTotalList; it is -1
	 * if the extra is absent.
	 */
	private int defaultScene, type;
	private String strGroupName, strDevName, typeStr;
	private String[] address;
	private boolean isOnOff;
	private boolean isGroup;

	private SendMsg sendMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_scene_management);
		// context must be set before initData, because Protocol.getTypeByName and the SendMsg
		// constructor receive it.
		context = this;
		initData();
		initView();
	}

	private void initView() {
		RecyclerView managerRv = (RecyclerView) findViewById(R.id.manager_rv);
		managementAdapter = new SceneManagementAdapter(this, mList);
		// Three scenes per row.
		managerRv.setLayoutManager(new GridLayoutManager(this, 3));
		managerRv.setAdapter(managementAdapter);
		managementAdapter.setOnSceneClickListener(new SceneManagementAdapter.OnSceneClickListener() {
			@Override
			public void onSceneClick(View v, int position) {
				// One listener serves both icons on a cell, so the clicked view's id picks the
				// action.
				if (v.getId() == R.id.edit_scene_iv) {
					if (mode.equals("w")) {
						showAddWSceneDialog(position);
					} else {
						showAddSceneDialog(position);
					}
				} else if (v.getId() == R.id.delete_scene_iv) {
					deleteScene(position);
				}
			}
		});
		findViewById(R.id.scene_man_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void deleteScene(int position) {
		// Removes the same scene from both lists. For example, with defaultScene 4, grid position
		// 1 is total index 5.
		mTotalList.remove(defaultScene + position);
		mList.remove(position);
		// Both lists are saved under mode-specific keys so that the stored user list stays aligned
		// with the stored total list.
		if (mode.equals("rgb")) {
			SharePersistent.setObjectValue(context, SCENE_LIST, mTotalList);
			SharePersistent.setObjectValue(context, USER_ADD_LIST, mList);
		}
		if (mode.equals("w")) {
			SharePersistent.setObjectValue(context, "w_" + SCENE_LIST, mTotalList);
			SharePersistent.setObjectValue(context, "w_" + USER_ADD_LIST, mList);
		}
		managementAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lists are taken from the launching intent once, on the first resume; the extras are
		// then removed, so a later resume keeps the edits made here.
		ArrayList<SceneBean> userAddList = (ArrayList<SceneBean>) getIntent().getSerializableExtra("userAddList");
		if (userAddList != null) {
			mList.clear();
			mList.addAll(userAddList);
			getIntent().removeExtra("userAddList");
		}
		ArrayList<SceneBean> totalList = (ArrayList<SceneBean>) getIntent().getSerializableExtra("totalList");
		if (totalList != null) {
			mTotalList.clear();
			mTotalList.addAll(totalList);
			getIntent().removeExtra("totalList");
		}
		managementAdapter.notifyDataSetChanged();
	}

	private void initData() {
		Intent intent = getIntent();
		// Without this extra, defaultScene is -1, so user position p maps to total index p - 1.
		defaultScene = intent.getIntExtra("defaultScene", -1);

		strGroupName = intent.getExtras().getString("groupname");
		isOnOff = intent.getExtras().getBoolean("onoff");
		isGroup = intent.getExtras().getBoolean("group");
		strDevName = intent.getExtras().getString("devname");
		typeStr = intent.getExtras().getString("type");
		address = intent.getExtras().getStringArray("address");
		type = Protocol.getTypeByName(context, typeStr);

		// Every preview in the edit dialogs is sent through this one SendMsg, aimed at the group,
		// device and addresses given here.
		sendMsg = new SendMsg(strGroupName, strDevName, address, new DeviceInfo(), type, context);

	}

	private void showAddSceneDialog(final int position) {
		AlertDialog.Builder addSceneDialog = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.add_sence_dialog_layout, null);
		final EditText sceneName = (EditText) view.findViewById(R.id.scene_name_et);
		sceneName.setText(mList.get(position).title);
		final ColorTextView colorTv = (ColorTextView) view.findViewById(R.id.scene_chang_color_tv);
		final GradientDrawable tvGrad = (GradientDrawable) colorTv.getBackground();
		// The swatch's background drawable is recoloured in place to show the scene's colour, then
		// each picked colour.
		tvGrad.setColor(mList.get(position).color);
		MyColorPickerImageView picker = (MyColorPickerImageView) view.findViewById(R.id.scene_rgb_picker);
		final SeekBar seekBar = (SeekBar) view.findViewById(R.id.scene_bri_seek);
		seekBar.setProgress(mList.get(position).bri);
		// Each touch on the picker updates the swatch and immediately sends that colour's RGB
		// parts to the lights as a preview.
		picker.setOnTouchPixListener(new MyColorPickerImageView.OnTouchPixListener() {
			@Override
			public void onColorSelect(int color, float angle) {
				colorn = color;
				tvGrad.setColor(colorn);
				int[] colors = Tool.getRGB(color);
				sendMsg.setRgb(colors[0], colors[1], colors[2]);
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				newPro = progress;
				if (fromUser) {
					// Dragging below 5 is raised to 5, so a user-set brightness never previews
					// lower than 5; programmatic changes keep their value.
					if (progress < 5) {
						newPro = 5;
					}
				}
				// briTv is assigned below, before the dialog is shown, so it is set before the
				// user can move the bar.
				briTv.setText(newPro + " %");
				sendMsg.setBrightNess(newPro);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		briTv = (TextView) view.findViewById(R.id.secne_bri_tv);
		briTv.setText(getString(R.string.colon, mList.get(position).bri + "%"));
		addSceneDialog.setTitle(R.string.add_scene);
		addSceneDialog.setView(view);
		// A null listener is passed here and a real one is set after show(); this keeps the dialog
		// open when validation fails.
		addSceneDialog.setPositiveButton(R.string.confirm, null);
		addSceneDialog.setNegativeButton(R.string.cancell, null);
		final AlertDialog dialog = addSceneDialog.create();
		dialog.show();

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(sceneName.getText())) {
					Toast.makeText(context, "请输入模式名称", Toast.LENGTH_SHORT).show();
				} else if (colorn == 0) {
					Toast.makeText(context, "请选择颜色", Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(sceneName.getText()) && colorn != 0) {
					// The saved brightness is the raw bar progress; the minimum of 5 applied while
					// dragging is not reapplied here.
					newPro = seekBar.getProgress();
					SceneBean bean = new SceneBean(0, colorn, sceneName.getText().toString().trim(), newPro);
					mList.remove(position);
					mList.add(position, bean);
					// Replacing at defaultScene + position keeps the scene at the same slot in the
					// total list.
					mTotalList.remove(defaultScene + position);
					mTotalList.add(defaultScene + position, bean);
					if (mode.equals("rgb")) {
						SharePersistent.setObjectValue(context, SCENE_LIST, mTotalList);
						SharePersistent.setObjectValue(context, USER_ADD_LIST, mList);
					}
					if (mode.equals("w")) {
						SharePersistent.setObjectValue(context, "w_" + SCENE_LIST, mTotalList);
						SharePersistent.setObjectValue(context, "w_" + USER_ADD_LIST, mList);
					}
					managementAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});
	}

	private void showAddWSceneDialog(final int position) {
		// open() runs before the dialog is built, so previews are sent to lights that are already
		// switched on.
		sendMsg.open();
		AlertDialog.Builder addSceneDialog = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.add_wsence_dialog_layout, null);
		final EditText sceneName = (EditText) view.findViewById(R.id.scene_name_et);
		sceneName.setText(mList.get(position).title);
		seekBar = (SeekBar) view.findViewById(R.id.bri_seek);
		// Stored brightness is 0..255 and the bar uses percent; stored 255 shows as about 100.
		seekBar.setProgress((int) (mList.get(position).bri / 2.55));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				newPro = progress;
				briTv.setText(getString(R.string.bri_colon, newPro + "%"));
				// Live preview scales both bars by 2.55, as the ct slider does. A repeat send
				// 200 ms after release makes sure the final value reaches the device.
				sendMsg.setRgb((int) (ctSeek.getProgress() * 2.55), 0, (int) (progress * 2.55));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				GCD.dispatch_after(200, new GCD.Block() {
					@Override
					public void IBuild() {
						sendMsg.setRgb((int) (ctSeek.getProgress() * 2.55), 0, (int) (seekBar.getProgress() * 2.55));
					}
				});
			}
		});
		ctSeek = (SeekBar) view.findViewById(R.id.ct_seek);
		// The saved colour is a 0..255 colour-temperature level, scaled back to the bar the same
		// way.
		ctSeek.setProgress((int) (mList.get(position).color / 2.55));
		// Starts from the saved value, so confirming without moving the temperature bar keeps the
		// old temperature.
		colorn = mList.get(position).color;
		ctSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sendMsg.setRgb((int) (progress * 2.55), 0, (int) (SceneManageActivity.this.seekBar.getProgress() * 2.55));
				// Maps the bar to a Kelvin label: 0 gives 6500K and 100 gives 2700K.
				int colorTempK = 6500 - progress * 38;
				ctTv.setText(getString(R.string.ct_colon, colorTempK + "K"));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				GCD.dispatch_after(200, new GCD.Block() {
					@Override
					public void IBuild() {
						sendMsg.setRgb((int) (seekBar.getProgress() * 2.55), 0, (int) (SceneManageActivity.this.seekBar.getProgress() * 2.55));
						int colorTempK = 6500 - seekBar.getProgress() * 38;
						ctTv.setText(getString(R.string.ct_colon, colorTempK + "K"));
						// colorn is only updated when the delayed block runs after release; moving
						// the bar alone does not change what gets saved.
						colorn = (int) (seekBar.getProgress() * 2.55);
					}
				});
			}
		});

		ctTv = (TextView) view.findViewById(R.id.ct_tv);
		// The initial label is computed the same way, from the stored level converted back to bar
		// progress.
		int colorTempK = 6500 - (int) (mList.get(position).color / 2.55) * 38;
		ctTv.setText(getString(R.string.ct_colon, colorTempK + "K"));
		briTv = (TextView) view.findViewById(R.id.bri_tv);
		briTv.setText(getString(R.string.bri_colon, (int) (mList.get(position).bri / 2.55) + "%"));
		addSceneDialog.setTitle(R.string.edit_scene);
		addSceneDialog.setView(view);
		addSceneDialog.setPositiveButton(R.string.confirm, null);
		addSceneDialog.setNegativeButton(R.string.cancell, null);
		final AlertDialog dialog = addSceneDialog.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(sceneName.getText())) {
					Toast.makeText(context, "请输入模式名称", Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(sceneName.getText())) {
					// Brightness is saved as a 0..255 level, unlike the colour dialog, which saves
					// raw progress.
					newPro = (int) (seekBar.getProgress() * 2.55);
					// 100% scales to 254, round it up to full 255
					if (newPro == 254) {
						newPro += 1;
					}
					// The temperature level gets the same round-up, since bar 100 also scales to
					// 254.
					if (colorn == 254) {
						colorn += 1;
					}
					// The first argument is 0 in both dialogs.
					SceneBean bean = new SceneBean(0, colorn, sceneName.getText().toString().trim(), newPro);
					mList.remove(position);
					mList.add(position, bean);
					mTotalList.remove(defaultScene + position);
					mTotalList.add(defaultScene + position, bean);
					if (mode.equals("rgb")) {
						SharePersistent.setObjectValue(context, SCENE_LIST, mTotalList);
						SharePersistent.setObjectValue(context, USER_ADD_LIST, mList);
					}
					if (mode.equals("w")) {
						SharePersistent.setObjectValue(context, "w_" + SCENE_LIST, mTotalList);
						SharePersistent.setObjectValue(context, "w_" + USER_ADD_LIST, mList);
					}
					managementAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});
	}
}
