/*
 * Shows the message threads held in the shared Data singleton as a list, and lets the user select
 * threads for export, sort, refresh, export, or open one thread in MessagesActivity. onCreate
 * stores the owner contact in Data, binds an adapter to Data's thread list and starts
 * LoadMessageThreadsTask, whose callback refills the adapter and refreshes the menu. Selection
 * state lives in the MessageThread objects themselves. After any selection change, updateList
 * redraws the rows and invalidates the options menu so that onPrepareOptionsMenu recomputes which
 * items are enabled.
 */
package com.quavitec.exportmessages.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitec.exportmessages.Data;
import com.quavitec.exportmessages.Prefs;
import com.quavitec.exportmessages.R;
import com.quavitec.exportmessages.common.Contacts;
import com.quavitec.exportmessages.common.ExportHelper;
import com.quavitec.exportmessages.common.LoadMessageThreadsTask;
import com.quavitec.exportmessages.common.MessageThreadUtils;
import com.quavitec.exportmessages.common.SDCard;
import com.quavitec.exportmessages.dialogs.InformationalDialog;
import com.quavitec.exportmessages.model.MessageThread;
import com.quavitec.exportmessages.model.SortOrder;
import com.quavitec.sweetlib.SweetAlertDialog;

import java.io.IOException;
import java.util.concurrent.Callable;

public class ThreadsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private MessageThreadsAdapter listAdapter;
	/**
	 * The current sort order, seeded from the Prefs default in onCreate and replaced when the user
	 * picks a new one; it is handed both to the load task and to the sort chooser.
	 */
	private SortOrder sortOrder;

	/**
	 * Lets onActivityResult recognise a return from MessagesActivity.
	 */
	private final int MESSAGES_REQUEST_CODE = 101;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_threads);

		try
		{
			ListView threadsListView = findViewById(R.id.threadsListView);

			// getOwnerContact returns null on any failure, so Data may end up holding a null owner
			// contact.
			Data.getInstance().setOwnerContact(Contacts.getOwnerContact(ThreadsActivity.this));

			listAdapter = new MessageThreadsAdapter();
			threadsListView.setAdapter(listAdapter);

			// The sort order must be read before loading because LoadMessageThreadsTask receives
			// it.
			sortOrder = Prefs.getDefaultSortOrder(this);
			loadMessageThreads(false);

			threadsListView.setOnItemClickListener(this);

			// Display informational dialog
			if (Prefs.getInfoThreads(this))
			{
				// Shown only while Prefs.getInfoThreads is true; the callback given with the "do
				// not show again" label calls Prefs.dismissInfoThreads.
				InformationalDialog dlg = new InformationalDialog(this,
						getString(R.string.info_threads_title),
						getString(R.string.info_threads_content),
						new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								Prefs.dismissInfoThreads(ThreadsActivity.this);
								return null;
							}
						}, getString(R.string.info_do_not_show_this_again));
				dlg.show();
			}
		}
		catch (Exception ex)
		{
			// Any exception in setup lands here and skips the remaining steps; for example, a
			// failure before the adapter is built leaves listAdapter null.
			new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
					.setTitleText(getString(R.string.title_error))
					.setContentText(getString(R.string.exception_during_initialization))
					.show();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		try
		{
			SDCard.getInstance().cleanupAppFolder();
		}
		catch (IOException e)
		{
			// ignore
		}
	}

	private void loadMessageThreads(final boolean showMessageOnSuccess)
	{
		// The adapter was built over Data's thread list, so clearing it empties the visible list
		// before the reload.
		listAdapter.clear();

		final SweetAlertDialog progress = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		progress.getProgressHelper().setBarColor(getResources().getColor(R.color.loading_progress_bar));

		progress.setTitleText(getString(R.string.progress_loading_messages));
		// The dialog cannot be cancelled while the task runs, and the callback below reuses this
		// same dialog to show the outcome.
		progress.setCancelable(false);

		LoadMessageThreadsTask task = new LoadMessageThreadsTask(this, progress, sortOrder, new Callable<Void>() {
			@Override
			public Void call() throws Exception
			{
				// With no threads, the spinner turns into a warning that the user closes with OK.
				if (Data.getInstance().getMessageThreads().size() == 0)
				{
					progress.setTitleText(getString(R.string.title_no_messages))
							.setContentText(getString(R.string.description_no_messages))
							.setConfirmText(getString(R.string.label_ok))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							})
							.changeAlertType(SweetAlertDialog.WARNING_TYPE);
				}
				else
				{
					// Only a user refresh (true) reports success; the initial load from onCreate
					// just dismisses the spinner.
					if (showMessageOnSuccess)
					{
						progress.setTitleText(getString(R.string.title_success))
								.setContentText(getString(R.string.messages_refreshed))
								.setConfirmText(getString(R.string.label_ok))
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}
								})
								.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					}
					else
					{
						progress.dismiss();
					}
				}

				listAdapter.addAll(Data.getInstance().getMessageThreads());
				// Menu enablement depends on the loaded threads, for example whether sort has
				// anything to sort, so the menu is re-evaluated.
				invalidateOptionsMenu();
				return null;
			}});

		task.execute();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_threads, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Both flags start true and are cleared by a counter-example. With an empty list both stay
		// true, so export, select all, select none and sort are all disabled.
		boolean noneSelected = true;
		boolean allSelected = true;

		for (MessageThread messageThread : Data.getInstance().getMessageThreads())
		{
			int selected = messageThread.getAllMessagesForExportCount();
			int total = messageThread.getMessages().size();

			if (selected > 0)
				noneSelected = false;

			if (selected < total)
				allSelected = false;

			// Once both flags are false, no further thread can change them. For example, with
			// threads at 3/3 and then 0/5 selected, the loop stops after the second thread.
			if (!noneSelected && !allSelected)
				break;
		}

		MenuItem exportRootMenu = menu.findItem(R.id.action_export_rootMenu);
		exportRootMenu.setEnabled(!noneSelected);
		// Drawable alpha runs from 0 to 255; 0x60 dims the icon of a disabled item, while 0xFF
		// shows it fully opaque.
		exportRootMenu.getIcon().setAlpha(exportRootMenu.isEnabled() ? 0xFF : 0x60);

		MenuItem sortMenuItem = menu.findItem(R.id.action_sortBy);
		sortMenuItem.setEnabled(Data.getInstance().getMessageThreads().size() > 0);
		sortMenuItem.getIcon().setAlpha(sortMenuItem.isEnabled() ? 0xFF : 0x60);

		MenuItem selectAllMenuItem = menu.findItem(R.id.action_selectAll);
		// Select all stays enabled unless every thread is fully selected, and select none is
		// enabled once any message is selected.
		selectAllMenuItem.setEnabled(!allSelected);

		MenuItem selectNoneMenuItem = menu.findItem(R.id.action_selectNone);
		selectNoneMenuItem.setEnabled(!noneSelected);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only ids not matched below are passed to the superclass, which then decides the return
		// value.
		boolean handled = true;
		int id = item.getItemId();

		switch (id)
		{
			case R.id.action_selectAll:
				selectMessageThreads(true);
				break;
			case R.id.action_selectNone:
				selectMessageThreads(false);
				break;
			case R.id.action_export_zipFile:
				ExportHelper.exportAsArchiveFile(this, 102);
				break;
			case R.id.action_export_textFile:
				ExportHelper.exportAsTextFile(this, 102);
				break;
			case R.id.action_export_rawText:
				ExportHelper.exportAsRawText(this, 102);
				break;
			case R.id.action_copy:
				ExportHelper.exportToClipboard(this);
				break;
			case R.id.action_sortBy:
				// Once the user picks an order, the callable applies it through
				// onSortOrderChanged.
				MessageThreadUtils.showSortOrderChooserDialog(this, sortOrder,
						getString(R.string.current_sort_order_dialog_title),
						new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								onSortOrderChanged();
								return null;
							}
						});
				break;
			case R.id.action_refresh:
				// Passing true makes the load callback show a success dialog instead of silently
				// dismissing.
				loadMessageThreads(true);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}


	private void onSortOrderChanged()
	{
		// The adapter reads Data's list directly, so sorting that list and notifying the adapter
		// is enough to reorder the rows.
		sortOrder = MessageThreadUtils.getLastChosenSortOrder();
		MessageThreadUtils.sortMessageThreads(Data.getInstance().getMessageThreads(), sortOrder);
		listAdapter.notifyDataSetChanged();
	}


	private void selectMessageThreads(boolean selectAll)
	{
		for (MessageThread messageThread : Data.getInstance().getMessageThreads())
		{
			// Applies to every thread, so all messages end up either selected or unselected.
			messageThread.setAllMessagesForExport(selectAll);
		}

		updateList();
	}


	// ---------------------------------------------------------------------------------------------
	// Events
	// ---------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v)
	{
		if (v instanceof Button)
		{
			Button button = (Button) v;
			// The row's position was stored as an Integer tag in getView.
			int position = (Integer) button.getTag();

			MessageThread messageThread = Data.getInstance().getMessageThreads().get(position);
			int selectedMessages = messageThread.getAllMessagesForExportCount();
			// Acts as a toggle: any selection, partial or full, is cleared, and only an empty
			// selection selects everything. For example, 2 of 5 selected becomes 0 of 5.
			if (selectedMessages > 0)
				messageThread.setAllMessagesForExport(false);
			else
				messageThread.setAllMessagesForExport(true);

			updateList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The tapped index is recorded in Data before MessagesActivity starts.
		Data.getInstance().setActiveMessageThreadIdx(position);

		// Show details activity
		Intent intent = new Intent(ThreadsActivity.this, MessagesActivity.class);
		startActivityForResult(intent, MESSAGES_REQUEST_CODE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Coming back from Message activity?
		if (requestCode == MESSAGES_REQUEST_CODE)
		{
			// Redraws the row counts and menu state from the thread objects as they stand after
			// MessagesActivity returns.
			updateList();
		}
	}


	// ---------------------------------------------------------------------------------------------
	// Local functions
	// ---------------------------------------------------------------------------------------------
	private void updateList()
	{
		// The rows show per-thread counts and checkbox state, and the menu shows enablement; both
		// come from the same selection data, so both are refreshed.
		listAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}

	// ---------------------------------------------------------------------------------------------
	// List Adapter
	// ---------------------------------------------------------------------------------------------
	private class MessageThreadsAdapter extends ArrayAdapter<MessageThread>
	{
		public MessageThreadsAdapter()
		{
			// Backed by Data's thread list; getView also reads that list by position rather than
			// through getItem.
			super(ThreadsActivity.this, R.layout.layout_listitem_threads, Data.getInstance().getMessageThreads());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View itemView = convertView;
			// A recycled row view is reused; a new one is inflated only when there is nothing to
			// recycle.
			if (itemView == null)
			{
				itemView = getLayoutInflater().inflate(R.layout.layout_listitem_threads, parent, false);
			}

			MessageThread messageThread = Data.getInstance().getMessageThreads().get(position);

			// Image
			ImageView imageView = itemView.findViewById(R.id.item_contact_imageView);
			// Group threads get the group icon first. Otherwise a missing image URI gives the
			// plain user icon, the "NOT_A_CONTACT" marker gives the offline icon, and any other
			// value is loaded as a URI.
			if (messageThread.isGroupThread())
				imageView.setImageResource(R.drawable.ic_group);
			else if (messageThread.getImageUri() == null)
				imageView.setImageResource(R.drawable.ic_user);
			else if (messageThread.getImageUri().equals("NOT_A_CONTACT"))
				imageView.setImageResource(R.drawable.ic_user_offline);
			else
				imageView.setImageURI(Uri.parse(messageThread.getImageUri()));

			// Display Name
			int selectedMessages = messageThread.getAllMessagesForExportCount();
			int totalMessages = messageThread.getMessages().size();

			TextView displayNameView = itemView.findViewById(R.id.item_contact_textView);
			String contactInfoToDisplay = String.format(
					getResources().getString(R.string.contactNameWithSelectedCountAndMessageCount),
					messageThread.getDisplayName(),
					selectedMessages,
					totalMessages);
			displayNameView.setText(contactInfoToDisplay);

			// Checkbox
			Button checkboxButton = itemView.findViewById(R.id.item_contact_checkboxButton);
			// onClick reads this tag to find which thread to toggle.
			checkboxButton.setTag(position); // save the position to use later (in onClick)
			// With 4 messages in a thread, 0 selected shows an empty box, 2 shows a partial box
			// and 4 shows a full box.
			if (selectedMessages == 0)
				checkboxButton.setBackgroundResource(R.drawable.checkbox_empty_32);
			else if (selectedMessages < totalMessages)
				checkboxButton.setBackgroundResource(R.drawable.checkbox_partial_32);
			else
				checkboxButton.setBackgroundResource(R.drawable.checkbox_full_32);

			return itemView;
		}
	}
}
