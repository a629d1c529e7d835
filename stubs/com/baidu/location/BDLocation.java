// Stand-in for the Baidu location SDK's position: a Parcelable copy of a platform Location.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    String time;
    int locType;
    double latitude;
    double longitude;
    float radius;
    float speed;
    int satelliteNumber;
    String addrStr;
    float direction;
    int operators;

    BDLocation() {
    }

    protected BDLocation(Parcel in) {
        time = in.readString();
        locType = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
        speed = in.readFloat();
        satelliteNumber = in.readInt();
        addrStr = in.readString();
        direction = in.readFloat();
        operators = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(time);
        out.writeInt(locType);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeFloat(radius);
        out.writeFloat(speed);
        out.writeInt(satelliteNumber);
        out.writeString(addrStr);
        out.writeFloat(direction);
        out.writeInt(operators);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            return new BDLocation(in);
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public float getDirection() {
        return direction;
    }

    public int getOperators() {
        return operators;
    }
}
