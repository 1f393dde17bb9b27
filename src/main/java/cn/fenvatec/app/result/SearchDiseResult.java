package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * The answer to searchDise: the question keywords (diseases) whose names hold the words sought.
 */
public class SearchDiseResult extends YLResult {
	private List<Dise> data;

	public List<Dise> getDises() {
		return data;
	}

	/** Parcelable: the search pages hand the chosen disease on as the "Dise" argument. */
	public static class Dise implements Parcelable {
		private int id;
		private String name;

		public Dise() {
		}

		protected Dise(Parcel in) {
			id = in.readInt();
			name = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(name);
		}

		public static final Creator<Dise> CREATOR = new Creator<Dise>() {
			@Override
			public Dise createFromParcel(Parcel in) {
				return new Dise(in);
			}

			@Override
			public Dise[] newArray(int size) {
				return new Dise[size];
			}
		};

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
