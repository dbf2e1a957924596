// Replacement for the QuadFlask colour picker, which no registry here serves (see README).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
