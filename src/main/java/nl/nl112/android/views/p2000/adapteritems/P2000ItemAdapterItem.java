/*
 * Binds one pager message to a list row. It picks the message text according to the raw-only
 * preference and fills in address, distance, relative age and priority. It chooses a side bar
 * colour and an icon from the service code, and shows unread rows in bold, fully opaque white and
 * read rows in normal, translucent white. The location is fixed at construction, so distance is
 * measured from wherever the caller was when the item was built. The static convert pulls the
 * messages back out of a mixed adapter list.
 */
package nl.nl112.android.views.p2000.adapteritems;

import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.text.format.Time;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.nl112.android.Application112nl;
import nl.nl112.android.R;
import nl.nl112.android.data.PreferencesHelper;
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModel;
import nl.nl112.android.services_kt.repositories.p2000.models.PagerMessageViewModelKt;
import nl.nl112.android.util.AppSettings;
import nl.nl112.android.views.adapters.IAdapterItem;
import nl.nl112.android.views.p2000.viewholders.P2000ItemViewHolder;

public class P2000ItemAdapterItem implements IAdapterItem<PagerMessageViewModel, P2000ItemViewHolder> {

    private final PagerMessageViewModel pagerMessage;
    private final Location currentLocation;

    /**
     * Keeps, in list order, only entries of this class whose data is non-null; other item types
     * are skipped, and an empty input gives an empty list.
     */
    public static List<PagerMessageViewModel> convert(final List<IAdapterItem> p2000ItemAdapterItems) {

        List<PagerMessageViewModel> pagerMessages = new ArrayList<>();
        for(IAdapterItem item : p2000ItemAdapterItems) {
            if (item.getItemData() != null && item instanceof P2000ItemAdapterItem) {
                pagerMessages.add(((P2000ItemAdapterItem)item).getItemData());
            }
        }

        return pagerMessages;

    }

    public P2000ItemAdapterItem(final PagerMessageViewModel pagerMessage, final Location
            currentLocation) {
        this.pagerMessage = pagerMessage;
        this.currentLocation = currentLocation;
    }

    @Override
    public PagerMessageViewModel getItemData() {
        return this.pagerMessage;
    }


    @Override
    public void bindViewHolder(final P2000ItemViewHolder holder, final boolean isUpdate) {

        // The raw-only preference shows the unprocessed message; otherwise the stripped text is
        // used unless it is null or blank, in which case the service and priority text takes its
        // place.
        if (PreferencesHelper.getRAWOnly(Application112nl.getContext()))
        {
            holder.row_message.setText(pagerMessage.getMessage());
        }
        else
        {
            if (pagerMessage.getStrippedMessage() != null && pagerMessage.getStrippedMessage().trim().length() > 0)
            {
                holder.row_message.setText(pagerMessage.getStrippedMessage());
            }
            else
            {
                holder.row_message.setText(PagerMessageViewModelKt.getDienstAndPrio(pagerMessage));
            }
        }

        holder.row_address.setText(PagerMessageViewModelKt.getAddress(pagerMessage, false));
        holder.row_distance.setText(getDistance(pagerMessage, currentLocation));
        holder.row_time.setText(getFormattedDate(pagerMessage));
        holder.row_prio.setText(PagerMessageViewModelKt.getPrio(pagerMessage));
        holder.left_div.setBackgroundColor(getDivColor(pagerMessage));

        // Read / unread colors
        setTextViewIsRead(holder.row_message, pagerMessage.isRead());
        setTextViewIsRead(holder.row_address, pagerMessage.isRead());
        setTextViewIsRead(holder.row_distance, pagerMessage.isRead());
        setTextViewIsRead(holder.row_time, pagerMessage.isRead());
        setTextViewIsRead(holder.row_prio, pagerMessage.isRead());

        // Icons
        holder.icon_hdi.setImageResource(getHulpdienstIcon(pagerMessage));

    }

    /**
     * Read rows get normal weight and colour 0xAFFFFFFF (white at alpha 175 of 255), unread rows
     * get bold and opaque white, so the row fades once read.
     */
    private void setTextViewIsRead(TextView textView, boolean isRead)
    {
        if (isRead)
        {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextColor(Color.parseColor("#AFFFFFFF"));
        }
        else
        {
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
    }

    /**
     * Returns an empty string when the location or either coordinate is missing, or when the
     * computed distance is zero or negative.
     */
    private String getDistance(PagerMessageViewModel pm, Location currentLocation)
    {
        String distance = "";

        if (currentLocation != null && pm.getLatitude() != null && pm.getLongitude() != null)
        {
            float meters = PagerMessageViewModelKt.getDistance(pm, currentLocation);

            // Distances of 500 km or more are not shown
            if (meters > 0 && meters < 1000)
            {
                // Rounds down to whole hundreds of metres, e.g. 749 m gives 7.49, truncated to 7,
                // giving "700 mtr"; anything under 100 m gives "0 mtr".
                distance = (long) (meters / 100) * 100 + " mtr";
            }
            else if (meters >= 500000)
            {
                // This test must come before the km branch, otherwise 600000 m would show as "600
                // km".
                distance = "";
            }
            else if (meters >= 1000)
            {
                // Truncates to whole kilometres, e.g. 12345 m gives "12 km".
                distance = (long) (meters / 1000) + " km";
            }
        }

        return distance;
    }

    private String getFormattedDate(PagerMessageViewModel pm)
    {
        String time = "";
        // The stored timestamp is in epoch seconds, so it is scaled to milliseconds to match
        // toMillis.
        long milliseconds = pm.getTimeStampEpochSeconds() * 1000;
        Time now = new Time();
        now.setToNow();

        // Whole minutes, truncated; e.g. 90 minutes falls in the hour branch as 90/60 = 1, "1
        // uur", and 3000 minutes gives 3000/1440 = 2, "2 dagen". A timestamp in the future gives
        // negative minutes, which land in the "min." branch.
        long minutes = (now.toMillis(true) - milliseconds) / 1000 / 60;

        if (minutes == 0) { time = "< 1 min."; }
        else if (minutes == 1) { time = minutes + " min."; }
        else if (minutes < 60) { time = minutes + " min."; }
        else if (minutes <= 60 * 24) { time = (minutes / 60) + " uur"; }
        else if (minutes <= 60 * 24 * 2) { time = (minutes / (60 * 24)) + " dag"; }
        else if (minutes <= 60 * 24 * 7) { time = (minutes / (60 * 24)) + " dagen"; }
        else if (minutes <= 60 * 24 * 7 * 2) { time = (minutes / (60 * 24 * 7)) + " week"; }
        else { time = minutes / (60 * 24 * 7) + " weken."; }

        return time;
    }

    /**
     * A LifeLiner message takes precedence over the service code; the service code is matched in
     * both long and single-letter form, and anything else gets the generic icon.
     */
    private int getHulpdienstIcon(PagerMessageViewModel pm)
    {
        int iconResourceId = R.drawable.ic_oth_light;

        if (PagerMessageViewModelKt.isLifeLiner(pagerMessage))
        {
            iconResourceId = R.drawable.ic_lli_light;
        }
        else
        {
            String dienst = pm.getDienst();

            if (dienst.equals("BRA") || dienst.equals("B"))
            {
                iconResourceId = R.drawable.ic_bra_light;
            }
            else if (dienst.equals("AMB") || dienst.equals("A"))
            {
                iconResourceId = R.drawable.ic_amb_light;
            }
            else if (dienst.equals("POL") || dienst.equals("P"))
            {
                iconResourceId = R.drawable.ic_pol_light;
            }
            else
            {
                iconResourceId = R.drawable.ic_oth_light;
            }
        }

        return iconResourceId;
    }


    /**
     * Uses the same LifeLiner-first, long-or-short service code mapping as the icon, with colours
     * taken from AppSettings; every branch overwrites the starting value.
     */
    private int getDivColor(PagerMessageViewModel pm)
    {
        int divColor = 0xFF808000;

        if (PagerMessageViewModelKt.isLifeLiner(pm))
        {
            divColor = AppSettings.COLOR_LLI;
        }
        else
        {
            String dienst = pm.getDienst();

            if (dienst.equals("BRA") || dienst.equals("B"))
            {
                divColor = AppSettings.COLOR_BRA;
            }
            else if (dienst.equals("AMB") || dienst.equals("A"))
            {
                divColor = AppSettings.COLOR_AMB;
            }
            else if (dienst.equals("POL") || dienst.equals("P"))
            {
                divColor = AppSettings.COLOR_POL;
            }
            else
            {
                divColor = AppSettings.COLOR_OTHER;
            }
        }

        return divColor;
    }

    @Override
    public int getLayout() {
        return R.layout.listitem_pme;
    }

}
