/*
 * Carries a GeoLocation across process boundaries as an Android Parcelable, and can also build one
 * from an Android Location. Fields are written in a fixed order (latitude, longitude, accuracy,
 * timestamp, method, speed), and the Parcel constructor must read them back in that same order.
 */
package com.garsazo.zda.client.api;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class GeoLocationIpc implements Parcelable {
    private GeoLocation location = null;

    public GeoLocationIpc() {
    }
    
    public GeoLocationIpc(GeoLocation loc) {
      location = loc;
    }
    
    /**
     * Location accuracy and speed come as floats and are widened to double, getTime supplies
     * milliseconds since the epoch, and the provider name becomes the method.
     */
    public GeoLocationIpc(Location loc) {
      location = new GeoLocation();
      location.latitude = loc.getLatitude();
      location.longitude = loc.getLongitude();
      location.accuracy = loc.getAccuracy();
      location.timestamp = loc.getTime();
      location.method = loc.getProvider();
      location.speed = loc.getSpeed();
    }
    
    /**
     * Read order mirrors writeToParcel; timestamp is the only long and method the only string, so
     * any reordering shifts every later value.
     */
    public GeoLocationIpc(Parcel in) {
      location = new GeoLocation();
      location.latitude = in.readDouble();
      location.longitude  = in.readDouble();
      location.accuracy = in.readDouble();
      location.timestamp = in.readLong();
      location.method = in.readString();
      location.speed = in.readDouble();
    } 
    
    public GeoLocation getLocation() {
      return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
       // Needs location to be set; the no-argument constructor leaves it null.
       out.writeDouble(location.latitude);
       out.writeDouble(location.longitude);
       out.writeDouble(location.accuracy);
       out.writeLong(location.timestamp);
       out.writeString(location.method);
       out.writeDouble(location.speed);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GeoLocationIpc createFromParcel(Parcel in) {
            return new GeoLocationIpc(in);
        }

        public GeoLocationIpc[] newArray(int size) {
            return new GeoLocationIpc[size];
        }
    };
}
