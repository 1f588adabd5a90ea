/*
 * Holds one menu cell: image and title, plus a click listener. By default the listener starts an
 * activity from fromActivity, using the stored intent or, if none, a new one built from
 * toActivity.
 */
package com.mivaro.mobile.storage.addfunction.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class MenuItem
{
 
    int imageID, id;
    
    Class<?> toActivity;
    
    Activity fromActivity;
    
    Intent intent;
    
    String title;
    
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The intent is built on the first click and kept, so later clicks reuse the same
            // Intent object.
            if (intent == null) {
                intent = new Intent(fromActivity, toActivity);
                fromActivity.startActivity(intent);
            } else {
                fromActivity.startActivity(intent);
            }
        }
    };
    
}
