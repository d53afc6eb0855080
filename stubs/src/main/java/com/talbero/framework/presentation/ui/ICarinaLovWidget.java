/* Stand-in for the platform's com.talbero.framework.presentation.ui.ICarinaLovWidget, which is not in this tree. */
package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.lovs.key.LovKey;

/** A widget whose value is picked from a list of values. */
public interface ICarinaLovWidget extends ICarinaWidget {

    LovKey getLovKey();

    void setLovKey(LovKey inLovKey);
}
