// Stand-in for com.kyanogen.signatureview.SignatureView (not served by any registry): the drawing is done by the
// served com.github.gcacace:signature-pad.
package com.kyanogen.signatureview;

import android.content.Context;
import android.util.AttributeSet;

import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignatureView extends SignaturePad {
    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearCanvas() {
        clear();
    }
}
