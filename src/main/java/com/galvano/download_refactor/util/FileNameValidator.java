package com.galvano.download_refactor.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.extreme.privacy.fast.xpdownloader.R;

public class FileNameValidator {
    /**
     * An empty name, or one holding \ / : * ? " < > |, shows its error and colours the divider.
     *
     * @return true when the name can be used
     */
    public static boolean validate(Context context, EditText edit, TextView errorView, View divider) {
        String name = edit.getText().toString().trim();
        int error;
        if (name.isEmpty()) {
            error = R.string.quicksite_add_title_empty;
        } else if (name.matches(".*[\\\\/:*?\"<>|].*")) {
            error = R.string.file_name_invalid;
        } else {
            return true;
        }
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color_error));
        return false;
    }
}
