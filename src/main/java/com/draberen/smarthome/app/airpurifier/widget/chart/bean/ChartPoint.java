/*
 * Adds an x coordinate, an exact-match comparison and Parcel support to the base point, so points
 * can travel in Bundles or Intents. Parceling writes x, y, a presence flag and then the payload,
 * and the Parcel constructor reads them back in that same order. The icon is never written, so a
 * point rebuilt from a Parcel has a null icon.
 */
package com.draberen.smarthome.app.airpurifier.widget.chart.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.ParcelFormatException;
import android.os.Parcelable;

public class ChartPoint extends BaseChartPoint implements Parcelable {
    private float x = 0;

    public ChartPoint() {
    }

    public ChartPoint(float x, float y) {
        super(y);
        this.x = x;
    }

    public ChartPoint(float x, float y, Drawable icon) {
        super(y, icon);
        this.x = x;
    }

    public ChartPoint(float x, float y, Drawable icon, Object data) {
        super(y, icon, data);
        this.x = x;
    }

    public ChartPoint(float x, float y, Object data) {
        super(y, data);
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    /**
     * The copy shares the same payload reference and has no icon, because it goes through a
     * constructor that takes no Drawable.
     */
    public ChartPoint copy() {
        return new ChartPoint(x, getY(), getData());
    }

    public boolean equalTo(ChartPoint point) {
        if (point == null) {
            return false;
        }
        // Payloads are compared by reference, so two distinct objects with equal contents make the
        // points unequal.
        if (point.getData() != this.getData()) {
            return false;
        }
        // Float.MIN_VALUE is the smallest positive float, so any nonzero difference fails; for
        // example, an x of 1.0 against 1.0000001 is rejected.
        if (Math.abs(point.x - this.x) > Float.MIN_VALUE) {
            return false;
        }
        if (Math.abs(point.getY() - this.getY()) > Float.MIN_VALUE) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ChartPoint, x: " + x + " y: " + getY();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(this.x);
        parcel.writeFloat(this.getY());
        // The int written here, 1 or 0, tells the Parcel constructor whether a payload follows;
        // payload data that is not Parcelable throws instead of being written after y.
        if (this.getData() != null) {
            if (this.getData() instanceof Parcelable) {
                parcel.writeInt(1);
                parcel.writeParcelable((Parcelable) this.getData(), flags);
            } else {
                throw new ParcelFormatException(
                        "Cannot parcel an ChartPoint with non-parcelable data");
            }
        } else {
            parcel.writeInt(0);
        }
    }

    public static final Creator<ChartPoint> CREATOR = new Creator<ChartPoint>() {
        @Override
        public ChartPoint createFromParcel(Parcel source) {
            return new ChartPoint(source);
        }

        @Override
        public ChartPoint[] newArray(int size) {
            return new ChartPoint[size];
        }
    };

    protected ChartPoint(Parcel in) {
        this.x = in.readFloat();
        this.setY(in.readFloat());
        // The ChartPoint class loader is handed to readParcelable so that it can locate the
        // payload's class.
        if (in.readInt() == 1) {
            this.setData(in.readParcelable(ChartPoint.class.getClassLoader()));
        }
    }
}
