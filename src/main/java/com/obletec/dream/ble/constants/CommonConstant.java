/*
 * One class of shared constants with no state or logic: key names, file path fragments, audio
 * sample rates, language tags, two Bluetooth UUIDs and action strings.
 */
package com.obletec.dream.ble.constants;

public class CommonConstant {

    /**
     * No unit is attached to 40 here, so every user of this value must agree on what it measures.
     */
    public static final int SEND_DELAY = 40;
    public static final int EVENT_ERROR = 11;


    public static final String VAD_SEARCH = "search";
    public static final String VAD_INPUT = "input";

    /**
     * Sample rates of 16000 and 8000 samples per second.
     */
    public static final int SAMPLE_16K = 16000;
    public static final int SAMPLE_8K = 8000;

    public static final String EXTRA_SAMPLE = "sample";

    public static final String EXTRA_INFILE = "infile";

    public static final String EXTRA_OUTFILE = "outfile";

    public static final String EXTRA_SECRET = "secret";

    public static final String EXTRA_LANGUAGE = "language";
    /**
     * Language tag strings; DEFAULT_LANGUAGE is the only one named as a default, and the other
     * three are alternatives to it.
     */
    public static final String DEFAULT_LANGUAGE = "cmn-Hans-CN";
    public static final String LANGUAGE_YUEYU = "yue-Hans-CN";
    public static final String LANGUAGE_SICHUANHUA = "sichuan-Hans-CN";
    public static final String LANGUAGE_ENGLISH = "en-GB";


    public static final String EXTRA_NLU = "nlu";

    public static final String EXTRA_VAD = "vad";

    public static final String EXTRA_PROP = "prop";

    public static final String EXTRA_KEY = "key";

    /**
     * Changing any of these string values changes the key text that every reader and writer must
     * match.
     */
    public static final String EXTRA_OFFLINE_SLOT_DATA = "slot-data";
    public static final String EXTRA_OFFLINE_SLOT_NAME = "name";
    public static final String EXTRA_OFFLINE_SLOT_SONG = "song";
    public static final String EXTRA_OFFLINE_SLOT_ARTIST = "artist";
    public static final String EXTRA_OFFLINE_SLOT_APP = "app";
    public static final String EXTRA_OFFLINE_SLOT_USERCOMMAND = "usercommand";

    public static final String EXTRA_LICENSE_FILE_PATH = "license-file-path";
    public static final String EXTRA_OFFLINE_ASR_BASE_FILE_PATH = "asr-base-file-path";
    public static final String EXTRA_OFFLINE_LM_RES_FILE_PATH = "lm-res-file-path";

    public static final String EXTRA_SOUND_START = "sound_start";
    public static final String EXTRA_SOUND_END = "sound_end";
    public static final String EXTRA_SOUND_SUCCESS = "sound_success";
    public static final String EXTRA_SOUND_ERROR = "sound_error";
    public static final String EXTRA_SOUND_CANCEL = "sound_cancel";

    /**
     * The path fragment has a leading and a trailing slash, so it can be appended to a base
     * directory and followed by a file name without adding separators.
     */
    public static final String FILE_PATH = "/DreamColor/voice/";
    /**
     * Both UUIDs follow the Bluetooth base UUID pattern 0000xxxx-0000-1000-8000-00805f9b34fb and
     * differ only in the 16-bit field, ffe5 versus ffe9.
     */
    public static final String serviceid32 = "0000ffe5-0000-1000-8000-00805f9b34fb";
    public static final String characid32 = "0000ffe9-0000-1000-8000-00805f9b34fb";
    /**
     * Both action strings share one prefix and must match exactly wherever they are registered or
     * sent.
     */
    public static final String ACTION_TIMERS = "android.led.fancyhome.action.timer";
    public static final String ONLINE_DEVICES_ACTION = "android.led.fancyhome.action.online_devices";

    public static final String KEY_ONLINE_DEVICES = "online_devices";
    /**
     * KEY_HISTORY_DEVICES holds the text offline_devices, so the stored key differs from the
     * constant's name.
     */
    public static final String KEY_HISTORY_DEVICES = "offline_devices";
    public static final String KEY_CUSTOM_COLORS = "customcolors";
    public static final String KEY_MUSIC_COLORS = "music_colors";
    public static final String KEY_CUSTOM_MODE = "custommode";
    public static final String KEY_SCENES = "scene";
    public static final String KEY_CUSTOM_SCENES = "scene_custom";
    public static final String KEY_SETROUTE = "is_set_device";
    /** The flag records whether the app had been opened. */
    public static final String KEY_ISFIRST = "isFirst";
    public static final String KEY_CUSTOM_MODE_BEAN = "custommodebean";
    public static final String KEY_ENABLE_VOICE = "voice_control";
    public static final String KEY_MP3 = "mp3";
    /**
     * Unlike the keys around it, this key's text is upper case, and any lookup must use the same
     * case.
     */
    public static final String KEY_DISCO_THRESHOLD = "DISCO_THRESHOLD";
    public static final String KEY_TIP_SOUND = "tips_sound";
}
