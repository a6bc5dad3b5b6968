/*
 * Sends the user on as soon as it is created, to the main screen if the current user is logged in
 * or else to the welcome screen, and then finishes itself.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;

public class SchemaRMTDataCallbackActivity extends AbstractBaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        startActivity(new Intent(this, getCurrentUser().isLoggedIn ? MainActivity.class : WelcomeActivity.class));
        finish();
    }
}
