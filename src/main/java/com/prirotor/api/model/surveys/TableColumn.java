/*
 * Parcelable column of a table question whose header is itself a Question; the Parcel constructor
 * reads id, order and question in the same order that writeToParcel writes them.
 */
package com.prirotor.api.model.surveys;

import android.os.Parcel;
import android.os.Parcelable;

public class TableColumn implements Parcelable {
    public int id;
    public int order;
    public Question question;

    /**
     * Supplies a blank Question, so question is non-null on a freshly built column.
     */
    public TableColumn() {
        question = new Question();
    }

    public TableColumn(Parcel p) {
        id = p.readInt();
        order = p.readInt();
        // Passes Question's class loader so the nested Parcelable can be found and rebuilt through
        // its CREATOR.
        question = p.readParcelable(Question.class.getClassLoader());
    }

    public static final Parcelable.Creator<TableColumn> CREATOR = new Parcelable.Creator<TableColumn>() {
        @Override
        public TableColumn createFromParcel(Parcel parcel) {
            return new TableColumn(parcel);
        }

        @Override
        public TableColumn[] newArray(int size) {
            return new TableColumn[size];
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
        parcel.writeParcelable(question, i);
    }
}
