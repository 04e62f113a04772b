/*
 * Sends an Identity through an Android Parcel as type, description, an int state and value, in
 * that order. The Parcel constructor reads the fields back in the same sequence.
 */
package com.garsazo.zda.client.api;

import android.os.Parcel;
import android.os.Parcelable;

public class IdentityIpc implements Parcelable {
  private Identity identity = null;

  public IdentityIpc() {
  }
  
  public IdentityIpc(Identity identity) {
    this.identity = identity;
  }

  /**
   * State is the only int, between description and value; a read order that differs from
   * writeToParcel would scramble the three strings.
   */
  public IdentityIpc(Parcel in) {
    identity = new Identity();
    identity.type = in.readString();
    identity.description = in.readString();
    identity.state = in.readInt();
    identity.value = in.readString();
  }
  
  public Identity getIdentity() {
    return identity;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Needs identity to be set; the no-argument constructor leaves it null.
    out.writeString(identity.type);
    out.writeString(identity.description);
    out.writeInt(identity.state);
    out.writeString(identity.value);
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
      public IdentityIpc createFromParcel(Parcel in) {
          return new IdentityIpc(in);
      }

      public IdentityIpc[] newArray(int size) {
          return new IdentityIpc[size];
      }
  };
}
