package utils;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each string, such as a font file name, in the given row layout.
 */
public class Adapter_Spinner extends ArrayAdapter<String> {

    public Adapter_Spinner(Activity mAct, int layout, ArrayList<String> mList, Resources res) {
        super(mAct, layout, mList);
    }
}
