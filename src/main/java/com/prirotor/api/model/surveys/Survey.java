/*
 * Plain survey record with its dates as strings and its questions, which default to an empty list.
 */
package com.prirotor.api.model.surveys;

import java.util.ArrayList;
import java.util.List;

public class Survey {
    public int attached_to_thirdparty;
    public int id;
    public int recurrent;
    public String start_date;
    public String end_date;
    public String title;
    public List<Question> questions = new ArrayList<Question>();
}
