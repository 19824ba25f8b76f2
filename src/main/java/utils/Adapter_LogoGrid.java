/*
 * Feeds a grid of logos: cell views are reused when handed back, and each getView call starts a
 * Volley download of the SVG at that item's path. The response text is parsed, resized and put on
 * the cell's SVGImageView when it arrives, so cells fill in as downloads finish. All adapters
 * share one static request queue made on first use.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.tortevan.logomaker.R;

import java.util.ArrayList;

public class Adapter_LogoGrid extends BaseAdapter {
    Activity mAct;
    ArrayList<STRUCT_LogoGrid> mList;
    /**
     * Holds only the image view of the cell bound most recently; each download captures its own
     * target instead, so a later getView cannot redirect an earlier response.
     */
    SVGImageView iv_logo;
    private static RequestQueue queue;   // one queue, started once, for every cell's download
    private final LayoutInflater inflater;

    public Adapter_LogoGrid(Activity mAct, ArrayList<STRUCT_LogoGrid> mList) {
        this.mAct = mAct;
        this.mList = mList;
        inflater = (LayoutInflater) mAct
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every position reports the same id, -1, so ids cannot tell items apart.
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.row_item_grid, null);
        }
        iv_logo = (SVGImageView) view.findViewById(R.id.logo_GridItem);
        fetchImages_Async(iv_logo, mList.get(position).path);
        return view;
    }

    private void fetchImages_Async(final SVGImageView target, String Path) {

        StringRequest stringRequest = new StringRequest(Path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            SVG svg;
                            // Any parse failure lands in the catch below and leaves the cell
                            // showing whatever it showed before.
                            svg = SVG.getFromString(response);
                            Log.i("SVG_HEIGHT",
                                    svg.getDocumentHeight() + "");
                            Log.i("SVG_WIDTH", svg.getDocumentWidth() + "");
                            // The document is forced to 3000 by 3000 before display; the logs show
                            // its size before and after.
                            svg.setDocumentHeight(3000);
                            svg.setDocumentWidth(3000);
                            Log.i("SVG_HEIGHT",
                                    svg.getDocumentHeight() + "");
                            Log.i("SVG_WIDTH", svg.getDocumentWidth() + "");
                            target.setSVG(svg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("hhhh", "Fehler " + error);
            }
        });


        if (queue == null) {
            // Built from the application context so the shared static queue does not hold on to
            // this activity.
            queue = Volley.newRequestQueue(mAct.getApplicationContext());
        }
        // The cell's earlier request is cancelled, so a reused cell shows only its new logo.
        queue.cancelAll(target);
        // Tagging with the view pairs with cancelAll above: the next getView for this recycled
        // cell cancels this request.
        stringRequest.setTag(target);
        stringRequest.setShouldCache(true);
        queue.add(stringRequest);
    }
}
