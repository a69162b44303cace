/*
 * Constants used across the app: plain numbers, GL offsets, Android flags and visibility values,
 * alpha levels, save-data and CSV column positions, request types, result and error codes, limits
 * and per-screen values. Almost every field is a compile-time constant, so other classes get the
 * value inlined without loading this class. Only defaultInterpolator is built at class
 * initialisation, which the empty static methods force. Many names share one value, so changing
 * one field leaves the others unchanged.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import android.opengl.GLES20;
import android.telephony.PhoneStateListener;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Calendar;

import jp.co.bellatix.gesture.EaseOutPower;
import jp.co.bellatix.gesture.Easing;

/**
 * アプリ全体で使う定数を保持するクラスです。
 * 数値、GL と Android の値、通信種別、CSV とセーブデータの列、画面ごとの数値をまとめています。
 */
public class APKExpansionFilesDownloaderActivitya {

	// 数値
	public static final int EIGHT = 8;
	/**
	 * Each name holds its own number, but the run has gaps after FORTY_ONE (42, 47, 49 and 52 to
	 * 57 have no name), so the names do not form a continuous range.
	 */
	public static final int NINE = 9;
	public static final int TEN = 10;
	public static final int ELEVEN = 11;
	public static final int TWELVE = 12;
	public static final int THIRTEEN = 13;
	public static final int FOURTEEN = 14;
	public static final int FIFTEEN = 15;
	public static final int SIXTEEN = 16;
	public static final int SEVENTEEN = 17;
	public static final int EIGHTEEN = 18;
	public static final int NINETEEN = 19;
	public static final int TWENTY = 20;
	public static final int TWENTY_ONE = 21;
	public static final int TWENTY_TWO = 22;
	public static final int TWENTY_THREE = 23;
	public static final int TWENTY_FOUR = 24;
	public static final int TWENTY_FIVE = 25;
	public static final int TWENTY_SIX = 26;
	public static final int TWENTY_SEVEN = 27;
	public static final int TWENTY_EIGHT = 28;
	public static final int TWENTY_NINE = 29;
	public static final int THIRTY = 30;
	public static final int THIRTY_ONE = 31;
	public static final int THIRTY_TWO = 32;
	public static final int THIRTY_THREE = 33;
	public static final int THIRTY_FOUR = 34;
	public static final int THIRTY_FIVE = 35;
	public static final int THIRTY_SIX = 36;
	public static final int THIRTY_SEVEN = 37;
	public static final int THIRTY_EIGHT = 38;
	public static final int THIRTY_NINE = 39;
	public static final int FORTY = 40;
	public static final int FORTY_ONE = 41;
	public static final int FORTY_THREE = 43;
	public static final int FORTY_FOUR = 44;
	public static final int FORTY_FIVE = 45;
	public static final int FORTY_SIX = 46;
	public static final int FORTY_EIGHT = 48;
	public static final int FIFTY = 50;
	public static final int FIFTY_ONE = 51;
	public static final int FIFTY_EIGHT = 58;

	// GL: 4x4 行列と、頂点 4 つ x (x, y, u, v) の頂点データ
	public static final int MATRIX_SIZE = 16;
	/**
	 * MATRIX_SIZE, matrixSize and matrixLength are three names for 16, which is both the 4x4
	 * matrix element count and the vertex array length of 4 vertices x 4 floats.
	 */
	public static final int matrixSize = 16;
	public static final int matrixLength = 16;
	/**
	 * Vertex n starts at 4n: top-right is vertex 2, with x, y, u and v at 8 to 11, and
	 * bottom-right is vertex 3, at 12 to 15. These are the same offsets as VERTEX2_* and VERTEX3_*
	 * in APKExpansionFilesDownloaderActivityConstants.
	 */
	public static final int TOP_RIGHT_X = 8;
	public static final int TOP_RIGHT_Y = 9;
	public static final int TOP_RIGHT_U = 10;
	public static final int TOP_RIGHT_V = 11;
	public static final int BOTTOM_RIGHT_X = 12;
	public static final int BOTTOM_RIGHT_Y = 13;
	public static final int BOTTOM_RIGHT_U = 14;
	public static final int BOTTOM_RIGHT_V = 15;
	public static final int TEXTURE_TARGET = GLES20.GL_TEXTURE_2D;
	public static final int TEXTURE_LINEAR = GLES20.GL_LINEAR;
	public static final int TEXTURE_ID_CAPACITY = 8192;

	// Android
	public static final int LARGE_SCREEN_MIN_SDK = 9;
	/**
	 * LISTEN_CALL_STATE subscribes a PhoneStateListener to call-state changes only.
	 */
	public static final int PHONE_LISTEN_EVENTS = PhoneStateListener.LISTEN_CALL_STATE;
	public static final int SCREEN_ON_FLAGS = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	/**
	 * windowFlags and SCREEN_ON_FLAGS hold the same flag, which keeps the display on while the
	 * window is visible.
	 */
	public static final int windowFlags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	public static final int CALENDAR_HOUR = Calendar.HOUR_OF_DAY;
	public static final int CALENDAR_MINUTE = Calendar.MINUTE;
	/** 電池残量(%)の既定のスケールと、アイコンを切り替える残量 */
	public static final int BATTERY_SCALE_DEFAULT = 100;
	/**
	 * 50 and 25 split the 0 to 100 range into three bands; readings of 60, 40 and 20 each fall
	 * into a different band.
	 */
	public static final int BATTERY2_LEVEL = 50;
	public static final int BATTERY3_LEVEL = 25;

	// View の可視状態
	public static final int HIDDEN = View.INVISIBLE;
	/**
	 * INVISIBLE hides a view but keeps its layout space, while GONE also removes the space.
	 * HIDDEN, hiddenState, viewVisibility and state use INVISIBLE; the other names here use GONE.
	 * Swapping one name for another therefore changes the layout, not just what is shown.
	 */
	public static final int HIDDEN_VISIBILITY = View.GONE;
	public static final int VISIBILITY_HIDDEN = View.GONE;
	public static final int hiddenVisibility = View.GONE;
	public static final int hiddenState = View.INVISIBLE;
	public static final int viewVisibility = View.INVISIBLE;
	public static final int visibility = View.GONE;
	public static final int state = View.INVISIBLE;
	public static final int defaultVisibility = View.GONE;

	// GL の描画インデックス(0 のときだけ描画する)
	public static final int GONE = View.GONE;
	/**
	 * As numbers, View.GONE is 8 and View.INVISIBLE is 4. GONE, hiddenIndex and defaultIndex
	 * therefore equal guardValue, and dialogIndex equals the hiddenIndex and initialIndex of the
	 * State and Bootstrap classes; any nonzero index keeps the item from drawing.
	 */
	public static final int hiddenIndex = View.GONE;
	public static final int defaultIndex = View.GONE;
	public static final int dialogIndex = View.INVISIBLE;
	public static final int guardValue = 8;

	// 配置
	public static final int TEXT_GRAVITY = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	public static final int DEFAULT_TEXT_GRAVITY = Gravity.LEFT | Gravity.TOP;
	public static final int defaultGravity = Gravity.LEFT | Gravity.TOP;
	public static final int VIEW_GRAVITY = Gravity.CENTER;
	public static final int titleGravity = Gravity.CENTER;
	public static final int rankGravity = Gravity.RIGHT;
	public static final int nameGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	/**
	 * All three are 0, so margins start flush and sizes are not preset.
	 */
	public static final int leftMargin = 0;
	public static final int titleMarginLeft = 0;
	public static final int layoutSize = 0;

	// アルファ値(0 - 255)。スクロール矢印は 255 と 76 で切り替える
	public static final int alphaLimit = 255;
	/**
	 * ALPHA_LIMIT is 254, one below alphaLimit's 255; they are separate values with similar names.
	 */
	public static final int ALPHA_LIMIT = 254;
	public static final int ALPHA_ACTIVE = 255;
	/**
	 * Each active/idle, enabled/disabled, on/off or opaque/dimmed pair uses 255 against 76, the
	 * same pair as primaryAlpha and secondaryAlpha in the Helper class.
	 */
	public static final int ALPHA_IDLE = 76;
	public static final int activeAlpha = 255;
	public static final int inactiveAlpha = 76;
	public static final int alphaActive = 255;
	public static final int alphaInactive = 76;
	public static final int alphaEnabled = 255;
	public static final int alphaDisabled = 76;
	public static final int alphaOn = 255;
	public static final int alphaOff = 76;
	public static final int alphaOpaque = 255;
	public static final int alphaDimmed = 76;
	public static final int arrowAlphaActive = 255;
	public static final int arrowAlphaInactive = 76;
	public static final int fullAlpha = 255;
	public static final int dimAlpha = 76;
	public static final int visibleAlpha = 255;
	/**
	 * 0 is fully transparent, so a view at hiddenAlpha still takes touches and space while showing
	 * nothing.
	 */
	public static final int hiddenAlpha = 0;
	public static final int abilityAlpha = 255;
	/**
	 * 127 is just under half of 255, so these draw at about 50% opacity.
	 */
	public static final int emptyAbilityAlpha = 127;
	public static final int highlightAlpha = 255;
	public static final int overlayAlpha = 127;
	public static final int LOG_COLOR_BASE = 255;
	public static final int LOG_COLOR_TINT = 128;
	/**
	 * Both are ARGB white. The top byte 0xff makes titleEnabledColor fully opaque, and 0x80 (128)
	 * makes titleDisabledColor about half transparent.
	 */
	public static final int titleEnabledColor = 0xffffffff;
	public static final int titleDisabledColor = 0x80ffffff;

	// 16 進文字列・暗号
	public static final int hexRadix = 16;
	/**
	 * hexRadix and radix are both 16 and can be used interchangeably.
	 */
	public static final int radix = 16;
	/**
	 * 0x10 equals the radix, and in base 16 every value below it prints as a single digit.
	 */
	public static final int hexPadThreshold = 0x10;
	/** SHA-256 の 16 進文字数 */
	public static final int hashLength = 64;
	/**
	 * A SHA-256 digest is 32 bytes, and two hex characters per byte give hashLength's 64;
	 * keyLength is that byte count.
	 */
	public static final int keyLength = 32;
	/**
	 * Same 20 as saltLength in APKExpansionFilesDownloaderActivityLoader.
	 */
	public static final int SALT_LENGTH = 20;

	// セーブデータのキーの位置
	public static final int INDEX_QUEST_COUNT = 8;
	public static final int INDEX_TUTORIAL_FLAG = 9;
	/**
	 * Indices 8 and 9 fall below BASE_KEY_COUNT, so a base key set spans indices 0 to 9.
	 * FULL_KEY_COUNT is one past INDEX_BATTLE_POTION (16), so the full set spans 0 to 16 and adds
	 * indices 10 to 16.
	 */
	public static final int BASE_KEY_COUNT = 10;
	public static final int INDEX_FRIEND_POINT = 11;
	public static final int INDEX_BATTLE_TICKET = 12;
	public static final int INDEX_NORMAL_TICKET = 13;
	public static final int INDEX_PREMIUM_TICKET = 14;
	public static final int INDEX_COLOSSEUM_TICKET = 15;
	public static final int INDEX_BATTLE_POTION = 16;
	public static final int FULL_KEY_COUNT = 17;

	// アビリティ CSV の列
	public static final int INDEX_ACTION_TYPE = 8;
	/**
	 * Columns 8 to 12 follow one another, so inserting a column shifts every later index.
	 */
	public static final int INDEX_MESSAGE_FORMAT = 9;
	public static final int INDEX_SUCCESS_FORMAT = 10;
	public static final int INDEX_FAIL_FORMAT = 11;
	public static final int INDEX_EXTRA = 12;

	// アビリティの種別
	public static final int TYPE_INACTIVE = 0;
	/**
	 * TYPE_KIND_BASE, TYPE_KIND_LOWER and TYPE_KIND_ONE are all 1, so a type value of 1 matches
	 * each of these names.
	 */
	public static final int TYPE_KIND_BASE = 1;
	public static final int TYPE_KIND_LOWER = 1;
	public static final int TYPE_KIND_ONE = 1;
	public static final int TYPE_KIND_TWO = 2;
	public static final int TYPE_KIND_THREE = 3;
	public static final int TYPE_KIND_FIVE = 5;
	public static final int TYPE_KIND_PAIR_FIRST = 6;
	public static final int TYPE_KIND_PAIR_SECOND = 7;
	public static final int TYPE_KIND_EXCLUDED = 12;
	public static final int TYPE_RANGE_EXCLUDED = 13;
	public static final int TYPE_SIDE_LIMIT = 29;
	public static final int TYPE_SPECIAL_EXTRA = 30;
	public static final int TYPE_SPECIAL_LAST = 31;
	public static final int TYPE_SIDE_EXCEPTION = 35;
	public static final int TYPE_SIDE_UPPER = 39;
	public static final int TYPE_RANGE_LAST = 40;

	// レイアウト CSV の列(色 r, g, b, a)
	public static final int COLUMN_RED = 8;
	/**
	 * The color columns are consecutive, 8 to 11 in r, g, b, a order.
	 */
	public static final int COLUMN_GREEN = 9;
	public static final int COLUMN_BLUE = 10;
	public static final int COLUMN_ALPHA = 11;

	// 数字画像の配列
	public static final int arraySize = 10;
	/**
	 * These are the last two slots of a 10-entry array indexed 0 to 9, one slot per digit.
	 */
	public static final int eighthIndex = 8;
	public static final int ninthIndex = 9;

	// 画面 ID
	public static final int SCENE_HUNT = 10;
	/**
	 * The tens digit groups related screens: 20 and 21 are colosseum screens, and 30 to 33 are
	 * guardian screens.
	 */
	public static final int SCENE_COLOSSEUM = 20;
	public static final int SCENE_COLOSSEUM_BATTLE = 21;
	public static final int SCENE_GUARDIAN = 30;
	public static final int SCENE_GUARDIAN_ENHANCE = 31;
	public static final int SCENE_PARTY_EDIT = 32;
	public static final int SCENE_GUARDIAN_SALE = 33;
	public static final int SCENE_HISTORY = 40;
	public static final int SCENE_INVITE = 50;

	// 通信の種別(GameConnection.requestType)
	public static final int SAVE_LOAD = 8;
	/**
	 * Each value is compared with GameConnection.requestType. The values skip numbers (for example
	 * 16, 25 and 26), so they cannot be iterated as a range.
	 */
	public static final int MOVEMENT_LIST = 12;
	public static final int MOVEMENT = 13;
	public static final int COLISEUM_INFO = 14;
	public static final int COLISEUM_RANKING = 15;
	public static final int COLISEUM_RESULT = 17;
	public static final int FILE_STATUS_REQUEST = 18;
	public static final int FRIEND_REQUEST_LIST = 19;
	public static final int FRIEND_INFO = 20;
	public static final int FRIEND_APPLY = 21;
	public static final int REQUEST_SEND_MESSAGE = 22;
	public static final int FILE_ITEM_REQUEST = 23;
	public static final int FRIEND_MESSAGE = 24;
	public static final int FILE_REMOVE = 27;
	public static final int REQUEST_SEND_CARD = 28;
	public static final int SEARCH_INVITE_CODE = 29;
	public static final int SEARCH_NAME = 30;
	public static final int SEARCH_RECOMMEND = 31;
	public static final int INVITE_INFO = 35;
	public static final int LOGIN_CHECK = 36;
	public static final int MAIL_LIST = 37;
	public static final int MAIL_SEND = 38;
	public static final int MAIL_READ = 39;
	public static final int MAIL_THREAD = 40;
	public static final int GIFT_LIST = 41;
	public static final int GIFT_DETAIL = 44;
	public static final int GIFT_DELETE = 46;
	public static final int TRADE_LIST = 48;
	public static final int TRADE_DETAIL = 51;
	public static final int INFO = 58;

	// 通信の結果
	public static final int RESULT_SUCCESS = 1;
	/**
	 * RESULT_SUCCESS and RESULT_UPDATE_INFO are both 1, so the value alone cannot tell them apart.
	 */
	public static final int RESULT_UPDATE_INFO = 1;
	/** m_status の通常時の値 */
	public static final int STATUS_NORMAL = 20;
	/** ライセンス確認の再試行コード(Policy.RETRY) */
	public static final int RETRY_CODE = 0x0123;
	/**
	 * RETRY_CODE's 0x0123 is 291 in decimal; resourceErrorCode 99 is a separate code.
	 */
	public static final int resourceErrorCode = 99;

	// 課金のエラーコード
	public static final int canceledErrorCode = 8;
	/**
	 * The billing codes run from 8 to 15 with no gaps, one per failure case.
	 */
	public static final int queryErrorCode = 9;
	public static final int consumeErrorCode = 10;
	public static final int verifyErrorCode = 11;
	public static final int ownedItemErrorCode = 12;
	public static final int launchErrorCode = 13;
	public static final int purchasesErrorCode = 14;
	public static final int purchaseErrorCode = 15;

	// チケット・アイテムの上限
	public static final int BATTLE_TICKET_MAX = 50;
	/**
	 * Four names for the same battle-ticket limit of 50; the item, potion, material and badge caps
	 * below all use 99.
	 */
	public static final int battleTicketMax = 50;
	public static final int maxBattleTicket = 50;
	public static final int DEFAULT_BATTLE_TICKET = 50;
	public static final int ITEM_MAX = 99;
	public static final int ITEM_CAP = 99;
	public static final int itemLimit = 99;
	public static final int potionLimit = 99;
	public static final int potionItemId = 1;
	public static final int MAX_MATERIAL_COUNT = 99;
	public static final int BADGE_MAX = 99;
	public static final int MAX_VOLUME = 100;

	// 文字数
	public static final int nameMaxLength = 8;
	/**
	 * Both are 8, the same as maxLength in APKExpansionFilesDownloaderActivityConstants;
	 * textLimitGpen is twice textLimit.
	 */
	public static final int inputMaxLength = 8;
	public static final int textLimit = 100;
	public static final int textLimitGpen = 200;

	// 画面ごとの数値
	public static final int initialCapacity = 10;
	public static final int stepCount = 40;
	public static final int MIN_DELAY_RANGE = 100;
	public static final int soundInitParam = 0;
	public static final int cardsPerPage = 10;
	public static final int cardBaseCount = 10;
	public static final int excludedSilhouetteIndex = 10;
	public static final int initialBitmapCount = 10;
	public static final int battleTabIndex = 3;
	public static final int particleCount = 10;
	public static final int EFFECT_END_COUNT = 29;
	public static final int EFFECT_FRAME_END = 8;
	public static final int sampleCardId = 1;
	public static final int waitingState = 1;
	/**
	 * skipState, skipPhase and tapPhase all equal 10.
	 */
	public static final int skipState = 10;
	public static final int skipPhase = 10;
	public static final int tapPhase = 10;

	// ビューのタグ・カードの選択種別
	public static final int BATTLE_NUMBER_TAG = 10;
	public static final int GIFT_BUTTON_TAG = 13;
	public static final int MAIL_BUTTON_TAG = 14;
	/**
	 * dismissTag and intLabelTag share the value 9.
	 */
	public static final int dismissTag = 9;
	public static final int spdLabelTag = 8;
	public static final int intLabelTag = 9;
	/**
	 * 13 here, while restrictedSelectType in the Helper class is 16.
	 */
	public static final int overlaySelectType = 13;

	/** カード一覧のスクロールの補間 */
	public static final Easing defaultInterpolator = new EaseOutPower();

	/**
	 * The four empty methods differ only in name. The first call to any of them triggers class
	 * initialisation, which builds the single shared defaultInterpolator; later calls do nothing.
	 */
	public static void init() {
	}

	public static void initialize() {
	}

	public static void ensureLoaded() {
	}

	public static void ensureInitialized() {
	}
}
