/*
 * Holds a list of popup entries, each a Parcelable Popup that can also describe an app update
 * through its version code and name, download URL, update flag and description lines. Popup maps
 * its name to a dialog class through PopupDialogUtils and turns its description lines into styled
 * text. Its string flags count as set only when equal to "1".
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import cn.fenvatec.app.main.PopupDialogUtils;
import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDialogFragment;

public class PopupResult extends YLResult {

	public static class Popup implements Parcelable {

		private String name;
		private String sort;
		private String is_pop;
		private String url;
		private String msg;
		private String act_id;
		private String hand_switch;
		private String affected_time;
		private String version_code;
		private String version_name;
		private int update;
		private String androidurl;
		private ArrayList<String> description;
		private String title;
		private String content;

		public Popup() {
		}

		public String getActId() {
			return act_id;
		}

		/**
		 * Trims each line and deletes CR and LF, joins the lines with "<br />", then parses the
		 * result as HTML. For ["Fix a ", "b\n"] the markup is "Fix a<br />b", shown as two lines.
		 * A null or empty list gives "".
		 */
		public CharSequence getApkDescription() {
			CharSequence description = "";
			if (this.description != null && this.description.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < this.description.size(); i++) {
					if (i != 0) {
						sb.append("<br />");
					}
					sb.append(this.description.get(i).trim().replaceAll("\r", "").replaceAll("\n", ""));
				}
				description = Html.fromHtml(sb.toString());
			}
			return description;
		}

		public int getApkUpdate() {
			return update;
		}

		public String getApkUrl() {
			return androidurl;
		}

		/**
		 * Parses version_code. A null or non-numeric value such as "1.2" makes Integer.valueOf
		 * throw NumberFormatException, which yields 0, while "12" yields 12.
		 */
		public int getApkVersionCode() {
			try {
				return Integer.valueOf(version_code);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public String getApkVersionName() {
			return version_name;
		}

		public String getContent() {
			return content;
		}

		/**
		 * Any exception thrown while looking up the type by name or getting its dialog yields
		 * null, so callers must handle a null class.
		 */
		public Class<? extends BaseDialogFragment> getDialog() {
			try {
				return PopupDialogUtils.PopupType.fromName(getName()).getDialog();
			} catch (Exception ex) {
				return null;
			}
		}

		public String getMsg() {
			return msg;
		}

		public String getName() {
			return name;
		}

		public String getSort() {
			return sort;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public boolean isAffectedTime() {
			return "1".equals(affected_time);
		}

		public boolean isHandSwitch() {
			return "1".equals(hand_switch);
		}

		public boolean isPop() {
			return "1".equals(is_pop);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The order here must match the Popup(Parcel) constructor field for field; update is the
		 * only int, and description is written as a string list.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
			dest.writeString(this.sort);
			dest.writeString(this.is_pop);
			dest.writeString(this.url);
			dest.writeString(this.msg);
			dest.writeString(this.act_id);
			dest.writeString(this.hand_switch);
			dest.writeString(this.affected_time);
			dest.writeString(this.version_code);
			dest.writeString(this.version_name);
			dest.writeInt(this.update);
			dest.writeString(this.androidurl);
			dest.writeStringList(this.description);
			dest.writeString(this.title);
			dest.writeString(this.content);
		}

		public Popup(Parcel in) {
			this.name = in.readString();
			this.sort = in.readString();
			this.is_pop = in.readString();
			this.url = in.readString();
			this.msg = in.readString();
			this.act_id = in.readString();
			this.hand_switch = in.readString();
			this.affected_time = in.readString();
			this.version_code = in.readString();
			this.version_name = in.readString();
			this.update = in.readInt();
			this.androidurl = in.readString();
			// The list is created before reading so readStringList has a list to fill.
			this.description = new ArrayList<String>();
			in.readStringList(description);
			this.title = in.readString();
			this.content = in.readString();
		}

		public static final Creator<Popup> CREATOR = new Creator<Popup>() {
			public Popup createFromParcel(Parcel source) {
				return new Popup(source);
			}

			public Popup[] newArray(int size) {
				return new Popup[size];
			}
		};
	}

	/**
	 * Null when the response has no popup list.
	 */
	private List<Popup> data;

	/**
	 * Returns a fresh empty list when data is null, so callers can loop without a null check;
	 * adding to that list changes nothing stored here.
	 */
	public List<Popup> getPopups() {
		return data == null ? new ArrayList<Popup>() : data;
	}
}
