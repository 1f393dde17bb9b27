package com.dalritec.core.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel: a tab of UICategoryRecyclerView or a row of the channel editor
 * (BaseCategoryFragment). Lists find their tab by title; titleCode is what the server knows it by.
 */
public class Category implements Parcelable {
    /* 1/2: "my" / "recommended" section title; 3: my channel; 4: recommended channel or plain tab */
    public int itemType;
    public String title;
    public String titleCode;
    /* number shown beside the title of a tab, none when 0 */
    public int count;

    public Category(int itemType, String title, String titleCode) {
        this(itemType, title, titleCode, 0);
    }

    public Category(int itemType, String title, String titleCode, int count) {
        this.itemType = itemType;
        this.title = title;
        this.titleCode = titleCode;
        this.count = count;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    // ---- Parcelable (a chosen list travels back in an Intent: WSAddCategoryFragment) ----

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeString(title);
        dest.writeString(titleCode);
        dest.writeInt(count);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in.readInt(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
