/*
 * Wraps a CustomDataItem so it can travel in an Android Parcel as two strings, key then value. The
 * Parcel constructor, writeToParcel and CREATOR must keep that order in step.
 */
package com.garsazo.zda.client.api;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomDataItemIpc  implements Parcelable {
  private CustomDataItem customData = null;
  
  public CustomDataItemIpc() {
  }
  
  public CustomDataItemIpc(CustomDataItem customData) {
    this.customData = customData;
  }

  public CustomDataItemIpc(Parcel in) {
    // Reads fields in the order writeToParcel wrote them; swapping the two reads would silently
    // exchange key and value.
    customData = new CustomDataItem();
    customData.key = in.readString();
    customData.value = in.readString();
  }
  
  public CustomDataItem getCustomDataItem() {
    return customData;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Needs customData to be set; an instance built with the no-argument constructor has no item
    // to write.
    out.writeString(customData.key);
    out.writeString(customData.value);
  }
  
  /**
   * Android calls this to rebuild instances on the receiving side, going through the Parcel
   * constructor.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    public CustomDataItemIpc createFromParcel(Parcel in) {
      return new CustomDataItemIpc(in);
    }

    public CustomDataItemIpc[] newArray(int size) {
      return new CustomDataItemIpc[size];
    }
  };
}
