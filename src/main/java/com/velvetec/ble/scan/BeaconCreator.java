/*
 * Recreates Beacon2 instances from a parcel through its parcel constructor and allocates typed
 * arrays for Parcelable.
 */
package com.velvetec.ble.scan;

import android.os.Parcel;
import android.os.Parcelable;

final class BeaconCreator implements Parcelable.Creator<Beacon2> {
	@Override
	public Beacon2 createFromParcel(Parcel parcel) {
		return (Beacon2)(new Beacon2(parcel));
	}
	@Override
	public Beacon2[] newArray(int size) {
		return new Beacon2[size];
	}
}
