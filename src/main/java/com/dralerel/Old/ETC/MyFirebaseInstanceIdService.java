/*
 * Keeps the current Firebase token in the "mypref" preferences under "token": onTokenRefresh
 * writes it when Firebase rotates the token, and customTokenRefresh does the same through a
 * Context given by the caller.
 */
package com.dralerel.Old.ETC;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Stores the newest token under "token" in "mypref" (private mode), where other code
        // can read it.
        String recent_token = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", recent_token);
        // commit writes before returning, so a reader right after this sees the new token; its
        // boolean result is ignored.
        editor.commit();
    }
    public void customTokenRefresh(Context context){
        super.onTokenRefresh();
        String recent_token = FirebaseInstanceId.getInstance().getToken();
        // The preferences come from the passed Context, not from this service's own context.
        SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", recent_token);
        editor.commit();
    }
}
