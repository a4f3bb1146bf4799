package com.galvano.browser.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The browser's main screen; the rest of the app reaches its controller through getInstance().
 */
public class BrowserActivity extends Activity {
    private static BrowserActivity instance;
    private final Controller controller = new Controller();

    /**
     * @return the running browser screen, or null when there is none
     */
    public static BrowserActivity getInstance() {
        return instance;
    }

    public Controller getController() {
        return controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public class Controller {
        public void hideSoftInput(View view) {
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
