package utils;

import android.app.Activity;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each category name in the given row layout.
 */
public class Adapter_Categories extends Adapter_Spinner {

    public Adapter_Categories(Activity mAct, int layout, ArrayList<String> mList, Resources res) {
        super(mAct, layout, mList, res);
    }
}
