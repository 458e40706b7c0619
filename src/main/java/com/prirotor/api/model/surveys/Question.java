/*
 * Survey question that can be passed between Android components as a Parcelable, holding its
 * answers, nested child questions and, for table questions, rows and columns. writeToParcel and
 * the Parcel constructor must keep the same field order, because the parcel is read back strictly
 * in sequence.
 */
package com.prirotor.api.model.surveys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Question implements Parcelable {
    public String id;
    public String text;
    public int order;
    public String type;
    /**
     * Lists start empty so that readTypedList in the Parcel constructor has a non-null target;
     * field initializers run before the constructor body.
     */
    public List<Answer> answers = new ArrayList<Answer>();
    public List<Question> child_questions = new ArrayList<Question>();
    // used by table questions
    public List<TableRow> table_rows = new ArrayList<TableRow>();
    public List<TableColumn> table_columns = new ArrayList<TableColumn>();

    public Question() {}

    public Question(Parcel p) {
        id = p.readString();
        text = p.readString();
        order = p.readInt();
        type = p.readString();
        p.readTypedList(answers, Answer.CREATOR);
        // Uses this class's own CREATOR, so nested child questions are rebuilt recursively.
        p.readTypedList(child_questions, CREATOR);
        p.readTypedList(table_rows, TableRow.CREATOR);
        p.readTypedList(table_columns, TableColumn.CREATOR);
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel parcel) {
            return new Question(parcel);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(text);
        parcel.writeInt(order);
        parcel.writeString(type);
        parcel.writeTypedList(answers);
        parcel.writeTypedList(child_questions);
        parcel.writeTypedList(table_rows);
        parcel.writeTypedList(table_columns);
    }

    /**
     * Collects the text of each answer in list order; a question with no answers gives an empty
     * list.
     */
    public List<String> answerValues() {
        List<String> items = new ArrayList<String>();
        for (Answer a: answers) {
            items.add(a.text);
        }
        return items;
    }
}
