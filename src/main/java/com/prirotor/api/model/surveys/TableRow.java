/*
 * Parcelable row of a table question with its id, order and the answers offered in that row. The
 * Parcel constructor reads id, order and answers in the same sequence that writeToParcel writes
 * them, so the two must change together.
 */
package com.prirotor.api.model.surveys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TableRow implements Parcelable {
    public int id;
    public int order;
    /**
     * Starts empty so that readTypedList in the Parcel constructor has a list to fill.
     */
    public List<Answer> answers = new ArrayList<Answer>();

    public TableRow() {}

    public TableRow(Parcel p) {
        id = p.readInt();
        order = p.readInt();
        p.readTypedList(answers, Answer.CREATOR);
    }

    public static final Parcelable.Creator<TableRow> CREATOR = new Parcelable.Creator<TableRow>() {
        @Override
        public TableRow createFromParcel(Parcel parcel) {
            return new TableRow(parcel);
        }

        @Override
        public TableRow[] newArray(int size) {
            return new TableRow[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(order);
        parcel.writeTypedList(answers);
    }
}
