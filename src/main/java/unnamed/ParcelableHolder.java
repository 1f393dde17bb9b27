/*
 * Declares a getter and setter for a single Parcelable value.
 */
package unnamed;

import android.os.Parcelable;

public interface ParcelableHolder {
    Parcelable getParcelable();
    void setParcelable(Parcelable parcelable);
}
