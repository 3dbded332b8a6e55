/*
 * Maps each HoloFont to a platform sans-serif family and style and sets it on the view: bold uses
 * the regular family, while italic and light use the light family.
 */
package com.draritra.hdrouter.styles;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Aplica las tipografías de la aplicación con las familias de la plataforma.
 */
public class FontLoader {

    public enum HoloFont {
        ROBOTO_LIGHT, ROBOTO_BOLD, ROBOTO_ITALIC
    }

    public static void loadFont(TextView view, HoloFont font) {
        switch (font) {
        case ROBOTO_BOLD:
            view.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            break;
        case ROBOTO_ITALIC:
            view.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));
            break;
        // ROBOTO_LIGHT lands here; a null font throws before any case is reached.
        default:
            view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            break;
        }
    }
}
