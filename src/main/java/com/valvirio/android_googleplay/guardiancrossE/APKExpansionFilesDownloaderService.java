/*
 * Configures the downloader library's service by supplying the public key, the salt and the name
 * of the alarm receiver it schedules.
 */
package com.valvirio.android_googleplay.guardiancrossE;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import jp.co.fentevan.payment.StoreInfo;

/**
 * 拡張ファイルダウンロード用のダウンロードサービスクラスです。
 */
public class APKExpansionFilesDownloaderService extends DownloaderService {
	/**
	 * Built once when the class loads. getSALT returns the same array every time.
	 */
	private static final byte[] salt;

	static {
		APKExpansionFilesDownloaderActivityLoader.init();
		// The array length comes from the loader's saltLength. Indices 0 to 19 are written, so
		// that length must be at least 20 or class loading throws.
		byte[] bytes = new byte[APKExpansionFilesDownloaderActivityLoader.saltLength];
		byte lastByte = bytes[19];
		// ソルト値(プレースホルダー)
		bytes[0] = 1;
		bytes[1] = 2;
		bytes[2] = 3;
		bytes[3] = 4;
		bytes[4] = 5;
		bytes[5] = 6;
		bytes[6] = 7;
		bytes[7] = 8;
		bytes[8] = 9;
		bytes[9] = 10;
		bytes[10] = 11;
		bytes[11] = 12;
		bytes[12] = 13;
		bytes[13] = 14;
		bytes[14] = 15;
		bytes[15] = 16;
		bytes[16] = 17;
		bytes[17] = 18;
		bytes[18] = 19;
		bytes[19] = 20;
		salt = bytes;
	}


	@Override
	public String getPublicKey()
	{
		// The key is looked up from StoreInfo with the application context on each call.
		return StoreInfo.getPublicKey(getApplicationContext());
	}

	@Override
	public byte[] getSALT()
	{
		return salt;
	}

	@Override
	public String getAlarmReceiverClassName()
	{
		// The service uses this class name when it schedules alarms, which
		// APKExpansionFilesAlarmReceiver handles.
		return APKExpansionFilesAlarmReceiver.class.getName();
	}
}
