/*
 * Packs tagged-data payloads into a binary multipart body, posts it with HttpPostTask, and reports
 * back to a ValueCallback through ZeroHttpResponseHandler. The expected order is send (or setUrl),
 * then buildBody to encode requestData, then start; start posts no body data when buildBody has
 * not run. qid is a static counter shared by all requests: it is seeded at random on first use and
 * goes up by one on each append call. release cancels the task and drops all request state.
 */
package com.valvirio.config.dialog;

import com.valvirio.android_googleplay.guardiancrossE.AppConstants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.appupdate.ConnectionState;
import com.valvirio.battle.TaggedDataCodec;
import jp.co.fentevan.payment.EnvironmentConfig;
import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.StoreInfo;
import jp.co.bellatix.Accel.Accel;
import jp.co.bellatix.Native.NativeMethod;
import jp.co.bellatix.gl.Updatable;
import jp.co.bellatix.view.GlUtils;

@SuppressWarnings("rawtypes")
public class ZeroHttpRequest implements Updatable {
	ValueCallback listener;
	private PostResponseHandler callback = new ZeroHttpResponseHandler(this);
	private HttpPostTask task;
    private byte[] requestData;
    private HashMap bodyParts;
    private String url;
    /**
     * -1 marks an unseeded counter; both append methods seed it whenever it is zero or less.
     */
    private static int qid = -1;
    private HashMap partFlags;
    
    public static int appendSessionParams(TaggedDataCodec codec) {
    	String str;
    	// With no session the sid is sent as an empty string.
    	if (!SessionStore.INSTANCE.hasSid()) {
    		str = "";
    	} else {
    		str = new String(SessionStore.INSTANCE.getSid());
    	}
    	
    	if (qid <= 0) {
    		// abs of a remainder modulo 16777216 stays in 0..16777215; randomInt -20000000 gives
    		// -3222784, then 3222784.
    		qid = Math.abs(RootViewController.randomInt() % 16777216);
    	}

    	int qid_tmp = qid;
    	codec.writeInt(qid, "qid");
		if (StoreInfo.isSqmk()) {
	    	codec.writeInt(AppConstants.sqmkMarketType, "member_market_type");
		} else {
	    	codec.writeInt(AppConstants.defaultMarketType, "member_market_type");
		}
		// The sid goes in plain text when isSupported is false; otherwise the codec writes its
		// SHA-256 form.
		if (!EnvironmentConfig.isSupported()) {
            codec.writeString(str, "sid");
        } else {
            codec.writeSha256(str, "sid");
        }
    	// The value just written is returned, and the next call uses the next number.
    	qid++;
    	return qid_tmp;
    }

	/**
	 * Writes the same qid and market-type fields as appendSessionParams, without the sid, and
	 * advances the same shared counter.
	 */
	public static int appendBaseParams(TaggedDataCodec codec) {
		if (qid <= 0) {
			qid = Math.abs(RootViewController.randomInt() % 16777216);
		}
		
		int qid_tmp = qid;
		codec.writeInt(qid, "qid");
		if (StoreInfo.isSqmk()) {
			codec.writeInt(AppConstants.sqmkMarketType, "member_market_type");
		} else {
			codec.writeInt(AppConstants.defaultMarketType, "member_market_type");
		}
		qid++;
		return qid_tmp;
	}

	public ZeroHttpRequest send(TaggedDataCodec codec, ValueCallback l) {
		return send(codec, l, false);
	}
    
	public ZeroHttpRequest send(TaggedDataCodec codec, ValueCallback l, boolean b) {
		byte[] s = null;
		
		this.listener = l;
		this.bodyParts = new HashMap();
		this.partFlags = new HashMap();

		try {
			// If the UTF-8 conversion throws, s stays null and putPart skips it, which leaves the
			// body with no parts.
			s = codec.getText().getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			GlUtils.logError("ZeroHttp", e);
		}

		// The payload becomes part 1 and is gzip-compressed, because the flag is false.
		this.putPart(s, 1, false);

		if (b == false) {
			this.url = ConnectionState.getApiUrl();
		} else {
			// Passing true selects the alternate API URL instead of the main one.
			this.url = ConnectionState.getAlternateApiUrl();
		}
		return this;
	}

	public ZeroHttpRequest setUrl(String requestUrl, ValueCallback l) {
		this.listener = l;
		this.url = requestUrl;
		return this;
	}

	public void start() {
		GlUtils.logInfo("ZeroHttp", String.format("通信開始 %s", this.url));
		this.task = new HttpPostTask(this, this.url, this.callback);
		
		if (this.requestData != null) {
			this.task.setPostData(this.requestData);
		}
		this.task.execute(new Void[0]);
	}

	@SuppressWarnings("unchecked")
	public void putPart(byte[] data, int index, Boolean flag) {
		if (data != null) {
			byte[] cmd = null;
			if (!flag.booleanValue()) {
				cmd = ResourceUtil.gzipCompress(data);
			} else {
				cmd = data;
			}
			this.bodyParts.put(index, cmd);
			this.partFlags.put(index, flag);
		}
	}

	@SuppressWarnings("unchecked")
	public void buildBody() {
		byte[] uploadData = null;
		byte[] uType = new byte[1];
		byte[] uZip = new byte[1];
		// The header holds 10 bytes per part (type, compression flag, 4-byte data offset, 4-byte
		// length) plus one terminating byte, and pos starts at the header size. For one 50-byte
		// part: pos is 11, the buffer is 61 bytes, the header is 1,1,0,0,0,11,0,0,0,50, the
		// terminator sits at byte 10, and the data fills bytes 11 to 60.
		int pos = bodyParts.size() * 10 + 1;
		int total = 0;

		for (Iterator<Integer> keys = this.bodyParts.keySet().iterator(); keys
				.hasNext();) {
			Integer type = keys.next();
			byte[] part = (byte[]) this.bodyParts.get(type);
			if (part != null) {
				total = part.length + total;
			}
		}

		uploadData = new byte[total + pos];
		int offset = 0;
		// The header pass and the data pass walk the same unchanged HashMap, so both see the keys
		// in the same order and each header offset matches where that part's bytes land.
		for (Iterator<Integer> keys = this.bodyParts.keySet().iterator(); keys
				.hasNext();) {
			Integer type = keys.next();
			byte[] part = (byte[]) this.bodyParts.get(type);
			boolean raw = ((Boolean) this.partFlags.get(type))
					.booleanValue();
			// byteValue keeps only the low 8 bits of the part index.
			uType[0] = type.byteValue();
			int len = part.length;
			System.arraycopy(uType, 0, uploadData, offset, 1);
			int zipOffset = offset + 1;
			if (!raw) {
				uZip[0] = 1;
				System.arraycopy(uZip, 0, uploadData, zipOffset, 1);
			} else {
				uZip[0] = 0;
				System.arraycopy(uZip, 0, uploadData, zipOffset, 1);
			}

			int posOffset = zipOffset + 1;
			// Offset and length are written big-endian: 300 becomes 0,0,1,44.
			byte[] posChar = {(byte) (pos >> 24 & 0xff), (byte) (pos >> 16 & 0xff), (byte) (pos >> 8 & 0xff), (byte) (pos & 0xff)};
			GlUtils.logInfo("ZeroHttp", String.format("posChar[0]=%d, posChar[1]=%d, posChar[2]=%d, posChar[3]=%d", posChar[0], posChar[1], posChar[2], posChar[3]));
			System.arraycopy(posChar, 0, uploadData, posOffset, 4);

			int lenOffset = posOffset + 4;
			byte[] lenChar = {(byte) (len >> 24 & 0xff), (byte) (len >> 16 & 0xff), (byte) (len >> 8 & 0xff), (byte) (len & 0xff)};
			GlUtils.logInfo("ZeroHttp", String.format("lenChar[0]=%d, lenChar[1]=%d, lenChar[2]=%d, lenChar[3]=%d", lenChar[0], lenChar[1], lenChar[2], lenChar[3]));
			System.arraycopy(lenChar, 0, uploadData, lenOffset, 4);

			GlUtils.logInfo("ZeroHttp", String.format("type=%x, uPos=%d, uLen=%d", uType[0], pos, len));

			// Each part's data starts where the one before it ends.
			pos = len + pos;
			offset = lenOffset + 4;
		}
		// A zero type byte ends the header list.
		uType[0] = 0;
		System.arraycopy(uType, 0, uploadData, offset, 1);
		Iterator<Integer> keys = this.bodyParts.keySet().iterator();
		int dataOffset = offset + 1;
		while (keys.hasNext()) {
			Integer type = keys.next();
			byte[] part = (byte[]) this.bodyParts.get(type);
			System.arraycopy(part, 0, uploadData, dataOffset, part.length);
			dataOffset = part.length + dataOffset;
		}

		// The assembled buffer goes through Accel's transform and then ResourceUtil.encryptAes,
		// using the key from NativeMethod.getString5; start posts that result.
		uploadData = Accel.getInstance().transform(uploadData);

		// dataOffset now equals the body length before the transform.
		GlUtils.logInfo("ZeroHttp", String.format("[mdata length]=%d", dataOffset));
		this.requestData = null;
		this.requestData = ResourceUtil.encryptAes(uploadData,NativeMethod.getString5());
	}

	@Override
	public void release() {
		if (this.task != null) {
			// A running post is cancelled so that its result is not delivered after release.
			this.task.cancel(true);
			this.task = null;
		}
		this.listener = null;
		this.url = null;
		this.requestData = null;
		if (this.bodyParts != null) {
			this.bodyParts.clear();
			this.bodyParts = null;
		}
		if (this.partFlags != null) {
			this.partFlags.clear();
			this.partFlags = null;
		}
	}
}
