/* Stand-in (stubs/): small working replacement of the form EditText validator library; a rule with its error message. */
package com.andreabaccega.formedittextvalidator;

import android.text.TextUtils;
import android.widget.EditText;

public abstract class Validator {
    protected String errorMessage;

    public Validator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public abstract boolean isValid(EditText et);

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean hasErrorMessage() {
        return !TextUtils.isEmpty(errorMessage);
    }
}
