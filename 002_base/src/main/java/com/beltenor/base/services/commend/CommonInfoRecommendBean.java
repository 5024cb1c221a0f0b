/*
 * Holds a play-to recommendation and converts it three ways: to item XML in payloadToXML, back
 * from the same items in fromXML under a query element in the playto namespace, and to and from a
 * Parcel. The XML form carries only the resource fields, while to and receiveDeviceId travel only
 * in the Parcel. playType is kept non-null by its field default and its setter. Both forms send it
 * as its int value.
 */
package com.beltenor.base.services.commend;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.util.CommonModelUtil;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * A resource recommended to a device to play ("playto"): target, resource ids, address, title,
 * play position and type.
 */
public class CommonInfoRecommendBean extends IgrsBaseBean implements Parcelable {
	private static final long serialVersionUID = 1L;
	private String to;
	private String receiveDeviceId;
	private String cid;
	private String gid;
	private String imgurl;
	private String title;
	private long timestamp;
	/**
	 * Defaults to unknown so that payloadToXML and writeToParcel can call getTypeValue on a fresh
	 * bean without a null check.
	 */
	private IgrsType.FileType playType = IgrsType.FileType.unknown;
	private String filesize;
	private String playNow;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getReceiveDeviceId() {
		return receiveDeviceId;
	}

	public void setReceiveDeviceId(String receiveDeviceId) {
		this.receiveDeviceId = receiveDeviceId;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Play position (offset). */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public IgrsType.FileType getPlayType() {
		return playType;
	}

	public void setPlayType(IgrsType.FileType playType) {
		// Null becomes unknown, which keeps the non-null rule that payloadToXML and writeToParcel
		// rely on.
		this.playType = playType == null ? IgrsType.FileType.unknown : playType;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getPlayNow() {
		return playNow;
	}

	public void setPlayNow(String playNow) {
		this.playNow = playNow;
	}

	/** The same items as ResourceMultiMediaPacketExtension. */
	@Override
	public String payloadToXML() {
		StringBuilder sb = new StringBuilder();
		CommonModelUtil.appendItem(sb, "cid", cid);
		CommonModelUtil.appendItem(sb, "gid", gid);
		CommonModelUtil.appendItem(sb, "imgurl", imgurl);
		// The play position is written under the item name offset, and fromXML reads it back from
		// that same name.
		CommonModelUtil.appendItem(sb, "offset", timestamp);
		CommonModelUtil.appendItem(sb, "title", title);
		CommonModelUtil.appendItem(sb, "type", playType.getTypeValue());
		CommonModelUtil.appendItem(sb, "filesize", filesize);
		CommonModelUtil.appendItem(sb, "playNow", playNow);
		return sb.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception {
		// A missing item comes back null from the map and leaves the matching field null.
		Map<String, String> items = CommonModelUtil.readItems(parser, getChildElement(), null, null);
		cid = items.get("cid");
		gid = items.get("gid");
		imgurl = items.get("imgurl");
		try {
			// Example: an offset of " 120 " trims to 120. A missing offset gives 0, and "abc"
			// throws NumberFormatException, which the catch turns into 0.
			timestamp = items.get("offset") == null ? 0 : Long.parseLong(items.get("offset").trim());
		} catch (NumberFormatException e) {
			timestamp = 0;
		}
		title = items.get("title");
		playType = IgrsTypeHelper.getFileType(items.get("type"));
		filesize = items.get("filesize");
		playNow = items.get("playNow");
	}

	@Override
	public String getChildElement() {
		return "query";
	}

	@Override
	public String getNamespace() {
		return "http://www.igrs.org/av/playto";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only this class's ten fields are written. CREATOR reads the same ten in the same order,
		// so a field added to one list must be added at the same place in the other.
		dest.writeString(to);
		dest.writeString(receiveDeviceId);
		dest.writeString(cid);
		dest.writeString(gid);
		dest.writeString(imgurl);
		dest.writeString(title);
		dest.writeLong(timestamp);
		// The enum crosses as its int value and comes back through getFileTypeByValue.
		dest.writeInt(playType.getTypeValue());
		dest.writeString(filesize);
		dest.writeString(playNow);
	}

	public static final Parcelable.Creator<CommonInfoRecommendBean> CREATOR = new Parcelable.Creator<CommonInfoRecommendBean>() {
		public CommonInfoRecommendBean createFromParcel(Parcel in) {
			CommonInfoRecommendBean bean = new CommonInfoRecommendBean();
			bean.to = in.readString();
			bean.receiveDeviceId = in.readString();
			bean.cid = in.readString();
			bean.gid = in.readString();
			bean.imgurl = in.readString();
			bean.title = in.readString();
			bean.timestamp = in.readLong();
			bean.playType = IgrsType.FileType.getFileTypeByValue(in.readInt());
			bean.filesize = in.readString();
			bean.playNow = in.readString();
			return bean;
		}

		public CommonInfoRecommendBean[] newArray(int size) {
			return new CommonInfoRecommendBean[size];
		}
	};
}
