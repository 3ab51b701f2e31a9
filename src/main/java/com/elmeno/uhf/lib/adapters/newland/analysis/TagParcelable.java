/*
 * Wraps Tag so its string fields can cross Android parcels. Built from an existing Tag or read
 * back from a Parcel, it writes the same ten strings in the same order. invTimes is neither copied
 * nor parceled, so every instance keeps Tag's initial value of 1.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import android.os.Parcel;
import android.os.Parcelable;

public class TagParcelable extends Tag implements Parcelable {
    public static final Creator<TagParcelable> CREATOR = new Creator<TagParcelable>() {
        @Override
        public TagParcelable createFromParcel(Parcel in) {
            return new TagParcelable(in);
        }

        @Override
        public TagParcelable[] newArray(int size) {
            return new TagParcelable[size];
        }
    };

    /**
     * Constructor to use when re-constructing object read from parcelable
     *
     * @param in to get all values back from Parcelable
     */
    public TagParcelable(Parcel in) {
        // The read order must match writeToParcel exactly, starting with swr. Reordering either
        // side would put values into the wrong fields.
        swr = in.readString();
        EPC = in.readString();
        TID = in.readString();
        RSSI = in.readString();
        antNum = in.readString();
        freq = in.readString();
        timeStamp = in.readString();
        phaseValueStart = in.readString();
        phaseValueEnd = in.readString();
        embedData = in.readString();
    }

    /**
     * Copies the ten string fields from the given Tag. Its invTimes count is not carried over.
     */
    public TagParcelable(Tag invData) {
        super();
        swr = invData.swr;
        EPC = invData.EPC;
        TID = invData.TID;
        RSSI = invData.RSSI;
        antNum = invData.antNum;
        freq = invData.freq;
        timeStamp = invData.timeStamp;
        phaseValueStart = invData.phaseValueStart;
        phaseValueEnd = invData.phaseValueEnd;
        embedData = invData.embedData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write values in the parcel
        dest.writeString(swr);
        // EPC and TID follow swr; these two fields alone decide Tag equality and hash code.
        dest.writeString(EPC);
        dest.writeString(TID);
        dest.writeString(RSSI);
        dest.writeString(antNum);
        dest.writeString(freq);
        dest.writeString(timeStamp);
        dest.writeString(phaseValueStart);
        dest.writeString(phaseValueEnd);
        dest.writeString(embedData);
    }
}
