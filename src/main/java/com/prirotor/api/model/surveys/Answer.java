package com.prirotor.api.model.surveys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer choice of a question or table row.
 */
public class Answer implements Parcelable {
    public String text;

    public Answer() {}

    public Answer(Parcel p) {
        text = p.readString();
    }

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel parcel) {
            return new Answer(parcel);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(text);
    }
}
