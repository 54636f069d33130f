/*
 * Plays the stored music list through a MediaPlayer and turns the live sound level into RGB values
 * sent through the main activity. playMp3 feeds audio to a Visualizer whose waveform callback sets
 * channelValue. A sender thread started by sendMusicData reads that level every periodTime ms,
 * shapes it by the checked style segment in sendMusicValue and scales sendcolor by it. A second
 * loop, MyThread, posts to mHandler every colorInterval ms so that a new sendcolor is picked from
 * the stored colors or from six built-in ones. initView must run before onShow, since onShow
 * starts the thread that initView creates; onDestroy releases the player and audio effects and
 * stops the loops.
 */
package com.obletec.dream.ble.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.obletec.dream.ble.R;
import com.obletec.dream.ble.activity.EditMusicColorActivity;
import com.obletec.dream.ble.activity.MainTabActivity;
import com.obletec.dream.ble.activity.MusicLibActivity;
import com.obletec.dream.ble.adapter.AnimationListenerAdapter;
import com.obletec.dream.ble.adapter.OnSeekBarChangeListenerAdapter;
import com.obletec.dream.ble.bean.Mp3;
import com.obletec.dream.ble.bean.MyColor;
import com.obletec.dream.ble.constants.CommonConstant;
import com.obletec.dream.ble.slidemenu.SubTabView;
import com.obletec.dream.ble.utils.DrawTool;
import com.obletec.dream.ble.utils.ListUtils;
import com.obletec.dream.ble.utils.LogUtil;
import com.obletec.dream.ble.utils.SharePersistent;
import com.obletec.dream.ble.utils.StringUtils;
import com.obletec.dream.ble.utils.Tool;
import com.obletec.dream.ble.view.ScrollForeverTextView;
import com.obletec.dream.ble.view.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;

public class SubTabMusic extends SubTabView implements Runnable
{

	private ImageView imageViewPre;
	private ImageView imageViewPlay;
	private ImageView imageViewNext;

	private ProgressBar progressBar1;

	private MediaPlayer mediaPlayer;

	private Animation animationScale;
	private Animation animationRotate;
	private SegmentedRadioGroup segment;
	private Button buttonMusicLib;

	private ScrollForeverTextView textViewAutoAjust;

	private ImageView imageRotate;

	ArrayList<Mp3> mp3List;

	/**
	 * Maps each Equalizer preset name the device reports to its index. It is filled by
	 * setupPresetReverb when the first player is created, so it stays empty until then.
	 */
	private HashMap<String, Short> reverbs = new HashMap<String, Short>();

	private Visualizer mVisualizer;

	private PresetReverb mPresetReverb;
	private Equalizer mEqualizer;

	private Thread sendMusicThread;

	private ArrayList<MyColor> colors;

	private final static int INT_GO_SELECT_MUSIC = 100;

	private final static int INT_UPDATE_PROGRESS = 101;

	private final static int INT_EDIT_COLOR = 102;

	private final static int INT_UPDATE_MUSIC_COLOR = 103;

	/**
	 * Level written by the Visualizer callback and read by the sender thread, hence volatile.
	 * After any capture it is at least 40, because updateVisualizer adds 40 to a non-negative
	 * average.
	 */
	private volatile int channelValue;

	private int currentBrightness = 0;

	/**
	 * Read by every progress loop in run(); clearing it in unCheck or onDestroy ends them.
	 */
	private volatile boolean needUpdate = true;

	private int currentPlayIndex = 0;

	private boolean isStartTimer = false;

	private int periodTime = 300;

	private SeekBar seekBarRhythm;

	private Mp3 currentMp3;

	private Timer timer;
	private int periodColor = 10000;

	private Random random;
	/**
	 * Milliseconds MyThread sleeps between color changes; the rhythm seek bar sets it between 10
	 * and 10000.
	 */
	private int colorInterval = 1000;

	private boolean isDefaultColor = false;

	/**
	 * Color whose channels are scaled by the sound level in sendMusicValue; while it is null
	 * nothing is sent.
	 */
	private MyColor sendcolor;

	private ArrayList<MyColor> initcolor;  //存储随机颜色

	private Thread thread;

	public SubTabMusic(MainTabActivity activity)
	{
		super(activity);
	}

	@Override
	public void initView()
	{
		mContentView = View.inflate(mActivity, R.layout.tab_music, null);

		imageViewPre = (ImageView) findViewById(R.id.imageViewPre);

		imageViewPlay = (ImageView) findViewById(R.id.imageViewPlay);

		imageViewNext = (ImageView) findViewById(R.id.imageViewNext);

		textViewAutoAjust = (ScrollForeverTextView) findViewById(R.id.textViewAutoAjust);

		segment = (SegmentedRadioGroup) findViewById(R.id.segmentedRadioGroup1);

		random = new Random();

		// Checked before the listener is attached, so no preset is applied here; no player or
		// equalizer exists yet at this point.
		segment.check(R.id.radio0);
		segment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Each segment maps to an Equalizer preset name, and a name the device does not
				// report is ignored by setMusicReverb. The same segment id also picks the level
				// shaping in sendMusicValue.
				switch (checkedId)
				{
				case R.id.radio0:
					setMusicReverb("Rock");
					break;

				case R.id.radio1:
					setMusicReverb("Normal");
					break;

				case R.id.radio2:
					setMusicReverb("Jazz");
					break;

				case R.id.radio3:
					setMusicReverb("Classical");
					break;
				}
			}
		});

		imageViewPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				playAnimationPress(v);

				playPre();
			}
		});

		imageViewPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				playAnimationPress(v);

				playPause();
			}
		});

		imageViewNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				playAnimationPress(v);

				playNext();
			}
		});

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		animationScale = AnimationUtils.loadAnimation(mActivity, R.anim.layout_scale);

		animationRotate = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_frover);
		animationRotate.setInterpolator(new LinearInterpolator());
		animationRotate.setRepeatCount(Animation.INFINITE);
		animationRotate.setAnimationListener(new AnimationListenerAdapter() {
		});

		imageRotate = (ImageView) findViewById(R.id.imageViewRotate);

		buttonMusicLib = (Button) findViewById(R.id.buttonMusicLib);
		buttonMusicLib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Playback is paused before opening the library; when a selection returns OK,
				// onActivityResult starts the first track of the reloaded list.
				playStop();

				Intent intent = new Intent(mActivity, MusicLibActivity.class);
				mActivity.startActivityForResult(intent, INT_GO_SELECT_MUSIC);
			}
		});

		findViewById(R.id.textViewEdit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Paused first; on an OK result onActivityResult calls playPause, which resumes
				// the paused track.
				playStop();

				Intent intent = new Intent(mActivity, EditMusicColorActivity.class);
				intent.putExtra("color", colors);
				intent.putExtra("default_color", isDefaultColor);
				intent.putExtra("address", mActivity.getAddress());
				mActivity.startActivityForResult(intent, INT_EDIT_COLOR);
			}
		});

		seekBarRhythm = (SeekBar) findViewById(R.id.seekBarRhythm);

		seekBarRhythm.setMax(100);
		seekBarRhythm.setOnSeekBarChangeListener(new OnSeekBarChangeListenerAdapter() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// A higher rhythm gives a shorter interval: progress 75 gives (100 - 75) * 100 =
				// 2500 ms. Progress 100 gives 0, which is raised to 10 ms so MyThread never sleeps
				// for zero.
				colorInterval = (100 - progress) * 100;

				if (colorInterval == 0)
				{
					colorInterval = 10;
				}
			}
		});
		seekBarRhythm.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Recomputed with the same formula when the finger is lifted, so the final
					// position sets the interval.
					colorInterval = (100 - seekBarRhythm.getProgress()) * 100;

					if (colorInterval == 0)
					{
						colorInterval = 10;
					}
				}
				// Returning false leaves the event to the SeekBar, so dragging still moves it.
				return false;
			}
		});
		// Loaded here and again on each onShow. It may be null when nothing is stored, and the
		// color pickers treat null like an empty list.
		colors = (ArrayList<MyColor>) SharePersistent.getObjectValue(mActivity, CommonConstant.KEY_MUSIC_COLORS);
		initRandColor();
		// Created but not started; sendMusicData starts it together with the sender.
		thread = new Thread(new MyThread());

	}

	private void initRandColor()
	{
		initcolor = new ArrayList<MyColor>();
		int[] colors = { Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED, Color.MAGENTA, Color.BLUE };
		// The loop starts at 1 and reads colors[i - 1], so all six entries become random colors.
		for (int i = 1; i <= colors.length; i++)
		{
			int[] sendRgb = Tool.getRGB(colors[i - 1]);

			MyColor color = new MyColor(sendRgb[0], sendRgb[1], sendRgb[2]);
			initcolor.add(color);

		}

	}

	@Override
	public void onResume()
	{
	}

	private void sendMusicData()
	{

		// isStartTimer is set here before the threads run, so this guard keeps later onShow calls
		// from starting a second sender. thread may only be started once; a second start throws
		// IllegalThreadStateException.
		if (sendMusicThread == null || !isStartTimer)
		{
			sendMusicThread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					// A level is sent every periodTime ms, but only while something is playing and
					// the captured level is above 0. The loop ends when the activity finishes.
					do
					{
						Tool.delay(periodTime);

						try
						{
							if (channelValue > 0 && mediaPlayer != null && mediaPlayer.isPlaying())
							{
								sendMusicValue(channelValue);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
					while (mActivity.isFinishing() == false);

				}
			});
			isStartTimer = true;
			sendMusicThread.start();
			thread.start();

		}
	}
	/**
	 * Expects colors to be non-empty, because Random.nextInt throws for a bound of 0; both callers
	 * check for null or empty first.
	 */
	private MyColor getRandColor(){
		int r = random.nextInt(colors.size());
		MyColor color = colors.get(r);
			   return color;
	}
	 /*获取到随机颜色*/

	public MyColor getTimeRandColor()
	{

		// Picks uniformly among the six colors built by initRandColor.
		int n = random.nextInt(initcolor.size());
		MyColor randcolor = initcolor.get(n);
		return randcolor;
	}

	private void playAnimationPress(View v)
	{
		v.startAnimation(animationScale);
	}

	private void updatePlayProgress(Mp3 currentMp3)
	{
		// A track the media store lists without a length (0) leaves the bar as it is.
		if (mediaPlayer != null && mediaPlayer.isPlaying() && currentMp3.getDuration() > 0)
		{
			// A position of 30000 ms in a 120000 ms track gives 30000 * 100 / 120000 = 25 percent.
			int percent = (mediaPlayer.getCurrentPosition() * 100) / currentMp3.getDuration();
			progressBar1.setProgress(percent);
		}
	}

	@Override
	public void onShow()
	{
		// Restarts the spinning album image each time the tab is shown; clearing first stops any
		// running instance.
		if (imageRotate != null && animationRotate != null)
		{
			imageRotate.clearAnimation();
			animationRotate.setRepeatCount(Animation.INFINITE);
			imageRotate.startAnimation(animationRotate);
		}

		// The list and colors are reloaded from storage on every show, so changes made in other
		// screens are seen here.
		mp3List = (ArrayList<Mp3>) SharePersistent.getObjectValue(mActivity, CommonConstant.KEY_MP3);

		colors = (ArrayList<MyColor>) SharePersistent.getObjectValue(mActivity, CommonConstant.KEY_MUSIC_COLORS);

		sendMusicData();

	}

	public void playNext()
	{
		// With nothing played yet, both directions start at track 0.
		if (currentMp3 == null)
		{
			if (!ListUtils.isEmpty(mp3List))
			{
				startPlay(0);
			}
			else
			{
				Tool.ToastShow(mActivity, R.string.chose_list);
			}
		}
		else
		{
			if (!ListUtils.isEmpty(mp3List))
			{
				// Looks the track up by equals in the current list, and if it is no longer there
				// (-1), playback restarts at 0. At the last index it wraps: in a list of 3, index
				// 2 goes to 0.
				int currentIndex = findCurrentIndex(currentMp3);

				if (currentIndex != -1)
				{
					if (currentIndex < mp3List.size() - 1)
					{
						currentIndex++;
						startPlay(currentIndex);
					}
					else if (currentIndex == mp3List.size() - 1)
					{
						startPlay(0);
					}
				}
				else
				{
					startPlay(0);
				}
			}
			else
			{
				Tool.ToastShow(mActivity, R.string.chose_list);
			}
		}
	}

	public void playPre()
	{
		if (currentMp3 == null)
		{
			if (!ListUtils.isEmpty(mp3List))
			{
				startPlay(0);
			}
			else
			{
				Tool.ToastShow(mActivity, R.string.chose_list);
			}
		}
		else
		{
			if (!ListUtils.isEmpty(mp3List))
			{
				int currentIndex = findCurrentIndex(currentMp3);

				if (currentIndex != -1)
				{
					// Wraps the other way: from index 0 in a list of 3 it goes to index 2.
					if (currentIndex > 0)
					{
						currentIndex--;
						startPlay(currentIndex);
					}
					else if (currentIndex == 0)
					{
						startPlay(mp3List.size() - 1);
					}
				}
				else
				{
					startPlay(0);
				}
			}
			else
			{
				Tool.ToastShow(mActivity, R.string.chose_list);
			}
		}
	}

	public void playStop()
	{
		// Only pauses, so the position is kept and playPause can resume from it.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();

			imageViewPlay.setImageResource(R.drawable.bg_play);
		}
	}

	public void playPause()
	{
		if (mp3List == null || ListUtils.isEmpty(mp3List))
		{
			Tool.ToastShow(mActivity, R.string.chose_list);

			return;
		}

		// No player yet means nothing has been played, so the first track starts; otherwise the
		// button toggles between pause and resume.
		if (mediaPlayer == null)
		{
			startPlay(0);
		}
		else
		{
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.pause();
				imageViewPlay.setImageResource(R.drawable.bg_play);
			}
			else
			{
				if (currentMp3 != null)
				{
					mediaPlayer.start();
				}
				else if (!ListUtils.isEmpty(mp3List))
				{
					startPlay(0);
				}
				else
				{
					Tool.ToastShow(mActivity, R.string.chose_list);

					return;
				}
				imageViewPlay.setImageResource(R.drawable.bg_play_pause);
			}
		}
	}

	public void playMp3(final Mp3 mp3)
	{
		try
		{
			// The track and its title and image are set before any player work, so they show the
			// new track even if preparing it throws and the exception is caught below.
			currentMp3 = mp3;
			setTitles(mp3);
			setAlbumImage(imageRotate, mp3);

			// The player, reverb and equalizer are created once and reused; setupPresetReverb
			// needs the player's audio session id.
			if (mediaPlayer == null)
			{
				mediaPlayer = new MediaPlayer();
				setupPresetReverb();

			}

			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}

			// reset returns the reused player to the idle state, which setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(mp3.getUrl());

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					LogUtil.i("ble", "play next");

					// Capture is switched off between tracks; the next playMp3 enables it again.
					mVisualizer.setEnabled(false);

					try
					{
						ArrayList<Mp3> list = mp3List;
						// The finished track is looked up in the list as it is now, so a track
						// removed from the list ends playback. The last track wraps to the first.
						int index = findCurrentIndex(mp3);

						LogUtil.i("ble", "play next:" + index);

						if (-1 == index || ListUtils.isEmpty(list))
						{
							return;
						}

						if (index == list.size() - 1)
						{
							playMp3(list.get(0));
						}
						else if (index <= list.size() - 2)
						{
							playMp3(list.get(index + 1));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						LogUtil.i("ble", "error:" + e.getMessage());
					}
				}
			});

			// The Visualizer is created once per player. The MediaPlayer is reused through reset(),
			// so its audio session id stays the same for later tracks; onDestroy releases both.
			if (isSettingBoolean == false)
			{
				isSettingBoolean = true;
				mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
				mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
			}

			// prepare is synchronous and blocks the calling thread until the file is ready to
			// play.
			mediaPlayer.prepare();
			mediaPlayer.start();

			// The listener is set while capture is disabled, as Visualizer requires. It asks for
			// waveform data only, at half the maximum capture rate.
			mVisualizer.setEnabled(false);
			mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				@Override
				public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate)
				{
					updateVisualizer(bytes);
				}

				@Override
				public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate)
				{
				}
			}, Visualizer.getMaxCaptureRate() / 2, true, false);
			mVisualizer.setEnabled(true);

			// Starts a loop running run() that posts progress updates to mHandler.
			new Thread(this).start();
		}
		catch (Exception e)
		{
			e.printStackTrace();

			LogUtil.e("ble", "msg:" + e.getMessage());

		}

	}

	private void setTitles(Mp3 mp3)
	{
		String artist = mp3.getArtist();

		// Without an artist only the title is shown; otherwise the title in << >> is combined with
		// artist and album through a format string.
		if (StringUtils.isEmpty(artist))
		{
			textViewAutoAjust.setText(mp3.getTitle());
		}
		else
		{
			String title = getActivity().getResources().getString(R.string.ablum_title, "<<" + mp3.getTitle() + ">>", mp3.getArtist(), mp3.getAlbum());
			textViewAutoAjust.setText(title);
		}
	}

	@SuppressLint("NewApi")
	private void setAlbumImage(ImageView imageViewImg, Mp3 mp3)
	{
		try
		{
			// The embedded picture is read from the file itself, and the retriever is released
			// before decoding. With no picture, or on any failure, the default image is shown.
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

			mediaMetadataRetriever.setDataSource(mp3.getUrl());
			byte[] data = mediaMetadataRetriever.getEmbeddedPicture();
			mediaMetadataRetriever.release();

			if (data != null)
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				bitmap = DrawTool.toRoundBitmap(bitmap);

				imageRotate.setImageBitmap(bitmap);
			}
			else
			{
				imageRotate.setImageResource(R.drawable.bg_special);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

			LogUtil.e("ble", "error msg:" + e.getMessage());

			imageRotate.setImageResource(R.drawable.bg_special);
		}
	}

	@Override
	public void onDestroy()
	{
		// The player is set to null after release so that the next playMp3 creates a fresh one,
		// with a new Visualizer.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (mVisualizer != null)
		{
			mVisualizer.release();
			isSettingBoolean = false;
		}

		if (mPresetReverb != null)
		{
			mPresetReverb.release();
		}

		if (mEqualizer != null)
		{
			mEqualizer.release();
		}

		if (timer != null)
		{
			timer.cancel();
		}

		// Interrupting MyThread's sleep ends its loop, and clearing needUpdate ends the progress
		// loops. The sender thread ends only when the activity is finishing.
		thread.interrupt();
		needUpdate = false;

		LogUtil.e("onDestroy()", "**********");
	}

	private void sendMusicValue(int channel)
	{
		// The checked segment shapes the level. Rock (radio0) mirrors the change around the last
		// value, while Jazz and Classical subtract a floor. Normal (radio1) has no case and goes
		// straight to the clamps.
		int styleIndex = segment.getCheckedRadioButtonId();

		switch (styleIndex)
		{
		case R.id.radio0:
			if (channel < 5)
			{
				channel = 5;
			}
			else
			{
				channel -= 3;
			}

			// Rock sends the previous value minus the rise. With a previous value of 40 and input
			// 50, the input becomes 47, d = 40 - 47 = -7, and 40 - 7 = 33 is sent; 47 is kept for
			// the next call.
			int currentBrightness = channel;
			int d = this.currentBrightness - channel;
			channel = this.currentBrightness + d;
			this.currentBrightness = currentBrightness;
			break;

		case R.id.radio2:
			// Jazz: input 43 becomes 33, and anything under 10 becomes 0.
			if (channel < 10)
			{
				channel = 0;
			}
			else
			{
				channel -= 10;
			}
			break;

		case R.id.radio3:
			if (channel < 15)
			{
				channel = 0;
			}
			else
			{
				channel -= 15;
			}
			break;
		}

		// Clamped to 0..100 because Rock's mirrored value can leave that range. With a previous
		// value of 5 and input 100, the input becomes 97, 5 - 92 = -87 results, and that is raised
		// to 0.
		if (channel > 100)
		{
			channel = 100;
		}

		if (channel < 0)
		{
			channel = 0;
		}

		if (this.sendcolor != null)
		{
			// The color channels are multiplied by 255 and by the level as a percent, so with r =
			// 1 and channel = 43 the red value sent is (int) 109.65 = 109.
			mActivity.setRgb((int) (this.sendcolor.r * 255 * channel * 0.01), (int) (this.sendcolor.g * 255 * channel * 0.01), (int) (this.sendcolor.b * 255 * channel * 0.01));
		}
	}

	private void setMusicReverb(String reverb)
	{
		// Looks the name up among the device's Equalizer presets; before the first track is played
		// the map is empty and nothing happens.
		if (reverb != null && !reverb.isEmpty())
		{
			if (reverbs != null && !reverbs.isEmpty() && reverbs.containsKey(reverb))
			{
				short s = reverbs.get(reverb);
				LogUtil.e("set reverb:", reverb + "," + s);
				mEqualizer.usePreset(s);
			}
		}
	}

	private int getRandIntColor()
	{
		int color = new Random().nextInt(255);

		return color;
	}

	private void updateVisualizer(byte[] waveform)
	{
		// Each pair of waveform bytes is combined by Math.hypot into one magnitude, filling 47
		// slots after model[0]. This reads waveform[2] to waveform[95], so the capture must hold
		// at least 96 bytes. Slots past 47 stay 0 and still count in the average.
		byte[] model = new byte[waveform.length / 2 + 1];

		int mSpectrumNum = 48;

		model[0] = (byte) Math.abs(waveform[0]);
		for (int i = 2, j = 1; j < mSpectrumNum;)
		{
			model[j] = (byte) Math.hypot(waveform[i], waveform[i + 1]);
			i += 2;
			j++;
		}

		// avgData gives a value from 0 to 100, and 40 is added so any captured sound starts high.
		// An average of 64 gives 50 + 40 = 90, and the sum is capped at 100.
		int temp = avgData(model) + 40;
		if (temp > 100)
		{
			temp = 100;
		}

		channelValue = temp;
	}

	private int findCurrentIndex(Mp3 mp3)
	{
		ArrayList<Mp3> list = mp3List;
		// A null or empty list returns -1, which callers treat as not found.
		if (ListUtils.isEmpty(list))
		{
			return -1;
		}

		int lsize = list.size();
		for (int i = 0; i < lsize; i++)
		{
			if (mp3.equals(list.get(i)))
			{
				return i;
			}
		}

		return -1;
	}

	public int avgData(byte[] levels)
	{
		int sum = 0;

		// Index 0 is skipped, so the divisor is length - 1. The mean is scaled against 127, the
		// largest byte value: a mean of 64 gives (int) (64 / 127f * 100) = 50.
		for (int i = 1; i < levels.length; i++)
		{
			sum += levels[i];
		}

		int ave = sum / (levels.length - 1);

		ave = (int) (Math.abs(ave / 127f) * 100);

		LogUtil.e("ave", ":" + ave);

		return ave;

	}

	private void startPlay(int index)
	{
		// Reloads the list from storage each time, so a selection saved by the library screen is
		// played. An index beyond the list does nothing.
		mp3List = (ArrayList<Mp3>) SharePersistent.getObjectValue(mActivity, CommonConstant.KEY_MP3);
		System.out.println("select music:" + (mp3List == null ? 0 : mp3List.size()));
		if (!ListUtils.isEmpty(mp3List))
		{
			if (mp3List.size() > index)
			{
				try
				{
					playMp3(mp3List.get(index));

					imageViewPlay.setImageResource(R.drawable.bg_play_pause);

					currentPlayIndex = index;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == INT_GO_SELECT_MUSIC && resultCode == Activity.RESULT_OK)
		{
			startPlay(0);
		}

		if (requestCode == INT_EDIT_COLOR && resultCode == Activity.RESULT_OK)
		{
			if (data != null)
			{
				// The edited colors are stored so that later loads see them. A send color is then
				// picked at once instead of waiting for MyThread.
				colors = (ArrayList<MyColor>) data.getSerializableExtra("color");

				SharePersistent.setObjectValue(mActivity, CommonConstant.KEY_MUSIC_COLORS, colors);

				isDefaultColor = (Boolean) data.getSerializableExtra("default_color");

				if (colors == null || colors.isEmpty())
				{
					this.sendcolor = this.getTimeRandColor();
				}
				else
				{
					this.sendcolor = this.getRandColor();
				}

				// Resumes the playback that the edit button paused before opening the editor.
				playPause();
			}
		}
	}

	@Override
	public void run()
	{
		try
		{
			// Progress is posted every 100 ms while playing. While paused the loop keeps checking
			// every 100 ms, and it only ends when unCheck or onDestroy clears needUpdate.
			while (needUpdate)
			{
				Tool.delay(100);
				if (mediaPlayer != null && mediaPlayer.isPlaying())
				{
					mHandler.sendEmptyMessage(INT_UPDATE_PROGRESS);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs this tab. Progress and color updates from the background loops are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg)
		{
			int what = msg.what;
			switch (what)
			{
			case INT_UPDATE_PROGRESS:
				updatePlayProgress(currentMp3);
				break;
			// A new send color is picked each time MyThread posts, that is every colorInterval ms.
			case INT_UPDATE_MUSIC_COLOR:
				if (colors == null || colors.isEmpty())
				{
					sendcolor = getTimeRandColor();
				}
				else
				{
					sendcolor = getRandColor();
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onSetTabFlag()
	{
		this.tabFlag = TAB_MUSIC;
	}

	@Override
	public void check()
	{
		// Only re-arms the flag; a new progress loop starts with the next playMp3.
		needUpdate = true;
	}

	@Override
	public void unCheck()
	{
		// Leaving the tab pauses playback and ends the progress loops.
		playStop();
		needUpdate = false;
	}

	private void setupPresetReverb()
	{
		mPresetReverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
		mPresetReverb.setEnabled(true);

		mEqualizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
		mEqualizer.setEnabled(true);

		// Preset names are queried from the device at run time, and each is mapped to the short
		// index that usePreset takes.
		for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++)
		{
			reverbs.put(mEqualizer.getPresetName(i), i);

			LogUtil.e("muscic reverb:", mEqualizer.getPresetName(i) + "," + i);

		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		LogUtil.e("onPause()", "**********");
	}

	/**
	 * Marks whether mVisualizer exists for the current player; onDestroy clears it after releasing
	 * the Visualizer.
	 */
	boolean isSettingBoolean = false;

	int degree = 0;

	public class MyThread implements Runnable
	{
		@Override
		public void run()
		{
			// This loops until onDestroy interrupts it.
			while (true)
			{
				try
				{
					Message msg = new Message();
					msg.what = INT_UPDATE_MUSIC_COLOR; //消息(一个整型值) 

					mHandler.sendMessage(msg);// 每隔 colorInterval 毫秒发送一个msg给mHandler 

					Thread.sleep(colorInterval);
				}
				catch (InterruptedException e)
				{
					break;
				}
			}

		}

	}

}
