/*
 * Reads the songs from the media store, shows one checkable row per song labelled "title -
 * artist", and on confirm gathers the ticked rows and saves them through SharePersistent under
 * KEY_MP3. The labels are built from songs in the same order, so row i of the list is always
 * songs.get(i).
 */
package com.obletec.dream.ble.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.bean.Mp3;
import com.obletec.dream.ble.constants.CommonConstant;
import com.obletec.dream.ble.utils.SharePersistent;

import java.util.ArrayList;

/**
 * Lists the songs on the device; the songs ticked on confirm are saved as the play list and the
 * result is RESULT_OK. Leaving without ticking any returns no result.
 */
public class MusicLibActivity extends Activity {

	/**
	 * Filled once in onCreate; a row's position is its index here.
	 */
	private ArrayList<Mp3> songs = new ArrayList<Mp3>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_lib);
		loadSongs();
		ArrayList<String> labels = new ArrayList<String>();
		for (Mp3 mp3 : songs) {
			labels.add(mp3.getTitle() + " - " + mp3.getArtist());
		}
		listView = (ListView) findViewById(R.id.listView_music);
		// Multiple choice lets getCheckedItemPositions report every ticked row.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, labels));
		findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void loadSongs() {
		String[] projection = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DURATION };
		// A null selection takes every audio row, sorted by title.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Audio.Media.TITLE);
		// query answers null when the media provider is not there.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Each Mp3 is built from the five projected columns; the duration is read as an int.
			songs.add(new Mp3(
					cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
					cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
					cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
					cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
					cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))));
		}
		// Closed once all rows are read, releasing the query.
		cursor.close();
	}

	private void confirm() {
		ArrayList<Mp3> chosen = new ArrayList<Mp3>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < songs.size(); i++) {
			// Positions never ticked are absent and read as false.
			if (checked.get(i)) {
				chosen.add(songs.get(i));
			}
		}
		// With nothing ticked, an earlier saved list stays as it was.
		if (!chosen.isEmpty()) {
			SharePersistent.setObjectValue(this, CommonConstant.KEY_MP3, chosen);
			setResult(RESULT_OK);
		}
		finish();
	}
}
