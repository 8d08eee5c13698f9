/*
 * Callback that receives a poll's option list with its question title and rating.
 */
package com.dralerel.Old.Interfaces;

import com.dralerel.Old.Models.PollOptionModel;

import java.util.ArrayList;

public interface PollRequestCallBack {
    public void callBack(ArrayList<PollOptionModel> pollOptionModels, String questionTitle, int questionRating);
}
