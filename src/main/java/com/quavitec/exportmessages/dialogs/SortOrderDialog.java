/*
 * Shows a choice of sort method and sort direction as two sets of radio buttons under a
 * caller-supplied title, preset from the SortOrder passed in. onCreate sets labels from string
 * arrays, collects the buttons into two arrays, checks the buttons matching the initial order and
 * colours them. Each radio click reruns the colouring, so checked options get dark text and the
 * rest grey. The arrays are filled only in onCreate, which setRadioButtonColors and onClick rely
 * on having run.
 */
package com.quavitec.exportmessages.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavitec.exportmessages.R;
import com.quavitec.exportmessages.model.SortOrder;

public class SortOrderDialog extends GenericSweetDialog implements View.OnClickListener {

    private SortOrder initialSortOrder;
    private String dlgTitle;
    /**
     * Kept for the resource lookups of the label arrays in onCreate.
     */
    private Context context;

    /**
     * The order matters: method buttons follow indices 0 to 3 of the method label array, and
     * direction buttons indices 0 and 1 of the direction array.
     */
    private RadioButton[] methodsArray;
    private RadioButton[] directionsArray;

    public SortOrderDialog(Context context, SortOrder initialSortOrder, String dlgTitle) {
        super(context);
        this.context = context;
        this.initialSortOrder = initialSortOrder;
        this.dlgTitle = dlgTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sort_order_dialog);

        // find views
        TextView titleTextView = findViewById(R.id.sort_order_dialog_title);
        titleTextView.setText(dlgTitle);

        RadioButton rbDisplayName = findViewById(R.id.radioButton_displayName);
        RadioButton rbContactsFirst = findViewById(R.id.radioButton_contactsFirst);
        RadioButton rbLastMessageTime = findViewById(R.id.radioButton_lastMessageTime);
        RadioButton rbMessageCount = findViewById(R.id.radioButton_messageCount);
        RadioButton rbAscending = findViewById(R.id.radioButton_ascending);
        RadioButton rbDescending = findViewById(R.id.radioButton_descending);

        // replace labels with ones from resources
        String[] sortMethodLabels = context.getResources().getStringArray(R.array.sort_order_method);
        String[] sortDirectionLabels = context.getResources().getStringArray(R.array.sort_order_direction);
        // Labels are read by position, so the method array needs at least 4 items and the
        // direction array at least 2, or indexing throws. Their order must match the buttons.
        rbDisplayName.setText(sortMethodLabels[0]);
        rbContactsFirst.setText(sortMethodLabels[1]);
        rbLastMessageTime.setText(sortMethodLabels[2]);
        rbMessageCount.setText(sortMethodLabels[3]);
        rbAscending.setText(sortDirectionLabels[0]);
        rbDescending.setText(sortDirectionLabels[1]);

        // put radio buttons into arrays
        methodsArray = new RadioButton[]{rbDisplayName, rbContactsFirst, rbLastMessageTime, rbMessageCount};
        directionsArray = new RadioButton[]{rbAscending, rbDescending};

        // listen for on click
        rbDisplayName.setOnClickListener(this);
        rbContactsFirst.setOnClickListener(this);
        rbLastMessageTime.setOnClickListener(this);
        rbMessageCount.setOnClickListener(this);
        rbAscending.setOnClickListener(this);
        rbDescending.setOnClickListener(this);

        // set default value
        switch (initialSortOrder.getSortMethod()) {
            case DISPLAY_NAME:
                rbDisplayName.setChecked(true);
                break;
            case CONTACTS_FIRST:
                rbContactsFirst.setChecked(true);
                break;
            case LAST_MESSAGE_TIME:
                rbLastMessageTime.setChecked(true);
                break;
            case MESSAGE_COUNT:
                rbMessageCount.setChecked(true);
                break;
        }

        switch (initialSortOrder.getSortDirection()) {
            case ASCENDING:
                rbAscending.setChecked(true);
                break;
            case DESCENDING:
                rbDescending.setChecked(true);
                break;
        }

        setRadioButtonColors();
    }

    @Override
    public void onClick(View v) {
        // Only radio buttons register this listener; the check just ignores any other view.
        if (!(v instanceof RadioButton)) {
            return;
        }

        // update text colors
        setRadioButtonColors();
    }

    private void setRadioButtonColors() {
        // radio buttons - SORT METHOD
        for (RadioButton rb : methodsArray) {
            // Checked buttons get #202020 text and unchecked ones #808080, parsed again on every
            // call.
            rb.setTextColor(rb.isChecked() ? Color.parseColor("#202020") : Color.parseColor("#808080"));
        }
        // radio buttons - SORT DIRECTION
        for (RadioButton rb : directionsArray) {
            rb.setTextColor(rb.isChecked() ? Color.parseColor("#202020") : Color.parseColor("#808080"));
        }
    }
}
