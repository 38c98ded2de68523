/*
 * Caches the four text views of one message row, stored as the row's tag by MessageListAdapter.
 */
package unnamed;

import android.widget.TextView;

final class MessageViewHolder
{
  TextView attachmentsView;
  TextView bodyView;
  TextView senderView;
  TextView timeView;

  private MessageViewHolder(MessageListAdapter paramMessageListAdapter)
  {
  }

  MessageViewHolder(MessageListAdapter paramMessageListAdapter, byte paramByte)
  {
    this(paramMessageListAdapter);
  }
}
