/*
 * Holds the seven child views of one listitem_pme row. They are looked up once by id from the row
 * passed in, so binding code writes to these fields instead of searching the row again. Any id
 * missing from the row leaves its field null.
 */
package nl.nl112.android.views.p2000.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.nl112.android.R;

/**
 * The views of one listitem_pme row.
 */
public class P2000ItemViewHolder {
    public final TextView row_message;
    public final TextView row_address;
    public final TextView row_distance;
    public final TextView row_time;
    public final TextView row_prio;
    public final View left_div;
    public final ImageView icon_hdi;

    public P2000ItemViewHolder(final View row) {
        row_message = row.findViewById(R.id.row_message);
        row_address = row.findViewById(R.id.row_address);
        row_distance = row.findViewById(R.id.row_distance);
        row_time = row.findViewById(R.id.row_time);
        row_prio = row.findViewById(R.id.row_prio);
        left_div = row.findViewById(R.id.left_div);
        icon_hdi = row.findViewById(R.id.icon_hdi);
    }
}
