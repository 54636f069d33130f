package com.obletec.dream.ble.adapter;

import android.content.Context;

import com.obletec.dream.ble.bean.AdapterBean;

import java.util.ArrayList;

/**
 * The SPI mode list; it shows and selects rows the same way as ModelAdapter.
 */
public class SPIModelAdapter extends ModelAdapter {

	public SPIModelAdapter(Context context, ArrayList<AdapterBean> list) {
		// Adds nothing, so row drawing and index handling are those of ModelAdapter.
		super(context, list);
	}
}
