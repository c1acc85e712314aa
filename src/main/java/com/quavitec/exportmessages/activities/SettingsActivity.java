/*
 * Shows a list of settings whose names and descriptions come from two string-array resources,
 * matched by position. Only the first row, the default thread sort order, responds to clicks: it
 * opens the sort order chooser, saves the chosen order to Prefs, and refreshes the list so that
 * row's description shows the new order's label.
 */
package com.quavitec.exportmessages.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitec.exportmessages.Prefs;
import com.quavitec.exportmessages.R;
import com.quavitec.exportmessages.common.MessageThreadUtils;
import com.quavitec.exportmessages.model.SortOrder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Row position of the sort order setting in the settings array; both the click handler and
     * getView branch on it.
     */
    private final int THREAD_SORT_ORDER = 0;

    private List<String> settings;
    private List<String> descriptions;

    private SettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_settings);

        ListView settingsListView = findViewById(R.id.settingsListView);

        settings = Arrays.asList(getResources().getStringArray(R.array.setting_item_names));
        // The descriptions array needs at least as many entries as the names array, because
        // getView reads both at the same position.
        descriptions = Arrays.asList(getResources().getStringArray(R.array.setting_item_descriptions));

        adapter = new SettingsAdapter();
        settingsListView.setAdapter(adapter);
        settingsListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Only the settings list is registered with this listener, so the outer switch has one
        // real case; clicking any row other than the sort order row does nothing.
        switch (adapterView.getId()) {
            case R.id.settingsListView:
                switch (position) {
                    case THREAD_SORT_ORDER:
                        final SettingsActivity activity = this;
                        MessageThreadUtils.showSortOrderChooserDialog(this, Prefs.getDefaultSortOrder(this), getString(R.string.default_sort_order_dialog_title),
                                new Callable<Void>() {
                                    @Override
                                    public Void call() throws Exception {
                                        // Call takes no argument, so the chosen order is read back
                                        // from MessageThreadUtils, which must already hold it when
                                        // this callable runs; it is then saved and the list
                                        // redrawn.
                                        SortOrder newDefaultSortOrder = MessageThreadUtils.getLastChosenSortOrder();
                                        Prefs.setDefaultSortOrder(activity, newDefaultSortOrder);
                                        adapter.notifyDataSetChanged();
                                        return null;
                                    }
                                });
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
    private class SettingsAdapter extends ArrayAdapter<String> {
        public SettingsAdapter() {
            super(SettingsActivity.this, R.layout.layout_listitem_setting, settings);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View itemView = view;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.layout_listitem_setting, parent, false);
            }

            String settingName = settings.get(position);
            String settingDesc = descriptions.get(position);
            switch (position) {
                case THREAD_SORT_ORDER:
                    // The sort order row ignores its resource description and shows the label of
                    // the order saved in Prefs, so the label changes after notifyDataSetChanged.
                    settingDesc = Prefs.getDefaultSortOrder(SettingsActivity.this).getDisplayLabel(SettingsActivity.this);
                    break;
                default:
                    break;
            }

            TextView settingNameTextView = itemView.findViewById(R.id.item_detail_name);
            settingNameTextView.setText(settingName);

            TextView settingDescTextView = itemView.findViewById(R.id.item_detail_description);
            settingDescTextView.setText(settingDesc);

            CheckBox checkbox = itemView.findViewById(R.id.item_detail_checkBox);
            // Every row hides the checkbox, since no row here uses it.
            checkbox.setVisibility(View.GONE);

            return itemView;
        }
    }

}
