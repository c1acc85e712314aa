/*
 * Collects, counts and sorts message threads, and lets the user pick a sort order. Threads come
 * from the shared Data singleton and are picked by whether they hold messages marked for export. A
 * sort order is chosen through SortOrderDialog: its OK handler reads two radio groups, stores the
 * result in the static lastChosenSortOrder and then runs the caller's callback, so the callback
 * can read the new choice through getLastChosenSortOrder. sortMethodThreads is not involved;
 * sortMessageThreads turns a SortOrder into one of four comparators and sorts the given list in
 * place with it.
 */
package com.quavitec.exportmessages.common;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.quavitec.exportmessages.Data;
import com.quavitec.exportmessages.R;
import com.quavitec.exportmessages.dialogs.SortOrderDialog;
import com.quavitec.exportmessages.model.Message;
import com.quavitec.exportmessages.model.MessageThread;
import com.quavitec.exportmessages.model.SortOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageThreadUtils {

    /**
     * Shared static state written only by the OK handler below; it stays null until the user has
     * confirmed the dialog once, and a cancelled dialog leaves it as it was.
     */
    private static SortOrder lastChosenSortOrder;

    /**
     * Returns a new list, in the order Data holds them, of the threads whose hasMessagesForExport
     * is true; the list is empty when none qualify.
     */
    public static List<MessageThread> getThreadsWithSelectedMessages() {
        List<MessageThread> selectedMessageThreads = new ArrayList<MessageThread>();
        for (MessageThread messageThread : Data.getInstance().getMessageThreads()) {
            if (messageThread.hasMessagesForExport()) {
                selectedMessageThreads.add(messageThread);
            }
        }
        return selectedMessageThreads;
    }


    /**
     * Counts threads, not messages: a thread with several qualifying MMS adds one, so the result
     * never exceeds the list size.
     */
    public static int getCountOfThreadsWithAtLeastOneMmsSelectedWithAttachedMedia(List<MessageThread> messageThreads) {
        int threadCount = 0;
        for (MessageThread messageThread : messageThreads) {
            if (messageThread.hasAtLeastOneMmsSelectedWithAttachedMedia()) {
                threadCount++;
            }
        }
        return threadCount;
    }


    /**
     * Sorts the caller's list in place. Each comparator gets the direction and handles it itself,
     * so the same Collections.sort call serves every method. Collections.sort is stable, so
     * threads that compare equal keep their earlier relative order.
     */
    public static void sortMessageThreads(List<MessageThread> messageThreads, SortOrder sortOrder) {
        Comparator<MessageThread> comparator = null;
        switch (sortOrder.getSortMethod()) {
            case DISPLAY_NAME: {
                comparator = getComparator_sortByDisplayName(sortOrder.getSortDirection());
                break;
            }
            case CONTACTS_FIRST: {
                comparator = getComparator_sortByContactsFirst(sortOrder.getSortDirection());
                break;
            }
            case LAST_MESSAGE_TIME: {
                comparator = getComparator_sortByLastMessageTime(sortOrder.getSortDirection());
                break;
            }
            case MESSAGE_COUNT: {
                comparator = getComparator_sortByMessageCount(sortOrder.getSortDirection());
                break;
            }
        }
        Collections.sort(messageThreads, comparator);
    }


    private static Comparator<MessageThread> getComparator_sortByDisplayName(final SortOrder.SortDirection sortDirection) {
        return new Comparator<MessageThread>() {
            @Override
            public int compare(MessageThread lhs, MessageThread rhs) {
                // Descending order swaps the two arguments instead of negating the result.
                // Comparing "Ann" with "Bob" gives a negative value when ascending and a positive
                // one when descending. String.compareTo is case-sensitive, so "bob" sorts after
                // "Zed".
                MessageThread left = sortDirection == SortOrder.SortDirection.ASCENDING ? lhs : rhs;
                MessageThread right = sortDirection == SortOrder.SortDirection.ASCENDING ? rhs : lhs;
                return left.getDisplayName().compareTo(right.getDisplayName());
            }
        };
    }


    private static Comparator<MessageThread> getComparator_sortByContactsFirst(final SortOrder.SortDirection sortDirection) {
        return new Comparator<MessageThread>() {
            @Override
            public int compare(MessageThread lhs, MessageThread rhs) {
                int result = 1;
                // A thread counts as having contacts when it has at least one contact display
                // name.
                boolean leftHasContacts = lhs.getDisplayNamesOfContacts().size() > 0;
                boolean rightHasContacts = rhs.getDisplayNamesOfContacts().size() > 0;
                // Threads with contacts always come before those without, whatever the direction;
                // the direction only orders names inside each group. Descending over A (contact,
                // "Zoe"), B (no contact, "Amy") and C (contact, "Al") gives A, C, B.
                if (leftHasContacts && !rightHasContacts) {
                    result = -1;
                } else if (!leftHasContacts && rightHasContacts) {
                    result = 1;
                } else {
                    MessageThread left = sortDirection == SortOrder.SortDirection.ASCENDING ? lhs : rhs;
                    MessageThread right = sortDirection == SortOrder.SortDirection.ASCENDING ? rhs : lhs;
                    result = left.getDisplayName().compareTo(right.getDisplayName());
                }
                return result;
            }
        };
    }


    private static Comparator<MessageThread> getComparator_sortByLastMessageTime(final SortOrder.SortDirection sortDirection) {
        return new Comparator<MessageThread>() {
            @Override
            public int compare(MessageThread lhs, MessageThread rhs) {
                MessageThread left = sortDirection == SortOrder.SortDirection.ASCENDING ? lhs : rhs;
                MessageThread right = sortDirection == SortOrder.SortDirection.ASCENDING ? rhs : lhs;
                // Compares by the last element of each thread's message list, so every thread must
                // hold at least one message or get(size - 1) throws IndexOutOfBoundsException.
                Message leftMessage = left.getMessages().get(left.getMessages().size() - 1);
                Message rightMessage = right.getMessages().get(right.getMessages().size() - 1);
                return leftMessage.getMessageDate().compareTo(rightMessage.getMessageDate());
            }
        };
    }


    private static Comparator<MessageThread> getComparator_sortByMessageCount(final SortOrder.SortDirection sortDirection) {
        return new Comparator<MessageThread>() {
            @Override
            public int compare(MessageThread lhs, MessageThread rhs) {
                MessageThread left = sortDirection == SortOrder.SortDirection.ASCENDING ? lhs : rhs;
                MessageThread right = sortDirection == SortOrder.SortDirection.ASCENDING ? rhs : lhs;
                // The counts are boxed to Integer so compareTo can be used. Counts 3 and 10 give a
                // negative result ascending and a positive one descending.
                Integer leftCount = left.getMessages().size();
                Integer rightCount = right.getMessages().size();
                return leftCount.compareTo(rightCount);
            }
        };
    }


    /**
     * Returns null if no sort order has been confirmed yet, so callers must handle null.
     */
    public static SortOrder getLastChosenSortOrder() {
        return lastChosenSortOrder;
    }


    /**
     * Shows the dialog preset to initialSortOrder, then attaches the button listeners. The
     * callback runs only on OK, after the new order is stored.
     */
    public static void showSortOrderChooserDialog(final Activity activity, SortOrder initialSortOrder, String title, final Callable<Void> callback) {
        final SortOrderDialog dlg = new SortOrderDialog(activity, initialSortOrder, title);
        dlg.show();
        dlg.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup sortMethodGroup = dlg.findViewById(R.id.radioButtonGroup_sortMethod);
                int methodId = sortMethodGroup.getCheckedRadioButtonId();
                RadioGroup sortDirectionGroup = dlg.findViewById(R.id.radioButtonGroup_direction);
                int directionId = sortDirectionGroup.getCheckedRadioButtonId();
                // DISPLAY_NAME and ASCENDING are the defaults. They are used when no button in a
                // group is checked, since getCheckedRadioButtonId then returns -1, and when the id
                // matches no case.
                SortOrder.SortMethod sortMethod = SortOrder.SortMethod.DISPLAY_NAME;
                switch (methodId) {
                    case R.id.radioButton_displayName:
                        sortMethod = SortOrder.SortMethod.DISPLAY_NAME;
                        break;
                    case R.id.radioButton_contactsFirst:
                        sortMethod = SortOrder.SortMethod.CONTACTS_FIRST;
                        break;
                    case R.id.radioButton_lastMessageTime:
                        sortMethod = SortOrder.SortMethod.LAST_MESSAGE_TIME;
                        break;
                    case R.id.radioButton_messageCount:
                        sortMethod = SortOrder.SortMethod.MESSAGE_COUNT;
                        break;
                }
                SortOrder.SortDirection sortDirection = SortOrder.SortDirection.ASCENDING;
                switch (directionId) {
                    case R.id.radioButton_ascending:
                        sortDirection = SortOrder.SortDirection.ASCENDING;
                        break;
                    case R.id.radioButton_descending:
                        sortDirection = SortOrder.SortDirection.DESCENDING;
                        break;
                }
                // Stored before the callback runs so the callback sees the new order through
                // getLastChosenSortOrder.
                lastChosenSortOrder = new SortOrder(sortMethod, sortDirection);
                // An exception thrown by the callback is printed and swallowed, so the dialog is
                // still dismissed and the stored order is kept.
                try {
                    callback.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dlg.dismiss();
            }
        });
        dlg.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves lastChosenSortOrder unchanged and never calls the callback.
                dlg.cancel();
            }
        });
    }

}
