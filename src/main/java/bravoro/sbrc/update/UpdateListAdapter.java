package bravoro.sbrc.update;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bravoro.sbrc.services.R;

import java.util.ArrayList;

/**
 * An adapter for a list of updates and descriptions to be installed.
 */
public final class UpdateListAdapter extends BaseAdapter {

    private final ArrayList items;
    private final Context context;
    private final LayoutInflater inflater;

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
        return getUpdateInfo(position);
    }

    public UpdateListAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
        return items.size();
    }

    /**
     * @param pos Position in the list.
     * @return The {@link UpdateInfo} corresponding to the given position.
     */
    public final UpdateInfo getUpdateInfo(int pos) {
        return (UpdateInfo) items.get(pos);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.update_item, parent, false);
        }
        final UpdateInfo info = getUpdateInfo(position);
        final TextView name = (TextView) convertView.findViewById(R.id.update_title);
        final TextView description = (TextView) convertView.findViewById(R.id.update_info);
        name.setText(info.appName + ": v" + info.version);
        description.setText(info.description);
        return convertView;
    }
}
